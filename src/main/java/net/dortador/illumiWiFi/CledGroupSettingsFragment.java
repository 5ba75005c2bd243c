/*
 * Shows an LED group's settings form and passes its two button presses to the hosting activity.
 * The form has a name field, a fade-time bar, a default-colour swatch with a set button, and OK.
 * onAttach stores the activity as the listener. onCreateView looks up the views, wires the buttons
 * and asks the listener to fill the views. onDetach calls the listener once more before dropping
 * it.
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

/**
 * LED group settings screen. Activities that contain this fragment must implement the
 * {@link CledGroupSettingsFragment.OnLedGroupSettingsFragmentInteractionListener} interface;
 * every user action is passed on to it.
 */
public class CledGroupSettingsFragment extends Fragment {

    /**
     * Non-null from onAttach until onDetach clears it. Both click handlers and the fill call use
     * it directly.
     */
    private OnLedGroupSettingsFragmentInteractionListener mListener;

    /**
     * Package-private like the other view fields, so classes in this package can reach them once
     * onCreateView has assigned them.
     */
    EditText fLedGroupSettingsEditTextDevName;

    /**
     * No change listener is attached to this bar, so moving it notifies nobody. Its position is
     * held only in the view.
     */
    SeekBar fLedGroupSettingsSeekBarFadeTime;
    /**
     * The swatch gets no click handler here, unlike the button below it.
     */
    ImageView fLedGroupSettingsImageViewDefaultColor;
    Button fLedGroupSettingsButtonSetDefaultColor;

    ImageButton fLedGroupSettingsImageButtonOk;

    public CledGroupSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_led_group_settings, container, false);

        fLedGroupSettingsEditTextDevName = (EditText) rootView.findViewById(R.id.fLedGroupSettingsEditTextDevName);

        fLedGroupSettingsSeekBarFadeTime = (SeekBar) rootView.findViewById(R.id.fLedGroupSettingsSeekBarFadeTime);
        fLedGroupSettingsImageViewDefaultColor = (ImageView) rootView.findViewById(R.id.fLedGroupSettingsImageViewDefaultColor);
        fLedGroupSettingsButtonSetDefaultColor = (Button) rootView.findViewById(R.id.fLedGroupSettingsButtonSetDefaultColor);

        fLedGroupSettingsImageButtonOk = (ImageButton) rootView.findViewById(R.id.fLedGroupSettingsImageButtonOk);

        fLedGroupSettingsButtonSetDefaultColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLedGroupSettingsButtonSetDefaultColorClick();
            }
        });
        fLedGroupSettingsImageButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLedGroupSettingsImageButtonOkClick();
            }
        });

        // Runs as the last step before returning, so the listener finds every view field assigned
        // and both buttons wired.
        mListener.onLedGroupSettingsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, this fails at attach time with a
            // RuntimeException naming the activity.
            mListener = (OnLedGroupSettingsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnLedGroupSettingsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reads the edited views back into the group before it is cleared.
        mListener.onLedGroupSettingsDetach();
        mListener = null;
    }

    /**
     * This fragment ignores every int these methods return.
     */
    public interface OnLedGroupSettingsFragmentInteractionListener {
        public int onLedGroupSettingsButtonSetDefaultColorClick();
        public int onLedGroupSettingsUpdateViewsFromDevice();
        public int onLedGroupSettingsImageButtonOkClick();
        public int onLedGroupSettingsDetach();
    }

}
