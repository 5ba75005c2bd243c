/*
 * Edits a device's name, address, port, fade time and default colour. onAttach binds the host
 * activity as the listener, and onCreateView looks up the views, wires the default-colour button
 * and the OK button, then asks the listener to fill them. onDetach notifies the listener before
 * dropping the reference.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Device settings screen, also used for thermometers. Activities that contain this fragment must
 * implement the {@link CdevSettingsFragment.OnDevSettingsFragmentInteractionListener} interface;
 * every user action is passed on to it.
 */
public class CdevSettingsFragment extends Fragment {

    /**
     * Non-null only between onAttach and onDetach; both click handlers and onCreateView use it
     * without a check.
     */
    private OnDevSettingsFragmentInteractionListener mListener;

    EditText fDevSettingsEditTextDevName;
    EditText fDevSettingsEditTextDevAddress;
    /**
     * The port is plain text here; nothing in this fragment parses or checks it, so empty or
     * non-numeric input reaches whoever reads the field.
     */
    EditText fDevSettingsEditTextDevPort;

    TextView fDevSettingsTextViewFadeTime;
    /**
     * No change listener is set on the fade time slider, so dragging it sends nothing to the
     * listener, and its caption is not updated from here.
     */
    SeekBar fDevSettingsSeekBarFadeTime;
    TextView fDevSettingsTextViewDefaultColor;
    /**
     * The swatch gets no click listener; only the set-default-colour button forwards a click.
     */
    ImageView fDevSettingsImageViewDefaultColor;
    Button fDevSettingsButtonSetDefaultColor;

    ImageButton fDevSettingsImageButtonOk;

    public CdevSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dev_settings, container, false);

        fDevSettingsEditTextDevName = (EditText) rootView.findViewById(R.id.fDevSettingsEditTextDevName);
        fDevSettingsEditTextDevAddress = (EditText) rootView.findViewById(R.id.fDevSettingsEditTextDevAddress);
        fDevSettingsEditTextDevPort = (EditText) rootView.findViewById(R.id.fDevSettingsEditTextDevPort);

        fDevSettingsTextViewFadeTime = (TextView) rootView.findViewById(R.id.fDevSettingsTextViewFadeTime);
        fDevSettingsSeekBarFadeTime = (SeekBar) rootView.findViewById(R.id.fDevSettingsSeekBarFadeTime);
        fDevSettingsTextViewDefaultColor = (TextView) rootView.findViewById(R.id.fDevSettingsTextViewDefaultColor);
        fDevSettingsImageViewDefaultColor = (ImageView) rootView.findViewById(R.id.fDevSettingsImageViewDefaultColor);
        fDevSettingsButtonSetDefaultColor = (Button) rootView.findViewById(R.id.fDevSettingsButtonSetDefaultColor);

        fDevSettingsImageButtonOk = (ImageButton) rootView.findViewById(R.id.fDevSettingsImageButtonOk);

        fDevSettingsButtonSetDefaultColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click carries no colour value.
                mListener.onDevSettingsButtonSetDefaultColorClick();
            }
        });
        fDevSettingsImageButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK click carries no values either, so the listener must take them from the
                // fields.
                mListener.onDevSettingsImageButtonOkClick();
            }
        });

        // Runs after all lookups and wiring so every view exists when the listener fills it; the
        // int result is ignored.
        mListener.onDevSettingsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the interface check; a host that lacks it fails at attach time with a
            // RuntimeException naming the activity.
            mListener = (OnDevSettingsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnDevSettingsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reads the edited views back into the device before it is cleared.
        mListener.onDevSettingsDetach();
        mListener = null;
    }

    /**
     * All four return an int this fragment ignores.
     */
    public interface OnDevSettingsFragmentInteractionListener {
        public int onDevSettingsUpdateViewsFromDevice();
        public int onDevSettingsButtonSetDefaultColorClick();
        public int onDevSettingsImageButtonOkClick();
        public int onDevSettingsDetach();
    }

}
