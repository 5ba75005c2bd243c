/*
 * Shows the list of light scenes with move up, move down, delete, accept, edit-mode and
 * devices-list buttons, forwarding each tap and list click to the hosting activity. onAttach
 * stores the activity as the listener. onCreateView builds the list adapter from the Vector the
 * listener returns, wires the list and the six buttons, and returns the view. Unlike the settings
 * screens, it makes no fill call after setup and gives the listener no call on detach.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Vector;

/**
 * Light scenes list screen. Activities that contain this fragment must implement the
 * {@link ClightScenesListFragment.OnLightScenesListFragmentInteractionListener} interface; every
 * user action is passed on to it.
 */
public class ClightScenesListFragment extends Fragment {

    /**
     * Must already be set when onCreateView runs, since the adapter is built from its data there.
     * The lifecycle calls onAttach first.
     */
    private OnLightScenesListFragmentInteractionListener mListener;

    /**
     * Package-private, so classes in this package can reach the adapter built in onCreateView.
     */
    CLightScenesListDataAdapter lightScenesListDataAdapter;

    /**
     * Null until onCreateView assigns it, like every view field here.
     */
    ListView fLightScenesListListViewScenesList;

    /**
     * Six buttons, each wired in onCreateView to exactly one listener method.
     */
    ImageButton fLightScenesListImageButtonUp;
    ImageButton fLightScenesListImageButtonDown;
    ImageButton fLightScenesListImageButtonDelete;
    ImageButton fLightScenesListImageButtonAccept;
    ImageButton fLightScenesListImageButtonEditMode;
    ImageButton fLightScenesListImageButtonDevicesList;

    /**
     * These containers around four of the buttons are looked up but not used by this class.
     * Nothing here shows or hides them.
     */
    LinearLayout fLightScenesListLayoutImageButtonDelete;
    LinearLayout fLightScenesListLayoutImageButtonAccept;
    LinearLayout fLightScenesListLayoutImageButtonEditMode;
    LinearLayout fLightScenesListLayoutImageButtonDevicesList;

    public ClightScenesListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_light_scenes_list, container, false);

        fLightScenesListListViewScenesList = (ListView) rootView.findViewById(R.id.fLightScenesListListViewScenesList);

        fLightScenesListImageButtonUp = (ImageButton) rootView.findViewById(R.id.fLightScenesListImageButtonUp);
        fLightScenesListImageButtonDown = (ImageButton) rootView.findViewById(R.id.fLightScenesListImageButtonDown);
        fLightScenesListImageButtonDelete = (ImageButton) rootView.findViewById(R.id.fLightScenesListImageButtonDelete);
        fLightScenesListImageButtonAccept = (ImageButton) rootView.findViewById(R.id.fLightScenesListImageButtonAccept);
        fLightScenesListImageButtonEditMode = (ImageButton) rootView.findViewById(R.id.fLightScenesListImageButtonEditMode);
        fLightScenesListImageButtonDevicesList = (ImageButton) rootView.findViewById(R.id.fLightScenesListImageButtonDevicesList);

        fLightScenesListLayoutImageButtonDelete = (LinearLayout) rootView.findViewById(R.id.fLightScenesListLayoutImageButtonDelete);
        fLightScenesListLayoutImageButtonAccept = (LinearLayout) rootView.findViewById(R.id.fLightScenesListLayoutImageButtonAccept);
        fLightScenesListLayoutImageButtonEditMode = (LinearLayout) rootView.findViewById(R.id.fLightScenesListLayoutImageButtonEditMode);
        fLightScenesListLayoutImageButtonDevicesList = (LinearLayout) rootView.findViewById(R.id.fLightScenesListLayoutImageButtonDevicesList);

        // The listener's scene Vector is fetched once per view creation and handed to the adapter,
        // which backs the list.
        lightScenesListDataAdapter = new CLightScenesListDataAdapter(getActivity(), mListener.onLightScenesListGetData());
        fLightScenesListListViewScenesList.setAdapter(lightScenesListDataAdapter);
        // Unlike the LED colour grid, the row id is passed on together with the view and position.
        fLightScenesListListViewScenesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onLightScenesListItemClick(view, position, id);
            }
        });
        // True from the listener consumes the long press, so no item click follows for that touch.
        fLightScenesListListViewScenesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return mListener.onLightScenesListItemLongClick(view, position, id);
            }
        });

        // Up and Down are wired first. None of the six handlers changes the list or adapter
        // itself.
        fLightScenesListImageButtonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLightScenesListImageButtonUpClick();
            }
        });
        fLightScenesListImageButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLightScenesListImageButtonDownClick();
            }
        });
        // Delete and Accept only notify the listener. This class does not touch the adapter
        // afterwards.
        fLightScenesListImageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLightScenesListImageButtonDeleteClick();
            }
        });
        fLightScenesListImageButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLightScenesListImageButtonAcceptClick();
            }
        });
        // Edit-mode and devices-list taps are likewise passed on without any local state change.
        fLightScenesListImageButtonEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLightScenesListImageButtonEditModeClick();
            }
        });
        fLightScenesListImageButtonDevicesList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLightScenesListImageButtonDevicesListClick();
            }
        });

        // Returned without a fill call; the adapter alone supplies the rows.
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, this fails at attach time with a
            // RuntimeException naming the activity.
            mListener = (OnLightScenesListFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnLightScenesListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only clears the reference. No detach call reaches the listener here.
        mListener = null;
    }

    /**
     * This fragment ignores the int results. The Vector and the long-click boolean are the only
     * results it uses.
     */
    public interface OnLightScenesListFragmentInteractionListener {
        /**
         * Called from onCreateView while the fragment is attached. Whatever Vector it returns
         * becomes the adapter's data.
         */
        public Vector<CLightScene> onLightScenesListGetData();
        public int onLightScenesListItemClick(View view, int position, long id);
        public boolean onLightScenesListItemLongClick(View view, int position, long id);
        public int onLightScenesListImageButtonDevicesListClick();
        public int onLightScenesListImageButtonUpClick();
        public int onLightScenesListImageButtonDownClick();
        public int onLightScenesListImageButtonDeleteClick();
        public int onLightScenesListImageButtonAcceptClick();
        public int onLightScenesListImageButtonNewSceneClick();
        public int onLightScenesListImageButtonEditModeClick();
    }

}
