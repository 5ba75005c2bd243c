/*
 * Shows the details of an LED group and forwards each event to the hosting activity through the
 * nested listener. The screen has a picked-colour swatch, two sets of seek bars (H, S, B and HSBW
 * in one layout; Red, Green, Blue and RGBW in the other), a grid of colour boxes and three
 * buttons. onAttach stores the activity as that listener. onCreateView looks up all views, wires
 * their events, attaches an adapter to the grid and finally asks the listener to fill the views.
 * Each seek bar reports two things: every progress change and the end of a touch drag. The
 * fragment holds no colour state, and onDetach gives the listener a last call before dropping it.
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
 * Details screen of an LED group. Activities that contain this fragment must implement the
 * {@link CledGroupDetailsFragment.OnLedGroupDetailsFragmentInteractionListener} interface;
 * every user action is passed on to it.
 */
public class CledGroupDetailsFragment extends Fragment {

    /**
     * Non-null from onAttach until onDetach clears it. Every handler below calls it directly.
     */
    private OnLedGroupDetailsFragmentInteractionListener mListener;

    /**
     * Created in onCreateView and package-private, like the view fields, so classes in this
     * package can reach it.
     */
    CColorBoxGridDataAdapter colorBoxGridDataAdapter;

    /**
     * These view fields are package-private and stay null until onCreateView assigns them.
     */
    TextView fLedGroupDetailsTextViewLedDeviceName;
    ImageView fLedGroupDetailsImageViewPickedColor;

    /**
     * Holds the H, S, B and HSBW bars. This class does not change the layout's visibility.
     */
    LinearLayout fLedGroupDetailsLedDevHSVLayout;
    SeekBar fLedGroupDetailsSeekBarH;
    SeekBar fLedGroupDetailsSeekBarS;
    SeekBar fLedGroupDetailsSeekBarB;
    TextView fLedGroupDetailsTextViewHSBW;
    SeekBar fLedGroupDetailsSeekBarHSBW;

    /**
     * Holds the Red, Green, Blue and RGBW bars. As with the other layout, nothing in this class
     * shows or hides it.
     */
    LinearLayout fLedGroupDetailsLedDevRGBLayout;
    SeekBar fLedGroupDetailsSeekBarRed;
    SeekBar fLedGroupDetailsSeekBarGreen;
    SeekBar fLedGroupDetailsSeekBarBlue;
    TextView fLedGroupDetailsTextViewRGBW;
    SeekBar fLedGroupDetailsSeekBarRGBW;

    /**
     * Its item clicks and long clicks go to the listener with the cell view and position.
     */
    GridView fLedGroupDetailsGridViewColorBox;

    ImageButton fLedGroupDetailsImageButtonDevSettings;
    ImageButton fLedGroupDetailsImageButtonHSB;
    ImageButton fLedGroupDetailsImageButtonRGB;

    public CledGroupDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_led_group_details, container, false);

        fLedGroupDetailsTextViewLedDeviceName = (TextView) rootView.findViewById(R.id.fLedGroupDetailsTextViewLedDeviceName);
        fLedGroupDetailsImageViewPickedColor = (ImageView) rootView.findViewById(R.id.fLedGroupDetailsImageViewPickedColor);

        fLedGroupDetailsLedDevHSVLayout = (LinearLayout) rootView.findViewById(R.id.fLedGroupDetailsLedDevHSVLayout);
        fLedGroupDetailsSeekBarH = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarH);
        fLedGroupDetailsSeekBarS = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarS);
        fLedGroupDetailsSeekBarB = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarB);
        fLedGroupDetailsTextViewHSBW = (TextView) rootView.findViewById(R.id.fLedGroupDetailsTextViewHSBW);
        fLedGroupDetailsSeekBarHSBW = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarHSBW);

        fLedGroupDetailsLedDevRGBLayout = (LinearLayout) rootView.findViewById(R.id.fLedGroupDetailsLedDevRGBLayout);
        fLedGroupDetailsSeekBarRed = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarRed);
        fLedGroupDetailsSeekBarGreen = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarGreen);
        fLedGroupDetailsSeekBarBlue = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarBlue);
        fLedGroupDetailsTextViewRGBW = (TextView) rootView.findViewById(R.id.fLedGroupDetailsTextViewRGBW);
        fLedGroupDetailsSeekBarRGBW = (SeekBar) rootView.findViewById(R.id.fLedGroupDetailsSeekBarRGBW);

        fLedGroupDetailsGridViewColorBox = (GridView) rootView.findViewById(R.id.fLedGroupDetailsGridViewColorBox);

        fLedGroupDetailsImageButtonDevSettings = (ImageButton) rootView.findViewById(R.id.fLedGroupDetailsImageButtonDevSettings);
        fLedGroupDetailsImageButtonHSB = (ImageButton) rootView.findViewById(R.id.fLedGroupDetailsImageButtonHSB);
        fLedGroupDetailsImageButtonRGB = (ImageButton) rootView.findViewById(R.id.fLedGroupDetailsImageButtonRGB);

        // A tap on the swatch only notifies the listener. The fragment does not read or change the
        // colour itself.
        fLedGroupDetailsImageViewPickedColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLedGroupDetailsImageViewPickedColorClick();
            }
        });

        // Every progress change, programmatic included, goes to the listener; the listener
        // decides whether the colour is sent to the device.
        fLedGroupDetailsSeekBarH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarHProgressChange(progress);
            }

            // Nothing is reported when a drag starts. Only progress changes and the release reach
            // the listener.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once when the finger lifts, after the last progress change of the drag. A
                // setProgress call from code never triggers it.
                mListener.onLedGroupDetailsSeekBarHStopTrackingTouch();
            }
        });
        // Same wiring as the H bar, sending to the S methods instead.
        fLedGroupDetailsSeekBarS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarSProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onLedGroupDetailsSeekBarSStopTrackingTouch();
            }
        });
        // Same wiring again for the B bar.
        fLedGroupDetailsSeekBarB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarBProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onLedGroupDetailsSeekBarBStopTrackingTouch();
            }
        });
        // The HSBW bar, in the same layout as H, S and B, follows the same two-callback pattern.
        fLedGroupDetailsSeekBarHSBW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarHSBWProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onLedGroupDetailsSeekBarHSBWStopTrackingTouch();
            }
        });
        // The Red, Green and Blue bars repeat the pattern for the RGB layout. Each progress change
        // passes the raw SeekBar value, unscaled.
        fLedGroupDetailsSeekBarRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarRedProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onLedGroupDetailsSeekBarRedStopTrackingTouch();
            }
        });
        fLedGroupDetailsSeekBarGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarGreenProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onLedGroupDetailsSeekBarGreenStopTrackingTouch();
            }
        });
        fLedGroupDetailsSeekBarBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarBlueProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onLedGroupDetailsSeekBarBlueStopTrackingTouch();
            }
        });
        // The RGBW bar closes the RGB set with the same two callbacks.
        fLedGroupDetailsSeekBarRGBW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onLedGroupDetailsSeekBarRGBWProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onLedGroupDetailsSeekBarRGBWStopTrackingTouch();
            }
        });

        // The listener gives the adapter its favourite colours and channel count.
        colorBoxGridDataAdapter = new CColorBoxGridDataAdapter(getActivity(), null, 3);
        // Attached before the fill call below, so the listener works on a grid that already has
        // its adapter.
        fLedGroupDetailsGridViewColorBox.setAdapter(colorBoxGridDataAdapter);
        // position is the tapped cell's index in the adapter and view is that cell. The row id is
        // not passed on.
        fLedGroupDetailsGridViewColorBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onLedGroupDetailsGridViewColorBoxItemClick(view, position);
            }
        });
        // The listener's answer goes straight back to the grid. True marks the long press as
        // handled, so no item click follows for that touch; false leaves the press unhandled.
        fLedGroupDetailsGridViewColorBox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return mListener.onLedGroupDetailsGridViewColorBoxItemLongClick(view, position);
            }
        });

        // This and the two buttons below only notify the listener. None of them changes this
        // fragment's views.
        fLedGroupDetailsImageButtonDevSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLedGroupDetailsImageButtonDevSettingsClick();
            }
        });
        fLedGroupDetailsImageButtonHSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLedGroupDetailsImageButtonHSBClick();
            }
        });
        fLedGroupDetailsImageButtonRGB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLedGroupDetailsImageButtonRGBClick();
            }
        });

        // Called last, when every view, handler and the grid adapter exist, so the listener can
        // set bar positions and the swatch. The progress listeners are already attached, so any
        // setProgress it makes that changes a value is reported back to it. For example, moving
        // the Red bar from its current value to 128 calls
        // onLedGroupDetailsSeekBarRedProgressChange(128).
        mListener.onLedGroupDetailsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, this fails at attach time with a
            // RuntimeException naming the activity.
            mListener = (OnLedGroupDetailsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnLedGroupDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener stores the device, with any changed favourite colours, before it is
        // cleared.
        mListener.onLedGroupDetailsDetach();
        mListener = null;
    }

    /**
     * This fragment ignores every int result; only the long-click boolean is used.
     */
    public interface OnLedGroupDetailsFragmentInteractionListener {
        public int onLedGroupDetailsUpdateViewsFromDevice();
        /**
         * Each ProgressChange method receives its bar's raw progress value as the SeekBar reports
         * it.
         */
        public int onLedGroupDetailsSeekBarHProgressChange(int progress);
        public int onLedGroupDetailsSeekBarBProgressChange(int progress);
        public int onLedGroupDetailsSeekBarSProgressChange(int progress);
        public int onLedGroupDetailsSeekBarHSBWProgressChange(int progress);
        public int onLedGroupDetailsImageViewPickedColorClick();
        public int onLedGroupDetailsGridViewColorBoxItemClick(View view, int position);
        /**
         * Its result decides whether the grid treats the long press as consumed.
         */
        public boolean onLedGroupDetailsGridViewColorBoxItemLongClick(View view, int position);
        public int onLedGroupDetailsDetach();
        public int onLedGroupDetailsImageButtonDevSettingsClick();
        public int onLedGroupDetailsImageButtonHSBClick();
        public int onLedGroupDetailsImageButtonRGBClick();
        public int onLedGroupDetailsSeekBarRedProgressChange(int progress);
        public int onLedGroupDetailsSeekBarGreenProgressChange(int progress);
        public int onLedGroupDetailsSeekBarBlueProgressChange(int progress);
        public int onLedGroupDetailsSeekBarRGBWProgressChange(int progress);
        /**
         * The StopTrackingTouch methods take no argument. The last value of the drag has already
         * arrived through the matching ProgressChange method.
         */
        public int onLedGroupDetailsSeekBarHStopTrackingTouch();
        public int onLedGroupDetailsSeekBarBStopTrackingTouch();
        public int onLedGroupDetailsSeekBarSStopTrackingTouch();
        public int onLedGroupDetailsSeekBarHSBWStopTrackingTouch();
        public int onLedGroupDetailsSeekBarRedStopTrackingTouch();
        public int onLedGroupDetailsSeekBarGreenStopTrackingTouch();
        public int onLedGroupDetailsSeekBarBlueStopTrackingTouch();
        public int onLedGroupDetailsSeekBarRGBWStopTrackingTouch();
    }

}
