/*
 * Shows a gate device's settings form and routes its events to the hosting activity. The form has
 * name, address, port and output on-time fields and an output chosen from a spinner. onAttach
 * stores the activity as the listener. onCreateView looks up the views, fills the spinner from a
 * string-array resource, wires the OK button and then asks the listener to fill the views. On
 * detach the listener gets one more call before the reference is cleared.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

/**
 * Gate device settings screen. Activities that contain this fragment must implement the
 * {@link CgateDevSettingsFragment.OnGateDevSettingsFragmentInteractionListener} interface; every
 * user action is passed on to it.
 */
public class CgateDevSettingsFragment extends Fragment {

    /**
     * Set in onAttach and used without a check by the OK handler, the fill call and onDetach. It
     * is null after onDetach.
     */
    private OnGateDevSettingsFragmentInteractionListener mListener;

    /**
     * Package-private so other classes in this package can read and set these views. Each is null
     * until onCreateView runs.
     */
    EditText fGateDevSettingsEditTextDevName;
    EditText fGateDevSettingsEditTextDevAddress;
    EditText fGateDevSettingsEditTextDevPort;
    EditText fGateDevSettingsEditTextOutputOnTime;

    Spinner fGateDevSettingsSpinnerOutputNumber;

    ImageButton fGateDevSettingsImageButtonOk;

    public CgateDevSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gate_dev_settings, container, false);

        fGateDevSettingsEditTextDevName = (EditText) rootView.findViewById(R.id.fGateDevSettingsEditTextDevName);
        fGateDevSettingsEditTextDevAddress = (EditText) rootView.findViewById(R.id.fGateDevSettingsEditTextDevAddress);
        fGateDevSettingsEditTextDevPort = (EditText) rootView.findViewById(R.id.fGateDevSettingsEditTextDevPort);
        fGateDevSettingsEditTextOutputOnTime = (EditText) rootView.findViewById(R.id.fGateDevSettingsEditTextOutputOnTime);

        fGateDevSettingsSpinnerOutputNumber = (Spinner) rootView.findViewById(R.id.fGateDevSettingsSpinnerOutputNumber);

        fGateDevSettingsImageButtonOk = (ImageButton) rootView.findViewById(R.id.fGateDevSettingsImageButtonOk);

        // Each entry of the gate_outputs array becomes one spinner item, drawn with the platform's
        // simple spinner row. The layout set on the next line applies only to the opened drop-down
        // list.
        ArrayAdapter<CharSequence> outputsAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.gate_outputs, android.R.layout.simple_spinner_item);
        outputsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fGateDevSettingsSpinnerOutputNumber.setAdapter(outputsAdapter);

        fGateDevSettingsImageButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGateDevSettingsImageButtonOkClick();
            }
        });

        // Runs after the adapter is set, so the listener can already select a spinner entry by
        // position when it fills the views.
        mListener.onGateDevSettingsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, this fails at attach time with a
            // RuntimeException naming the activity.
            mListener = (OnGateDevSettingsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnGateDevSettingsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reads the edited views back into the device before it is cleared.
        mListener.onGateDevSettingsDetach();
        mListener = null;
    }

    /**
     * This fragment ignores the return values.
     */
    public interface OnGateDevSettingsFragmentInteractionListener {
        public int onGateDevSettingsUpdateViewsFromDevice();
        public int onGateDevSettingsDetach();
        public int onGateDevSettingsImageButtonOkClick();
    }

}
