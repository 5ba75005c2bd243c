/*
 * Shows a four-output device's name, four output switches and a settings button, and keeps no
 * device logic of its own. onAttach binds the host activity as the listener, onCreateView looks up
 * the views, forwards every click to that listener and then asks it to fill the views, and
 * onDetach notifies it before dropping the reference. The view fields are package-visible and stay
 * null until onCreateView has run.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Four-output device details screen. Activities that contain this fragment must implement the
 * {@link Cd4oDevDetailsFragment.OnD4oDevDetailsFragmentInteractionListener} interface; every user
 * action is passed on to it.
 */
public class Cd4oDevDetailsFragment extends Fragment {

    /**
     * Non-null only between onAttach and onDetach; onCreateView and the click handlers use it
     * without a check, relying on the views existing only while the fragment is attached.
     */
    private OnD4oDevDetailsFragmentInteractionListener mListener;

    TextView fD4oDevDetailsTextViewDeviceName;

    /**
     * One switch per output; the click handlers pass no argument, so the checked state has to be
     * read from these fields.
     */
    Switch fD4oDevDetailsSwitchOutput1;
    Switch fD4oDevDetailsSwitchOutput2;
    Switch fD4oDevDetailsSwitchOutput3;
    Switch fD4oDevDetailsSwitchOutput4;

    ImageButton fD4oDevDetailsImageButtonDevSettings;

    public Cd4oDevDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_d4o_dev_details, container, false);

        // Each cast assumes fragment_d4o_dev_details declares these ids with these widget types; a
        // missing id gives null, and the setOnClickListener calls below then throw.
        fD4oDevDetailsTextViewDeviceName = (TextView) rootView.findViewById(R.id.fD4oDevDetailsTextViewDeviceName);

        fD4oDevDetailsSwitchOutput1 = (Switch) rootView.findViewById(R.id.fD4oDevDetailsSwitchOutput1);
        fD4oDevDetailsSwitchOutput2 = (Switch) rootView.findViewById(R.id.fD4oDevDetailsSwitchOutput2);
        fD4oDevDetailsSwitchOutput3 = (Switch) rootView.findViewById(R.id.fD4oDevDetailsSwitchOutput3);
        fD4oDevDetailsSwitchOutput4 = (Switch) rootView.findViewById(R.id.fD4oDevDetailsSwitchOutput4);

        fD4oDevDetailsImageButtonDevSettings = (ImageButton) rootView.findViewById(R.id.fD4oDevDetailsImageButtonDevSettings);

        // These are click listeners rather than checked-change listeners, so only user taps are
        // forwarded, and setChecked calls made while filling the views do not come back.
        fD4oDevDetailsSwitchOutput1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onD4oDevDetailsSwitchOutput1Click();
            }
        });
        fD4oDevDetailsSwitchOutput2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onD4oDevDetailsSwitchOutput2Click();
            }
        });
        fD4oDevDetailsSwitchOutput3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onD4oDevDetailsSwitchOutput3Click();
            }
        });
        fD4oDevDetailsSwitchOutput4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onD4oDevDetailsSwitchOutput4Click();
            }
        });
        fD4oDevDetailsImageButtonDevSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onD4oDevDetailsImageButtonDevSettingsClick();
            }
        });

        // Called last, once every view is found and wired, so the listener can fill all of them;
        // its int result is ignored.
        mListener.onD4oDevDetailsUpdateViewsFromDevice();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the interface check; a host that does not implement it fails at attach
            // time, wrapped in a RuntimeException, not at the first click.
            mListener = (OnD4oDevDetailsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnD4oDevDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener stops refreshing the output switches here, before the fragment lets go of
        // it.
        mListener.onD4oDevDetailsDetach();
        mListener = null;
    }

    /**
     * Every method returns an int this fragment never reads; for each view it sees one
     * onD4oDevDetailsUpdateViewsFromDevice, then any clicks, and onD4oDevDetailsDetach when the
     * fragment detaches.
     */
    public interface OnD4oDevDetailsFragmentInteractionListener {
        public int onD4oDevDetailsUpdateViewsFromDevice();
        public int onD4oDevDetailsImageButtonDevSettingsClick();
        public int onD4oDevDetailsSwitchOutput1Click();
        public int onD4oDevDetailsSwitchOutput2Click();
        public int onD4oDevDetailsSwitchOutput3Click();
        public int onD4oDevDetailsSwitchOutput4Click();
        public int onD4oDevDetailsDetach();
    }

}
