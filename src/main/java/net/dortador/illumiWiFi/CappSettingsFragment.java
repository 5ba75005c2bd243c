/*
 * Shows the app settings screen as a fragment whose view is only the inflated layout. When
 * attached, it requires the host activity to implement the nested listener interface and keeps
 * that reference until it is detached.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CappSettingsFragment.OnAppSettingsFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class CappSettingsFragment extends Fragment {
	
	


    private OnAppSettingsFragmentInteractionListener mListener;

    public CappSettingsFragment() {
            // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.fragment_app_settings, container, false);

            return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                    // If the host does not implement the interface, the cast throws
                    // ClassCastException. It is rethrown as a RuntimeException that names the
                    // activity, so attaching to such a host fails at once.
                    mListener = (OnAppSettingsFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                    throw new RuntimeException(activity.toString()
                                    + " must implement OnAppSettingsFragmentInteractionListener");
            }
    }

    @Override
    public void onDetach() {
            super.onDetach();
            // Clearing the reference on detach stops the fragment from holding on to an activity
            // it no longer belongs to.
            mListener = null;
    }



    public interface OnAppSettingsFragmentInteractionListener {
            public void onFragmentInteraction(Uri uri);
    }

}
