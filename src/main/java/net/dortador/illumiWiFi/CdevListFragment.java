/*
 * Shows the device list, a list of device types for adding one, and a bar of image buttons.
 * onAttach binds the host activity as the listener. onCreateView builds the list adapter from the
 * Vector of CDevice the listener returns, installs a CDeviceTypeDataAdapter for the type list, and
 * forwards every tap, long press and button click to the listener. While the fragment is resumed,
 * a Handler redraws the device rows each second, so row contents are rebuilt from the adapter even
 * when nothing calls notifyDataSetChanged.
 */
package net.dortador.illumiWiFi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
 * Device list screen. Activities that contain this fragment must implement the
 * {@link CdevListFragment.OnDevListFragmentInteractionListener} interface; every user action is
 * passed on to it.
 */
public class CdevListFragment extends Fragment {

    /**
     * Non-null only between onAttach and onDetach; onCreateView needs it for the device data, and
     * every handler uses it without a check.
     */
    private OnDevListFragmentInteractionListener mListener;

    /**
     * Rebuilt on each onCreateView from a fresh onDevListGetData call.
     */
    CDevicesListDataAdapter devicesListDataAdapter;

    /**
     * Nothing here changes the visibility of these two lists or of the two layouts that follow;
     * any switch between them has to go through these package-visible fields.
     */
    ListView fDevListListViewDevList;
    ListView fDevListListViewNewDeviceType;
    LinearLayout fDevListDevListLayout;
    LinearLayout fDevListNewDeviceLayout;

    ImageButton fDevListImageButtonUp;
    ImageButton fDevListImageButtonDown;
    ImageButton fDevListImageButtonGroup;
    ImageButton fDevListImageButtonDelete;
    ImageButton fDevListImageButtonAccept;
    ImageButton fDevListImageButtonEditMode;
    ImageButton fDevListImageButtonNewDevice;
    ImageButton fDevListImageButtonNewScene;
    ImageButton fDevListImageButtonScenesList;

    /**
     * Looked up beside the buttons with the same suffix but given no listener here; Up and Down
     * have no such layout.
     */
    LinearLayout fDevListLayoutImageButtonGroup;
    LinearLayout fDevListLayoutImageButtonDelete;
    LinearLayout fDevListLayoutImageButtonAccept;
    LinearLayout fDevListLayoutImageButtonEditMode;
    LinearLayout fDevListLayoutImageButtonNewDevice;
    LinearLayout fDevListLayoutImageButtonNewScene;
    LinearLayout fDevListLayoutImageButtonScenesList;

    // Redraws the rows about once a second, so what the background poller reads shows without a
    // tap.
    private final Handler refreshHandler = new Handler();
    /**
     * Reposts itself after every run, so the one post from onResume keeps it going until onPause
     * removes it; invalidateViews rebuilds and redraws the visible rows.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fDevListListViewDevList.invalidateViews();
            // The delay is in milliseconds, so 1000 gives one redraw per second; reposting from
            // run keeps a single pending callback at a time.
            refreshHandler.postDelayed(this, 1000);
        }
    };

    public CdevListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dev_list, container, false);

        fDevListListViewDevList = (ListView) rootView.findViewById(R.id.fDevListListViewDevList);
        fDevListListViewNewDeviceType = (ListView) rootView.findViewById(R.id.fDevListListViewNewDeviceType);
        fDevListDevListLayout = (LinearLayout) rootView.findViewById(R.id.fDevListDevListLayout);
        fDevListNewDeviceLayout = (LinearLayout) rootView.findViewById(R.id.fDevListNewDeviceLayout);

        fDevListImageButtonUp = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonUp);
        fDevListImageButtonDown = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonDown);
        fDevListImageButtonGroup = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonGroup);
        fDevListImageButtonDelete = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonDelete);
        fDevListImageButtonAccept = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonAccept);
        fDevListImageButtonEditMode = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonEditMode);
        fDevListImageButtonNewDevice = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonNewDevice);
        fDevListImageButtonNewScene = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonNewScene);
        fDevListImageButtonScenesList = (ImageButton) rootView.findViewById(R.id.fDevListImageButtonScenesList);

        fDevListLayoutImageButtonGroup = (LinearLayout) rootView.findViewById(R.id.fDevListLayoutImageButtonGroup);
        fDevListLayoutImageButtonDelete = (LinearLayout) rootView.findViewById(R.id.fDevListLayoutImageButtonDelete);
        fDevListLayoutImageButtonAccept = (LinearLayout) rootView.findViewById(R.id.fDevListLayoutImageButtonAccept);
        fDevListLayoutImageButtonEditMode = (LinearLayout) rootView.findViewById(R.id.fDevListLayoutImageButtonEditMode);
        fDevListLayoutImageButtonNewDevice = (LinearLayout) rootView.findViewById(R.id.fDevListLayoutImageButtonNewDevice);
        fDevListLayoutImageButtonNewScene = (LinearLayout) rootView.findViewById(R.id.fDevListLayoutImageButtonNewScene);
        fDevListLayoutImageButtonScenesList = (LinearLayout) rootView.findViewById(R.id.fDevListLayoutImageButtonScenesList);

        // onAttach has already run by now, since it precedes onCreateView, so mListener is set;
        // the Vector it returns is handed to the adapter.
        devicesListDataAdapter = new CDevicesListDataAdapter(getActivity(), mListener.onDevListGetData());
        fDevListListViewDevList.setAdapter(devicesListDataAdapter);
        fDevListListViewDevList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the row view, its position and the adapter's row id for that position.
                mListener.onDevListItemClick(view, position, id);
            }
        });
        fDevListListViewDevList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's boolean is returned to the list: true marks the long press as
                // handled, false leaves it unhandled.
                return mListener.onDevListItemLongClick(view, position, id);
            }
        });

        // The type rows come from CDeviceTypeDataAdapter, not the listener; a tap forwards the
        // view, position and id to onDevListListViewNewDeviceTypeItemClick.
        fDevListListViewNewDeviceType.setAdapter(new CDeviceTypeDataAdapter(getActivity()));
        fDevListListViewNewDeviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onDevListListViewNewDeviceTypeItemClick(view, position, id);
            }
        });

        // No toolbar button passes any data, and the fragment keeps no state between clicks, so
        // whatever a button acts on must be tracked by the listener.
        fDevListImageButtonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonUpClick();
            }
        });
        fDevListImageButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonDownClick();
            }
        });
        fDevListImageButtonGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonGroupClick();
            }
        });
        fDevListImageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonDeleteClick();
            }
        });
        fDevListImageButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonAcceptClick();
            }
        });
        fDevListImageButtonEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonEditModeClick();
            }
        });
        fDevListImageButtonNewDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonNewDeviceClick();
            }
        });
        fDevListImageButtonNewScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonNewSceneClick();
            }
        });
        fDevListImageButtonScenesList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDevListImageButtonScenesListClick();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first redraw comes one second after resume; with removeCallbacks in onPause,
        // redrawing runs only while the fragment is resumed and stops before its views are
        // destroyed.
        refreshHandler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacks drops every pending post of this runnable, so repeated resume and pause
        // never leave two loops running.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the interface check; a host that lacks it fails at attach time with a
            // RuntimeException.
            mListener = (OnDevListFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnDevListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unlike the other screens, no detach callback is sent; the reference is just dropped.
        mListener = null;
    }

    /**
     * Only onDevListGetData and onDevListItemLongClick have their results used; every other int
     * return is ignored.
     */
    public interface OnDevListFragmentInteractionListener {
        public Vector<CDevice> onDevListGetData();
        public int onDevListItemClick(View view, int position, long id);
        public boolean onDevListItemLongClick(View view, int position, long id);
        public int onDevListImageButtonUpClick();
        public int onDevListImageButtonDownClick();
        public int onDevListImageButtonGroupClick();
        public int onDevListImageButtonDeleteClick();
        public int onDevListImageButtonAcceptClick();
        public int onDevListImageButtonEditModeClick();
        public int onDevListImageButtonNewDeviceClick();
        public int onDevListListViewNewDeviceTypeItemClick(View view, int position, long id);
        public int onDevListImageButtonScenesListClick();
        public int onDevListImageButtonNewSceneClick();
    }

}
