/*
 * Shows a gate device's details screen and hands each button press to the hosting activity through
 * the nested listener interface. onAttach casts the activity to that interface and stores it.
 * onCreateView inflates the layout, looks up the views, wires the gate and settings buttons, and
 * then asks the listener to fill the views. onDetach drops the listener. The fragment keeps no
 * device data of its own.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Gate device details screen. Activities that contain this fragment must implement the
 * {@link CgateDevDetailsFragment.OnGateDevDetailsFragmentInteractionListener} interface; every
 * user action is passed on to it.
 */
public class CgateDevDetailsFragment extends Fragment {

    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, and set to null
     * in onDetach. The click handlers and the fill call use it without a check.
     */
    private OnGateDevDetailsFragmentInteractionListener mListener;

    /**
     * Package-private, like the other view fields, so other classes in this package can reach it.
     * Each view field is null until onCreateView assigns it.
     */
    TextView fGateDevDetailsTextViewLedDeviceName;

    /**
     * Looked up in onCreateView but not otherwise used by this class.
     */
    LinearLayout gateDevSingleOutputLayout;

    ImageButton fGateDevDetailsImageButtonGate;
    ImageButton fGateDevDetailsImageButtonDevSettings;

    public CgateDevDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gate_dev_details, container, false);

        fGateDevDetailsTextViewLedDeviceName = (TextView) rootView.findViewById(R.id.fGateDevDetailsTextViewLedDeviceName);

        gateDevSingleOutputLayout = (LinearLayout) rootView.findViewById(R.id.gateDevSingleOutputLayout);

        fGateDevDetailsImageButtonGate = (ImageButton) rootView.findViewById(R.id.fGateDevDetailsImageButtonGate);
        fGateDevDetailsImageButtonDevSettings = (ImageButton) rootView.findViewById(R.id.fGateDevDetailsImageButtonDevSettings);

        fGateDevDetailsImageButtonGate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGateDevDetailsImageButtonGateClick();
            }
        });
        fGateDevDetailsImageButtonDevSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGateDevDetailsImageButtonDevSettingsClick();
            }
        });

        // Called last, once every view field is assigned and both buttons are wired, so the
        // listener finds the views ready. Moved above the lookups, it would see null fields.
        mListener.onGateDevDetailsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // RuntimeException naming the activity rather than a bare ClassCastException.
            mListener = (OnGateDevDetailsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnGateDevDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This fragment ignores the int each method returns.
     */
    public interface OnGateDevDetailsFragmentInteractionListener {
        public int onGateDevDetailsUpdateViewsFromDevice();
        public int onGateDevDetailsImageButtonGateClick();
        public int onGateDevDetailsImageButtonDevSettingsClick();
    }

}
