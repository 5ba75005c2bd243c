/*
 * Hosts the app's fragment container and acts as the one listener object that every device-list,
 * device, LED-group, light-scene, gate and four-output fragment calls back into. Almost every
 * callback forwards unchanged to a CCore built in onCreate and returns CCore's answer. When core
 * is null, the int callbacks return 1, the boolean ones return false, and the object getters
 * return null. Lifecycle and menu events (back, options menu, save, restore, stop) go to the same
 * core. So onCreate must create core before the fragments can reach it through these methods.
 */
package net.dortador.illumiWiFi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Vector;

/**
 * Implements eleven fragment listener interfaces plus the navigation-drawer listener. A fragment
 * can therefore cast its host activity to any one of them and reach the shared core. The methods
 * group by the fragment that calls them: device list, device details and settings, LED group
 * details and settings, scene list and settings, gate details and settings, and four-output
 * details and settings.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        CdevListFragment.OnDevListFragmentInteractionListener,
        CdevDetailsFragment.OnDevDetailsFragmentInteractionListener,
        CdevSettingsFragment.OnDevSettingsFragmentInteractionListener,
        CledGroupDetailsFragment.OnLedGroupDetailsFragmentInteractionListener,
        CledGroupSettingsFragment.OnLedGroupSettingsFragmentInteractionListener,
        ClightScenesListFragment.OnLightScenesListFragmentInteractionListener,
        ClightSceneSettingsFragment.OnLightSceneSettingsFragmentInteractionListener,
        CgateDevDetailsFragment.OnGateDevDetailsFragmentInteractionListener,
        CgateDevSettingsFragment.OnGateDevSettingsFragmentInteractionListener,
        Cd4oDevDetailsFragment.OnD4oDevDetailsFragmentInteractionListener,
        Cd4oDevSettingsFragment.OnD4oDevSettingsFragmentInteractionListener
{
    /**
     * Package-private and null until onCreate assigns it. Every forwarding method below reads it,
     * so a callback that arrives before onCreate gets the fallback value instead of reaching
     * CCore.
     */
    CCore core;

    /**
     * Unlike the other getters, this one has no null check and reads the device manager's list
     * straight from core. The fragment receives the same Vector object the manager holds, not a
     * copy, so changes the manager makes show up in the list the fragment renders.
     */
    @Override
    public Vector<CDevice> onDevListGetData() {
        return core.devicesManager.devicesList;
    }

    /**
     * Passes the adapter click position and row id through untouched. Mapping the position to a
     * device is up to CCore. The fallback value 1 is shared by every int-returning callback in
     * this class; what 1 or any other result means is decided by CCore and the calling fragment.
     */
    @Override
    public int onDevListItemClick(View view, int position, long id) {
        if (null != core) {
            return core.onDevListItemClick(view, position, id);
        }
        else {
            return 1;
        }
    }

    /**
     * Boolean counterpart of the click handler. Without a core it reports false, the same fallback
     * used by the other long-click callbacks here.
     */
    @Override
    public boolean onDevListItemLongClick(View view, int position, long id) {
        if (null != core) {
            return core.onDevListItemLongClick(view, position, id);
        }
        else {
            return false;
        }
    }

    /**
     * The up and down buttons of the device list forward without arguments. CCore must track which
     * list entry they act on, because no position is passed here.
     */
    @Override
    public int onDevListImageButtonUpClick() {
        if (null != core) {
            return core.onDevListImageButtonUpClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevListImageButtonDownClick() {
        if (null != core) {
            return core.onDevListImageButtonDownClick();
        }
        else {
            return 1;
        }
    }

    /**
     * The group, delete, accept and edit-mode buttons each forward without arguments. Any
     * edit-mode state they depend on lives in CCore, not in this activity.
     */
    @Override
    public int onDevListImageButtonGroupClick() {
        if (null != core) {
            return core.onDevListImageButtonGroupClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevListImageButtonDeleteClick() {
        if (null != core) {
            return core.onDevListImageButtonDeleteClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevListImageButtonAcceptClick() {
        if (null != core) {
            return core.onDevListImageButtonAcceptClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevListImageButtonEditModeClick() {
        if (null != core) {
            return core.onDevListImageButtonEditModeClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Pairs with the new-device-type list click below. This handler carries no data, while the
     * list click supplies the chosen position and id.
     */
    @Override
    public int onDevListImageButtonNewDeviceClick() {
        if (null != core) {
            return core.onDevListImageButtonNewDeviceClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Forwards the position and id from the list of new device types. The position is the adapter
     * index of the row tapped in that list.
     */
    @Override
    public int onDevListListViewNewDeviceTypeItemClick(View view, int position, long id) {
        if (null != core) {
            return core.onDevListListViewNewDeviceTypeItemClick(view, position, id);
        }
        else {
            return 1;
        }
    }

    /**
     * Lets the device list jump to the light-scene views. The scene list has a matching
     * devices-list button further down.
     */
    @Override
    public int onDevListImageButtonScenesListClick() {
        if (null != core) {
            return core.onDevListImageButtonScenesListClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevListImageButtonNewSceneClick() {
        if (null != core) {
            return core.onDevListImageButtonNewSceneClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Asks CCore to refresh the device-details views from the current device. Which device is
     * current is held by CCore, since this call has no argument.
     */
    @Override
    public int onDevDetailsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onDevDetailsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    /**
     * The progress value goes to CCore unchanged. Its range is whatever the fragment's seek bar is
     * configured with; no clamping happens here. The H, S, B and HSBW handlers below follow the
     * same pattern.
     */
    @Override
    public int onDevDetailsSeekBarHProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarHProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarSProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarSProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarBProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarBProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarHSBWProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarHSBWProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    /**
     * Red, green, blue and RGBW progress handlers mirror the HSB ones, each passing the raw
     * seek-bar value to a separate CCore method.
     */
    @Override
    public int onDevDetailsSeekBarRedProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarRedProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarGreenProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarGreenProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarBlueProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarBlueProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarRGBWProgressChange(int progress) {
        if (null != core) {
            return core.onDevDetailsSeekBarRGBWProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    /**
     * Fires once when the user lifts a finger from the H seek bar, as opposed to the progress
     * callbacks, which can fire many times during one drag. Each slider has its own stop handler,
     * so CCore can tell which one was released.
     */
    @Override
    public int onDevDetailsSeekBarHStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarHStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarBStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarBStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarSStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarSStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarHSBWStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarHSBWStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarRedStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarRedStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarGreenStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarGreenStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarBlueStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarBlueStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsSeekBarRGBWStopTrackingTouch() {
        if (null != core) {
            return core.onDevDetailsSeekBarRGBWStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    /**
     * Tap on the image view that shows the currently picked color.
     */
    @Override
    public int onDevDetailsImageViewPickedColorClick() {
        if (null != core) {
            return core.onDevDetailsImageViewPickedColorClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Position is the index of the tapped cell in the color-box grid. It passes through without
     * any bounds check.
     */
    @Override
    public int onDevDetailsGridViewColorBoxItemClick(View view, int position) {
        if (null != core) {
            return core.onDevDetailsGridViewColorBoxItemClick(view, position);
        }
        else {
            return 1;
        }
    }

    /**
     * Long-press version of the color-box handler, with the boolean false fallback.
     */
    @Override
    public boolean onDevDetailsGridViewColorBoxItemLongClick(View view, int position) {
        if (null != core) {
            return core.onDevDetailsGridViewColorBoxItemLongClick(view, position);
        }
        else {
            return false;
        }
    }

    /**
     * Called as the details fragment detaches, so CCore can drop or finish what belongs to that
     * fragment. Each details and settings fragment has its own detach handler here.
     */
    @Override
    public int onDevDetailsDetach() {
        if (null != core) {
            return core.onDevDetailsDetach();
        }
        else {
            return 1;
        }
    }

    /**
     * Opens the settings for the device shown. The HSB and RGB buttons that follow switch the
     * details screen between the two color-control modes.
     */
    @Override
    public int onDevDetailsImageButtonDevSettingsClick() {
        if (null != core) {
            return core.onDevDetailsImageButtonDevSettingsClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsImageButtonHSBClick() {
        if (null != core) {
            return core.onDevDetailsImageButtonHSBClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevDetailsImageButtonRGBClick() {
        if (null != core) {
            return core.onDevDetailsImageButtonRGBClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Same refresh pattern as the details screen, applied to the device-settings fragment.
     */
    @Override
    public int onDevSettingsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onDevSettingsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    /**
     * Set-default-color and OK buttons of the device settings forward without data. Values entered
     * in the settings views are read by CCore, not passed here.
     */
    @Override
    public int onDevSettingsButtonSetDefaultColorClick() {
        if (null != core) {
            return core.onDevSettingsButtonSetDefaultColorClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevSettingsImageButtonOkClick() {
        if (null != core) {
            return core.onDevSettingsImageButtonOkClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onDevSettingsDetach() {
        if (null != core) {
            return core.onDevSettingsDetach();
        }
        else {
            return 1;
        }
    }

    /**
     * The LED-group handlers repeat the device-details set one for one, but call the LedGroup
     * variants on CCore. That lets CCore treat a group differently from a single device.
     */
    @Override
    public int onLedGroupDetailsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onLedGroupDetailsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    /**
     * H, B, S and HSBW progress for a group, in that declaration order. Each value reaches its own
     * CCore method unchanged.
     */
    @Override
    public int onLedGroupDetailsSeekBarHProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarHProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarBProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarBProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarSProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarSProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarHSBWProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarHSBWProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsImageViewPickedColorClick() {
        if (null != core) {
            return core.onLedGroupDetailsImageViewPickedColorClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Grid position of the tapped color box on the group screen, forwarded without checks.
     */
    @Override
    public int onLedGroupDetailsGridViewColorBoxItemClick(View view, int position) {
        if (null != core) {
            return core.onLedGroupDetailsGridViewColorBoxItemClick(view, position);
        }
        else {
            return 1;
        }
    }

    @Override
    public boolean onLedGroupDetailsGridViewColorBoxItemLongClick(View view, int position) {
        if (null != core) {
            return core.onLedGroupDetailsGridViewColorBoxItemLongClick(view, position);
        }
        else {
            return false;
        }
    }

    @Override
    public int onLedGroupDetailsDetach() {
        if (null != core) {
            return core.onLedGroupDetailsDetach();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsImageButtonDevSettingsClick() {
        if (null != core) {
            return core.onLedGroupDetailsImageButtonDevSettingsClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsImageButtonHSBClick() {
        if (null != core) {
            return core.onLedGroupDetailsImageButtonHSBClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsImageButtonRGBClick() {
        if (null != core) {
            return core.onLedGroupDetailsImageButtonRGBClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Red, green, blue and RGBW progress for a group, each forwarded unchanged like the H, B, S
     * and HSBW handlers above.
     */
    @Override
    public int onLedGroupDetailsSeekBarRedProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarRedProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarGreenProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarGreenProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarBlueProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarBlueProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarRGBWProgressChange(int progress) {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarRGBWProgressChange(progress);
        }
        else {
            return 1;
        }
    }

    /**
     * Stop-tracking handlers for the group sliders, one per slider as on the device screen.
     */
    @Override
    public int onLedGroupDetailsSeekBarHStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarHStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarBStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarBStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarSStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarSStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarHSBWStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarHSBWStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarRedStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarRedStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarGreenStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarGreenStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarBlueStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarBlueStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupDetailsSeekBarRGBWStopTrackingTouch() {
        if (null != core) {
            return core.onLedGroupDetailsSeekBarRGBWStopTrackingTouch();
        }
        else {
            return 1;
        }
    }

    /**
     * The group settings screen offers the same default-color, refresh, OK and detach callbacks as
     * the device settings screen, routed to the LedGroup variants on CCore.
     */
    @Override
    public int onLedGroupSettingsButtonSetDefaultColorClick() {
        if (null != core) {
            return core.onLedGroupSettingsButtonSetDefaultColorClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupSettingsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onLedGroupSettingsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupSettingsImageButtonOkClick() {
        if (null != core) {
            return core.onLedGroupSettingsImageButtonOkClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLedGroupSettingsDetach() {
        if (null != core) {
            return core.onLedGroupSettingsDetach();
        }
        else {
            return 1;
        }
    }

    /**
     * Unlike onDevListGetData, this getter checks core first. A fragment calling it before
     * onCreate gets null and must handle that instead of an empty Vector.
     */
    @Override
    public Vector<CLightScene> onLightScenesListGetData() {
        if (null != core) {
            return core.onLightScenesListGetData();
        }
        else {
            return null;
        }
    }

    /**
     * The scene list has its own click and long-click pair. Position and id come from that list's
     * adapter.
     */
    @Override
    public int onLightScenesListItemClick(View view, int position, long id) {
        if (null != core) {
            return core.onLightScenesListItemClick(view, position, id);
        }
        else {
            return 1;
        }
    }

    @Override
    public boolean onLightScenesListItemLongClick(View view, int position, long id) {
        if (null != core) {
            return core.onLightScenesListItemLongClick(view, position, id);
        }
        else {
            return false;
        }
    }

    /**
     * Mirror of the scenes-list button on the device list: returns the user to the devices view.
     */
    @Override
    public int onLightScenesListImageButtonDevicesListClick() {
        if (null != core) {
            return core.onLightScenesListImageButtonDevicesListClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Up, down, delete, accept, new-scene and edit-mode buttons of the scene list all forward
     * without arguments, like the device-list buttons.
     */
    @Override
    public int onLightScenesListImageButtonUpClick() {
        if (null != core) {
            return core.onLightScenesListImageButtonUpClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLightScenesListImageButtonDownClick() {
        if (null != core) {
            return core.onLightScenesListImageButtonDownClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLightScenesListImageButtonDeleteClick() {
        if (null != core) {
            return core.onLightScenesListImageButtonDeleteClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLightScenesListImageButtonAcceptClick() {
        if (null != core) {
            return core.onLightScenesListImageButtonAcceptClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLightScenesListImageButtonNewSceneClick() {
        if (null != core) {
            return core.onLightScenesListImageButtonNewSceneClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLightScenesListImageButtonEditModeClick() {
        if (null != core) {
            return core.onLightScenesListImageButtonEditModeClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Refreshes the scene-settings views from the scene CCore currently holds; no scene is passed
     * in.
     */
    @Override
    public int onLightSceneSettingsUpdateViewsFromScene() {
        if (null != core) {
            return core.onLightSceneSettingsUpdateViewsFromScene();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLightSceneSettingsDetach() {
        if (null != core) {
            return core.onLightSceneSettingsDetach();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onLightSceneSettingsImageButtonOkClick() {
        if (null != core) {
            return core.onLightSceneSettingsImageButtonOkClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Returns the scene being edited, or null without a core. The settings fragment needs to cope
     * with a null result.
     */
    @Override
    public CLightScene onLightSceneSettingsGetData() {
        if (null != core) {
            return core.onLightSceneSettingsGetData();
        }
        else {
            return null;
        }
    }

    /**
     * The gate screens offer a small set of handlers: refresh, a gate button and a settings button
     * on details, plus refresh, detach and OK on settings.
     */
    @Override
    public int onGateDevDetailsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onGateDevDetailsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    /**
     * Single gate button; any command it sends to the device is chosen inside CCore.
     */
    @Override
    public int onGateDevDetailsImageButtonGateClick() {
        if (null != core) {
            return core.onGateDevDetailsImageButtonGateClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onGateDevDetailsImageButtonDevSettingsClick() {
        if (null != core) {
            return core.onGateDevDetailsImageButtonDevSettingsClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onGateDevSettingsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onGateDevSettingsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onGateDevSettingsDetach() {
        if (null != core) {
            return core.onGateDevSettingsDetach();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onGateDevSettingsImageButtonOkClick() {
        if (null != core) {
            return core.onGateDevSettingsImageButtonOkClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Handlers for the four-output device screens. They follow the same refresh, settings, detach
     * and OK pattern as the other device types.
     */
    @Override
    public int onD4oDevDetailsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onD4oDevDetailsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevDetailsImageButtonDevSettingsClick() {
        if (null != core) {
            return core.onD4oDevDetailsImageButtonDevSettingsClick();
        }
        else {
            return 1;
        }
    }

    /**
     * Each of the four output switches has its own method instead of one method taking an index.
     * Outputs 1 to 4 map to four separate CCore calls.
     */
    @Override
    public int onD4oDevDetailsSwitchOutput1Click() {
        if (null != core) {
            return core.onD4oDevDetailsSwitchOutput1Click();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevDetailsSwitchOutput2Click() {
        if (null != core) {
            return core.onD4oDevDetailsSwitchOutput2Click();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevDetailsSwitchOutput3Click() {
        if (null != core) {
            return core.onD4oDevDetailsSwitchOutput3Click();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevDetailsSwitchOutput4Click() {
        if (null != core) {
            return core.onD4oDevDetailsSwitchOutput4Click();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevDetailsDetach() {
        if (null != core) {
            return core.onD4oDevDetailsDetach();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevSettingsUpdateViewsFromDevice() {
        if (null != core) {
            return core.onD4oDevSettingsUpdateViewsFromDevice();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevSettingsImageButtonOkClick() {
        if (null != core) {
            return core.onD4oDevSettingsImageButtonOkClick();
        }
        else {
            return 1;
        }
    }

    @Override
    public int onD4oDevSettingsDetach() {
        if (null != core) {
            return core.onD4oDevSettingsDetach();
        }
        else {
            return 1;
        }
    }

    /**
     * The order matters here. The layout and toolbar are set up first, then core is built with
     * both the application context and this activity, and only then is core asked to restore or
     * create a fragment. Core therefore exists before any fragment can call back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created on every onCreate, including recreation after a configuration change. Any state
        // core needs afterwards has to come back through the saved bundle.
        core = new CCore(getApplicationContext(), this);
        // Fragment handling only runs when the layout contains the container view. Without it,
        // neither restore nor default creation takes place.
        if (findViewById(R.id.fragment_container) != null) {
            // If we are using the fragments layout, check if we are restoring
            // otherwise create default fragment
            if (savedInstanceState != null) {
                // A non-null bundle means the activity is being recreated and the fragment manager
                // may already hold fragments. Core checks the existing active fragment instead of
                // adding a new one on top.
                core.checkActiveFragment();
            }
            else {
                // First start: core places its default fragment in the container.
                core.createDefaultActiveFragment();
            }
        }
    }

    /**
     * Core decides whether the system's default back behavior runs. When core.onBackPressed
     * returns false, the press is consumed and the activity stays. Without a core, default back
     * handling always applies.
     */
    @Override
    public void onBackPressed() {
        if (null != core) {
            if (core.onBackPressed()) {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true tells Android to show the inflated menu.
        return true;
    }

    /**
     * Runs each time the menu is about to be shown, letting core show, hide or change items for
     * the current screen. It returns true whether or not core exists, so the menu is still
     * displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (null != core) {
            core.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    /**
     * Edit, new and demo-mode return CCore's result, or false without a core. About always returns
     * true. Homepage and unknown ids fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            if (null != core) {
                return core.menuActionEdit();
            }
            else {
                return false;
            }
        } else if (id == R.id.action_new) {
            if (null != core) {
                return core.menuActionNew();
            }
            else {
                return false;
            }
        } else if (id == R.id.action_about) {
            if (null != core) {
                // The about action reports the item as handled even when core is null and nothing
                // runs.
                core.actionAbout();
            }
            return true;
        } else if (id == R.id.action_homepage) {
            // Builds a view intent for the URL stored in the homepage string resource and starts
            // whatever activity handles it. This branch has no return, so execution continues to
            // the superclass call below.
            Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.homepage)));
            startActivity(myWebLink);
        } else if (id == R.id.action_demo_mode) {
            if (null != core) {
                // Passes the MenuItem itself, so core can read or change that item directly.
                return core.menuActionDemoMode(item);
            }
            else {
                return false;
            }
        }
        // Reached by the homepage branch and by any item id not matched above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Android treats a true return as showing the tapped drawer item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every navigation selection is reported as handled and causes no action here.
        return true;
    }

    /**
     * The superclass saves first, then core adds its own entries to the same bundle. The restore
     * path in onCreate depends on those entries.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (null != core) {
            core.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * Runs after onCreate and onStart. By then core has already been rebuilt and has checked the
     * active fragment, and now it reads back its own saved entries.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != core) {
            core.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Core is told after the superclass has stopped the activity. Whatever core does to save or
     * release state happens each time the activity leaves the foreground, not only on exit.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (null != core) {
            core.onStop();
        }
    }
}
