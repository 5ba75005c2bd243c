/*
 * Drives the colour screen of an LED device: a name label, a picked-colour swatch, an H/S/B slider
 * panel and a red/green/blue slider panel (each with one more slider and its caption), a grid of
 * colour boxes and three buttons. onAttach binds the host activity as the listener. onCreateView
 * looks up the views and forwards to the listener each slider's progress changes and touch
 * releases, the grid's taps and long presses, and every button click, then asks it to fill the
 * views. The fragment never shows or hides either panel; the panel layouts are package-visible
 * fields.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Details screen of an LED device. Activities that contain this fragment must implement the
 * {@link CdevDetailsFragment.OnDevDetailsFragmentInteractionListener} interface; every user
 * action is passed on to it.
 */
public class CdevDetailsFragment extends Fragment {

    /**
     * Non-null only between onAttach and onDetach; all the forwarding handlers use it without a
     * check.
     */
    private OnDevDetailsFragmentInteractionListener mListener;

    /**
     * Replaced on every onCreateView, so a reference kept to an older adapter stops matching the
     * grid once the view is rebuilt.
     */
    CColorBoxGridDataAdapter colorBoxGridDataAdapter;

    TextView fDevDetailsTextViewLedDeviceName;
    /**
     * Picked-colour swatch; only its click is forwarded, and its image is set from outside this
     * fragment.
     */
    ImageView fDevDetailsImageViewPickedColor;

    /**
     * H/S/B panel: three sliders, plus a fourth slider with its caption TextView. No max or
     * progress is set here, so the layout or the listener decides what a progress value means.
     */
    LinearLayout fDevDetailsLedDevHSVLayout;
    SeekBar fDevDetailsSeekBarH;
    SeekBar fDevDetailsSeekBarS;
    SeekBar fDevDetailsSeekBarB;
    TextView fDevDetailsTextViewHSBW;
    SeekBar fDevDetailsSeekBarHSBW;

    /**
     * Red/green/blue panel, built the same way as the H/S/B one and likewise never shown, hidden
     * or filled by this fragment.
     */
    LinearLayout fDevDetailsLedDevRGBLayout;
    SeekBar fDevDetailsSeekBarRed;
    SeekBar fDevDetailsSeekBarGreen;
    SeekBar fDevDetailsSeekBarBlue;
    TextView fDevDetailsTextViewRGBW;
    SeekBar fDevDetailsSeekBarRGBW;

    /**
     * Its cells come from colorBoxGridDataAdapter; both a tap and a long press carry the cell view
     * and position.
     */
    GridView fDevDetailsGridViewColorBox;

    ImageButton fDevDetailsImageButtonDevSettings;
    ImageButton fDevDetailsImageButtonHSB;
    ImageButton fDevDetailsImageButtonRGB;

    public CdevDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dev_details, container, false);

        fDevDetailsTextViewLedDeviceName = (TextView) rootView.findViewById(R.id.fDevDetailsTextViewLedDeviceName);
        fDevDetailsImageViewPickedColor = (ImageView) rootView.findViewById(R.id.fDevDetailsImageViewPickedColor);

        fDevDetailsLedDevHSVLayout = (LinearLayout) rootView.findViewById(R.id.fDevDetailsLedDevHSVLayout);
        fDevDetailsSeekBarH = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarH);
        fDevDetailsSeekBarS = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarS);
        fDevDetailsSeekBarB = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarB);
        fDevDetailsTextViewHSBW = (TextView) rootView.findViewById(R.id.fDevDetailsTextViewHSBW);
        fDevDetailsSeekBarHSBW = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarHSBW);

        fDevDetailsLedDevRGBLayout = (LinearLayout) rootView.findViewById(R.id.fDevDetailsLedDevRGBLayout);
        fDevDetailsSeekBarRed = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarRed);
        fDevDetailsSeekBarGreen = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarGreen);
        fDevDetailsSeekBarBlue = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarBlue);
        fDevDetailsTextViewRGBW = (TextView) rootView.findViewById(R.id.fDevDetailsTextViewRGBW);
        fDevDetailsSeekBarRGBW = (SeekBar) rootView.findViewById(R.id.fDevDetailsSeekBarRGBW);

        fDevDetailsGridViewColorBox = (GridView) rootView.findViewById(R.id.fDevDetailsGridViewColorBox);

        fDevDetailsImageButtonDevSettings = (ImageButton) rootView.findViewById(R.id.fDevDetailsImageButtonDevSettings);
        fDevDetailsImageButtonHSB = (ImageButton) rootView.findViewById(R.id.fDevDetailsImageButtonHSB);
        fDevDetailsImageButtonRGB = (ImageButton) rootView.findViewById(R.id.fDevDetailsImageButtonRGB);

        fDevDetailsImageViewPickedColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevDetailsImageViewPickedColorClick();
            }
        });

        // Every progress change, programmatic included, goes to the listener; the listener
        // decides whether the colour is sent to the device.
        fDevDetailsSeekBarH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes the bar's progress unchanged, from 0 up to the bar's max; with a max of
                // 255, dragging to the middle sends about 127.
                mListener.onDevDetailsSeekBarHProgressChange(progress);
            }

            // Touch start is not forwarded; the listener only learns that a drag ended, through
            // the stop callback.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Android calls this once when the finger lifts, after the drag's last progress
                // change, so the progress last forwarded is the final one for that drag.
                mListener.onDevDetailsSeekBarHStopTrackingTouch();
            }
        });
        // Same forwarding as the H bar; the S bar has its own pair of listener methods, so each
        // value arrives already tagged by slider.
        fDevDetailsSeekBarS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onDevDetailsSeekBarSProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onDevDetailsSeekBarSStopTrackingTouch();
            }
        });
        fDevDetailsSeekBarB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onDevDetailsSeekBarBProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onDevDetailsSeekBarBStopTrackingTouch();
            }
        });
        // The extra slider of the H/S/B panel; its changes go to their own callbacks, separate
        // from those of H, S and B.
        fDevDetailsSeekBarHSBW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onDevDetailsSeekBarHSBWProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onDevDetailsSeekBarHSBWStopTrackingTouch();
            }
        });
        // The red, green and blue bars repeat the same pattern, each with its own progress and
        // stop callbacks.
        fDevDetailsSeekBarRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onDevDetailsSeekBarRedProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onDevDetailsSeekBarRedStopTrackingTouch();
            }
        });
        fDevDetailsSeekBarGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onDevDetailsSeekBarGreenProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onDevDetailsSeekBarGreenStopTrackingTouch();
            }
        });
        fDevDetailsSeekBarBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onDevDetailsSeekBarBlueProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onDevDetailsSeekBarBlueStopTrackingTouch();
            }
        });
        // The extra slider of the red/green/blue panel, forwarded like the others.
        fDevDetailsSeekBarRGBW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onDevDetailsSeekBarRGBWProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onDevDetailsSeekBarRGBWStopTrackingTouch();
            }
        });

        // The listener gives the adapter its favourite colours and channel count.
        colorBoxGridDataAdapter = new CColorBoxGridDataAdapter(getActivity(), null, 3);
        fDevDetailsGridViewColorBox.setAdapter(colorBoxGridDataAdapter);
        fDevDetailsGridViewColorBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped cell's view and its adapter position, starting at 0 for the
                // first box; id is not passed on.
                mListener.onDevDetailsGridViewColorBoxItemClick(view, position);
            }
        });
        fDevDetailsGridViewColorBox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's boolean goes back to the grid unchanged: true marks the long
                // press as handled, false leaves it unhandled.
                return mListener.onDevDetailsGridViewColorBoxItemLongClick(view, position);
            }
        });

        fDevDetailsImageButtonDevSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevDetailsImageButtonDevSettingsClick();
            }
        });
        // The HSB and RGB buttons only forward a click; any panel switching they lead to happens
        // in the listener.
        fDevDetailsImageButtonHSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevDetailsImageButtonHSBClick();
            }
        });
        fDevDetailsImageButtonRGB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevDetailsImageButtonRGBClick();
            }
        });

        // Called after every listener is attached, so any setProgress that changes a bar's value
        // while the listener fills the views comes straight back through the progress callbacks
        // above; the int result is ignored.
        mListener.onDevDetailsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the interface check; a host that lacks it fails at attach time, wrapped
            // in a RuntimeException naming the activity.
            mListener = (OnDevDetailsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnDevDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener stores the device, with any changed favourite colours, before it is
        // cleared.
        mListener.onDevDetailsDetach();
        mListener = null;
    }

    /**
     * Only onDevDetailsGridViewColorBoxItemLongClick has its result used; every int returned by
     * the other methods is ignored. Each slider has one progress callback and one stop callback,
     * so eight sliders map to sixteen methods.
     */
    public interface OnDevDetailsFragmentInteractionListener {
        public int onDevDetailsUpdateViewsFromDevice();
        public int onDevDetailsSeekBarHProgressChange(int progress);
        public int onDevDetailsSeekBarSProgressChange(int progress);
        public int onDevDetailsSeekBarBProgressChange(int progress);
        public int onDevDetailsSeekBarHSBWProgressChange(int progress);
        public int onDevDetailsSeekBarRedProgressChange(int progress);
        public int onDevDetailsSeekBarGreenProgressChange(int progress);
        public int onDevDetailsSeekBarBlueProgressChange(int progress);
        public int onDevDetailsSeekBarRGBWProgressChange(int progress);
        public int onDevDetailsSeekBarHStopTrackingTouch();
        public int onDevDetailsSeekBarBStopTrackingTouch();
        public int onDevDetailsSeekBarSStopTrackingTouch();
        public int onDevDetailsSeekBarHSBWStopTrackingTouch();
        public int onDevDetailsSeekBarRedStopTrackingTouch();
        public int onDevDetailsSeekBarGreenStopTrackingTouch();
        public int onDevDetailsSeekBarBlueStopTrackingTouch();
        public int onDevDetailsSeekBarRGBWStopTrackingTouch();
        public int onDevDetailsImageViewPickedColorClick();
        public int onDevDetailsGridViewColorBoxItemClick(View view, int position);
        public boolean onDevDetailsGridViewColorBoxItemLongClick(View view, int position);
        public int onDevDetailsDetach();
        public int onDevDetailsImageButtonDevSettingsClick();
        public int onDevDetailsImageButtonHSBClick();
        public int onDevDetailsImageButtonRGBClick();
    }

}
