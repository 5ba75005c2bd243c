/*
 * Lets the user edit a four-output device's name, address and port, plus each output's name and
 * active flag. onAttach binds the host activity as the listener, onCreateView looks up the views,
 * wires only the OK button and then asks the listener to fill the fields, and onDetach notifies it
 * before dropping the reference. The fragment never reads the fields itself; they are
 * package-visible so their values can be read from outside.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Four-output device settings screen. Activities that contain this fragment must implement the
 * {@link Cd4oDevSettingsFragment.OnD4oDevSettingsFragmentInteractionListener} interface; every
 * user action is passed on to it.
 */
public class Cd4oDevSettingsFragment extends Fragment {

    /**
     * Non-null only between onAttach and onDetach; the OK handler and onCreateView use it without
     * a check.
     */
    private OnD4oDevSettingsFragmentInteractionListener mListener;

    EditText fD4oDevSettingsEditTextDevName;
    EditText fD4oDevSettingsEditTextDevAddress;
    /**
     * The port is plain text here; nothing in this fragment parses or checks it, so an empty or
     * non-numeric value reaches whoever reads the field.
     */
    EditText fD4oDevSettingsEditTextDevPort;

    EditText fD4oDevSettingsEditTextOutput1Name;
    EditText fD4oDevSettingsEditTextOutput2Name;
    EditText fD4oDevSettingsEditTextOutput3Name;
    EditText fD4oDevSettingsEditTextOutput4Name;

    /**
     * One check box per output, paired by number with the name fields above; no listeners are set,
     * so toggling one sends nothing until the values are read.
     */
    CheckBox fD4oDevSettingsCheckBoxOutput1Active;
    CheckBox fD4oDevSettingsCheckBoxOutput2Active;
    CheckBox fD4oDevSettingsCheckBoxOutput3Active;
    CheckBox fD4oDevSettingsCheckBoxOutput4Active;

    ImageButton fD4oDevSettingsImageButtonOk;

    public Cd4oDevSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_d4o_dev_settings, container, false);

        fD4oDevSettingsEditTextDevName = (EditText) rootView.findViewById(R.id.fD4oDevSettingsEditTextDevName);
        fD4oDevSettingsEditTextDevAddress = (EditText) rootView.findViewById(R.id.fD4oDevSettingsEditTextDevAddress);
        fD4oDevSettingsEditTextDevPort = (EditText) rootView.findViewById(R.id.fD4oDevSettingsEditTextDevPort);

        fD4oDevSettingsEditTextOutput1Name = (EditText) rootView.findViewById(R.id.fD4oDevSettingsEditTextOutput1Name);
        fD4oDevSettingsEditTextOutput2Name = (EditText) rootView.findViewById(R.id.fD4oDevSettingsEditTextOutput2Name);
        fD4oDevSettingsEditTextOutput3Name = (EditText) rootView.findViewById(R.id.fD4oDevSettingsEditTextOutput3Name);
        fD4oDevSettingsEditTextOutput4Name = (EditText) rootView.findViewById(R.id.fD4oDevSettingsEditTextOutput4Name);

        fD4oDevSettingsCheckBoxOutput1Active = (CheckBox) rootView.findViewById(R.id.fD4oDevSettingsCheckBoxOutput1Active);
        fD4oDevSettingsCheckBoxOutput2Active = (CheckBox) rootView.findViewById(R.id.fD4oDevSettingsCheckBoxOutput2Active);
        fD4oDevSettingsCheckBoxOutput3Active = (CheckBox) rootView.findViewById(R.id.fD4oDevSettingsCheckBoxOutput3Active);
        fD4oDevSettingsCheckBoxOutput4Active = (CheckBox) rootView.findViewById(R.id.fD4oDevSettingsCheckBoxOutput4Active);

        fD4oDevSettingsImageButtonOk = (ImageButton) rootView.findViewById(R.id.fD4oDevSettingsImageButtonOk);

        // The only wired control; its click carries no values, so the listener must take them from
        // the fields.
        fD4oDevSettingsImageButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onD4oDevSettingsImageButtonOkClick();
            }
        });

        // Runs after all lookups so every field exists when the listener fills it; the int result
        // is ignored.
        mListener.onD4oDevSettingsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the interface check, so a host without it fails at attach time rather
            // than on the first OK tap.
            mListener = (OnD4oDevSettingsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnD4oDevSettingsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reads the edited views here, before the fragment lets go of it.
        mListener.onD4oDevSettingsDetach();
        mListener = null;
    }

    /**
     * All three return an int that this fragment ignores.
     */
    public interface OnD4oDevSettingsFragmentInteractionListener {
        public int onD4oDevSettingsUpdateViewsFromDevice();
        public int onD4oDevSettingsImageButtonOkClick();
        public int onD4oDevSettingsDetach();
    }

}
