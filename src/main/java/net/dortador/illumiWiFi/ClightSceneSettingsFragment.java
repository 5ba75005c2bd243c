package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * Light scene settings screen. Activities that contain this fragment must implement the
 * {@link ClightSceneSettingsFragment.OnLightSceneSettingsFragmentInteractionListener} interface;
 * every user action is passed on to it.
 */
public class ClightSceneSettingsFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The OK handler and onDetach use it without a null
     * check.
     */
    private OnLightSceneSettingsFragmentInteractionListener mListener;

    // Built and set by the listener when it fills the views from the active scene.
    CLightSceneColorsDataAdapter lightSceneColorsDataAdapter;

    EditText fLightSceneSettingsEditTextLightSceneName;
    /**
     * No item click handlers are attached to this list here; it only shows the adapter the
     * listener sets.
     */
    ListView fLightSceneSettingsListListViewLightSceneList;

    ImageButton fLightSceneSettingsImageButtonOk;

    public ClightSceneSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_light_scene_settings, container, false);

        fLightSceneSettingsEditTextLightSceneName = (EditText) rootView.findViewById(R.id.fLightSceneSettingsEditTextLightSceneName);
        fLightSceneSettingsListListViewLightSceneList = (ListView) rootView.findViewById(R.id.fLightSceneSettingsListListViewLightSceneList);

        fLightSceneSettingsImageButtonOk = (ImageButton) rootView.findViewById(R.id.fLightSceneSettingsImageButtonOk);

        fLightSceneSettingsImageButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLightSceneSettingsImageButtonOkClick();
            }
        });

        // Runs last, so the list view is already found when the listener builds its adapter and
        // sets it. This screen fills its views from a scene, not a device.
        mListener.onLightSceneSettingsUpdateViewsFromScene();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes an activity without the interface fail at attach time, not on the
            // first click.
            mListener = (OnLightSceneSettingsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnLightSceneSettingsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reads the edited views here, before the fragment lets go of it.
        mListener.onLightSceneSettingsDetach();
        // Cleared on detach so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * This fragment never reads the int results of these callbacks.
     */
    public interface OnLightSceneSettingsFragmentInteractionListener {
        public int onLightSceneSettingsUpdateViewsFromScene();
        public int onLightSceneSettingsDetach();
        public int onLightSceneSettingsImageButtonOkClick();
        public CLightScene onLightSceneSettingsGetData();
    }

}
