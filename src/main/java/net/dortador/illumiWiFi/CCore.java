/*
 * Coordinates the app's screens for networked LED, LED-group, gate and four-output controllers and
 * other device types. It swaps one fragment container between list, details and settings screens,
 * records which screen is current in currentFragment, and turns each screen's button, seekbar and
 * list events into changes on the devices and scenes held by CDevicesManager. Navigation goes
 * through setCurrentFragment, which starts the background device poller only for the device list,
 * stops it elsewhere and recomputes which options-menu items are visible. Details screens push the
 * active device's packed color into their seekbars through the Update*FromDevice methods; the
 * ProgressChange handlers read the bars back into that color and send it, unless a per-bar flag
 * marks the change as one the code made itself. Demo mode, kept in shared preferences, blocks
 * reordering, deleting, grouping, scene creation and settings edits, and most int methods return 0
 * on success and 1 when a guard fails.
 */
package net.dortador.illumiWiFi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the state shared by all screens of one activity: the current screen, the latest fragment
 * instance of each type, menu visibility, the background poller and the send-suppression flags.
 * The activity reference serves dialogs, the fragment manager and options-menu invalidation, while
 * appContext serves preferences, toasts and adapters.
 */
public class CCore {

    Context appContext;

    MainActivity mainActivity;
    /**
     * Created in the constructor and not reassigned anywhere in this class.
     */
    CDevicesManager devicesManager;

    /**
     * Background thread that works over devicesManager.devicesList while the device list is shown.
     * A Java Thread cannot be restarted, so runDeviceDataGetterThread builds a new instance each
     * time and this field points only at the latest one.
     */
    CDeviceDataGetter deviceDataGetter;

    /**
     * Timer pair for the four-output details screen, created in
     * onD4oDevDetailsUpdateViewsFromDevice and cancelled in onD4oDevDetailsDetach. Each update
     * call replaces both fields, so a detach call cancels only the loop stored last.
     */
    Handler d4oDevDetailsRefreshUIHandler;
    Runnable d4oDevDetailsRefreshUIRunnable;

    //are we sending diferent color from this layout?
    boolean devDetailsHChangeSendColor;
    /**
     * Each flag pairs with one seekbar of the device details screen: hue, saturation, brightness
     * and white in the HSB layout; red, green, blue and white in the RGB layout. While a flag is
     * false, the next progress change on that bar only updates currentColor and the preview; the
     * bar's handler then sets the flag back to true.
     */
    boolean devDetailsSChangeSendColor;
    boolean devDetailsBChangeSendColor;
    boolean devDetailsWhiteHSBChangeSendColor;
    boolean devDetailsRedChangeSendColor;
    boolean devDetailsGreenChangeSendColor;
    boolean devDetailsBlueChangeSendColor;
    boolean devDetailsWhiteRGBChangeSendColor;

    //are we sending diferent color from this layout?
    boolean ledGroupDetailsHChangeSendColor;
    /**
     * Same scheme for the LED group details screen. These are reset to true only when
     * setCurrentFragment opens that screen, not in setMenuItemsVisibility.
     */
    boolean ledGroupDetailsSChangeSendColor;
    boolean ledGroupDetailsBChangeSendColor;
    boolean ledGroupDetailsWhiteHSBChangeSendColor;
    boolean ledGroupDetailsRedChangeSendColor;
    boolean ledGroupDetailsGreenChangeSendColor;
    boolean ledGroupDetailsBlueChangeSendColor;
    boolean ledGroupDetailsWhiteRGBChangeSendColor;

    /**
     * One constant per screen that can fill the fragment container. setCurrentFragment maps each
     * constant to a fragment class, and onBackPressed and setMenuItemsVisibility branch on it.
     */
    public enum EFragment {
        homeFragment,
        devListFragment,
        devDetailsFragment,
        devSettingsFragment,
        appSettingsFragment,
        ledGroupDetailsFragment,
        ledGroupSettingsFragment,
        lightScenesFragment,
        lightSceneSettingsFragment,
        gateDevDetailsFragment,
        gateDevSettingsFragment,
        d4oDevDetailsFragment,
        d4oDevSettingsFragment
    }
    /**
     * Null until checkActiveFragment, createDefaultActiveFragment or setCurrentFragment assigns
     * it. A Java switch on a null enum throws NullPointerException, so every switch on this field
     * needs one of those to have run first.
     */
    EFragment currentFragment;

    /**
     * Latest instance of each screen, created by setCurrentFragment or found by
     * checkActiveFragment. Leaving a screen does not clear its field, which is why handlers also
     * compare currentFragment before touching a fragment's views.
     */
    ChomeFragment homeFragment;
    CdevListFragment devListFragment;
    CdevDetailsFragment devDetailsFragment;
    CdevSettingsFragment devSettingsFragment;
    CappSettingsFragment appSettingsFragment;
    CledGroupDetailsFragment ledGroupDetailsFragment;
    CledGroupSettingsFragment ledGroupSettingsFragment;
    ClightScenesListFragment lightScenesFragment;
    ClightSceneSettingsFragment lightSceneSettingsFragment;
    CgateDevDetailsFragment gateDevDetailsFragment;
    CgateDevSettingsFragment gateDevSettingsFragment;
    Cd4oDevDetailsFragment d4oDevDetailsFragment;
    Cd4oDevSettingsFragment d4oDevSettingsFragment;

    /**
     * Maps menu item keys to 0 (hidden) or a positive value (shown). The constructor puts all
     * three keys, so the get calls in onPrepareOptionsMenu never return null and their unboxing
     * does not throw.
     */
    Map<String, Integer> menuItemVisibility;

    /**
     * Private app preferences holding two ints, demo_mode_active and demo_mode_visible, each read
     * as on when greater than zero.
     */
    SharedPreferences prefs;

    /**
     * The devices manager is built first because the stored demo mode is applied to it further
     * down. All send flags start true, so the first user change on any seekbar is sent.
     */
    CCore(Context appContext, MainActivity mainActivity) {

        this.appContext = appContext;
        this.mainActivity = mainActivity;

        devicesManager = new CDevicesManager(this.appContext, this.mainActivity);

        devDetailsHChangeSendColor = true;
        devDetailsSChangeSendColor = true;
        devDetailsBChangeSendColor = true;
        devDetailsWhiteHSBChangeSendColor = true;
        devDetailsRedChangeSendColor = true;
        devDetailsGreenChangeSendColor = true;
        devDetailsBlueChangeSendColor = true;
        devDetailsWhiteRGBChangeSendColor = true;

        ledGroupDetailsHChangeSendColor = true;
        ledGroupDetailsSChangeSendColor = true;
        ledGroupDetailsBChangeSendColor = true;
        ledGroupDetailsWhiteHSBChangeSendColor = true;
        ledGroupDetailsRedChangeSendColor = true;
        ledGroupDetailsGreenChangeSendColor = true;
        ledGroupDetailsBlueChangeSendColor = true;
        ledGroupDetailsWhiteRGBChangeSendColor = true;

        // These defaults describe the device list screen: edit hidden, new shown.
        // createDefaultActiveFragment opens that screen without calling setMenuItemsVisibility and
        // relies on them.
        menuItemVisibility = new HashMap<String, Integer>();
        menuItemVisibility.put("action_edit", 0);
        menuItemVisibility.put("action_new", 1);

        prefs = this.appContext.getSharedPreferences("net.dortador.illumiwifi", Context.MODE_PRIVATE);

        // Restores demo mode across restarts; menuActionDemoMode rewrites this key each time the
        // mode changes.
        if (prefs.getInt("demo_mode_active", 0) > 0) {
            devicesManager.setDemoModeOn();
        }

        // demo_mode_visible is written by deleteDevicesFromDevList but read only here, so the menu
        // item appears from the next construction of this object onward.
        if (prefs.getInt("demo_mode_visible", 0) > 0) {
            menuItemVisibility.put("action_demo_mode", 1);
        } else {
            menuItemVisibility.put("action_demo_mode", 0);
        }
    }

    /**
     * Saves the selected device and scene positions, each written only when set, so the -1 default
     * used on restore stands for a missing key. It also writes all devices to the database and
     * asks the poller to stop; onRestoreInstanceState restarts it when the list is current. The
     * return value is always 0.
     */
    public int onSaveInstanceState(Bundle savedInstanceState) {
        if (devicesManager != null) {
            if (devicesManager.activeDevicePosition != -1) {
                savedInstanceState.putInt("activeDevicePosition", devicesManager.activeDevicePosition);
            }
            if (devicesManager.activeScenePosition != -1) {
                savedInstanceState.putInt("activeScenePosition", devicesManager.activeScenePosition);
            }
            devicesManager.saveAllDevicesToDb();
            stopDeviceDataGetterThread();
        }
        return 0;
    }

    public int onRestoreInstanceState(Bundle savedInstanceState) {
        if (devicesManager != null) {
            // A missing key reads back as -1, the same value that means nothing selected, so an
            // unset position is skipped rather than restored.
            int activeDevicePosition = savedInstanceState.getInt("activeDevicePosition", -1);
            if (activeDevicePosition != -1) {
                //then we need to get last selected active device from global device list again
                devicesManager.setActiveDevice(activeDevicePosition);
            }

            int activeScenePosition = savedInstanceState.getInt("activeScenePosition", -1);
            if (activeScenePosition != -1) {
                //then we need to get last selected active light scene from global scene list again
                devicesManager.setActiveLightScene(activeScenePosition);
            }

            // Refills the current screen from the re-selected device or scene. Only the device
            // list restarts the poller, which onSaveInstanceState stopped; home, app settings and
            // the scene list need no refresh and match no case. currentFragment must be non-null
            // here.
            switch (currentFragment) {
                case devListFragment:
                    runDeviceDataGetterThread();
                    break;
                case devDetailsFragment:
                    onDevDetailsUpdateViewsFromDevice();
                    break;
                case devSettingsFragment:
                    onDevSettingsUpdateViewsFromDevice();
                    break;
                case ledGroupDetailsFragment:
                    onLedGroupDetailsUpdateViewsFromDevice();
                    break;
                case ledGroupSettingsFragment:
                    onLedGroupSettingsUpdateViewsFromDevice();
                    break;
                case lightSceneSettingsFragment:
                    onLightSceneSettingsUpdateViewsFromScene();
                    break;
                case gateDevDetailsFragment:
                    onGateDevDetailsUpdateViewsFromDevice();
                    break;
                case gateDevSettingsFragment:
                    onGateDevSettingsUpdateViewsFromDevice();
                    break;
                case d4oDevDetailsFragment:
                    onD4oDevDetailsUpdateViewsFromDevice();
                    break;
                case d4oDevSettingsFragment:
                    onD4oDevSettingsUpdateViewsFromDevice();
                    break;
            }
        }
        return 0;
    }

    /**
     * Persists device changes whenever the activity stops, apart from any state saving.
     */
    int onStop() {
        if (devicesManager != null) {
            devicesManager.saveAllDevicesToDb();
        }
        return 0;
    }

    /**
     * Shows a fixed, non-cancelable information dialog. Its single button has an empty listener
     * because an AlertDialog button dismisses the dialog on its own.
     */
    public int actionAbout() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
        dialog.setTitle("IllumiWiFi");
        dialog.setMessage(
                "Program umożliwia zarządzanie sterownikami oświetlenia, przekaźników, pomiaru temperatury oraz bram i rolet firmy lightworks.example.\n" +
                        "Wersja B20180601.");
        dialog.setCancelable(false);
        dialog.setPositiveButton("Zamknij",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialog.show();

        return 0;
    }

    /**
     * Picks the target of the back key from currentFragment. Returning true tells the caller to
     * let the press through and leave the app; false means this method handled it by changing
     * screens or closing a panel. Details screens lead back to the device list, settings screens
     * to their details screen or to the list.
     */
    public boolean onBackPressed() {
        switch (currentFragment) {
            case homeFragment:
                return true; //exit program
            case devListFragment:
                // With no fragment instance there is no panel or edit mode to unwind, so the press
                // exits.
                if (devListFragment == null) {
                    return true; //exit program
                }

                // Back unwinds the list screen in stages: the new-device type chooser closes
                // first, then edit mode is left through the accept handler, and only a press with
                // neither active exits.
                if (devListFragment.fDevListNewDeviceLayout.getVisibility() == View.VISIBLE) {
                    devListFragment.fDevListNewDeviceLayout.setVisibility(View.GONE);
                    devListFragment.fDevListDevListLayout.setVisibility(View.VISIBLE);
                } else {
                    if (devListFragment.devicesListDataAdapter.editMode == true) {
                        onDevListImageButtonAcceptClick();
                    } else {
                        return true; //exit program
                    }
                }
                return false;
            case devDetailsFragment:
                setCurrentFragment(EFragment.devListFragment);
                return false;
            case devSettingsFragment:
                // A WIFITHERMO device is opened straight into settings by a long click on the
                // list, so it has no details screen to return to and goes back to the list
                // instead.
                if (devicesManager != null) {
                    if (devicesManager.activeDevicePosition != -1) {
                        CDevice device = devicesManager.devicesList.get(devicesManager.activeDevicePosition);
                        if (device != null) {
                            if (device.type == CDevice.EDevType.WIFITHERMO) {
                                setCurrentFragment(EFragment.devListFragment);
                                return false;
                            }
                        }
                    }
                }
                setCurrentFragment(EFragment.devDetailsFragment);
                // Leaves the switch for the final return false.
                break;
            case appSettingsFragment:
                setCurrentFragment(EFragment.devListFragment);
                return false;
            case ledGroupDetailsFragment:
                setCurrentFragment(EFragment.devListFragment);
                return false;
            case ledGroupSettingsFragment:
                setCurrentFragment(EFragment.ledGroupDetailsFragment);
                return false;
            case lightSceneSettingsFragment:
                setCurrentFragment(EFragment.lightScenesFragment);
                return false;
            case lightScenesFragment:
                setCurrentFragment(EFragment.devListFragment);
                return false;
            case gateDevDetailsFragment:
                setCurrentFragment(EFragment.devListFragment);
                return false;
            case gateDevSettingsFragment:
                setCurrentFragment(EFragment.devListFragment);
                return false;
            case d4oDevDetailsFragment:
                setCurrentFragment(EFragment.devListFragment);
                return false;
            case d4oDevSettingsFragment:
                setCurrentFragment(EFragment.d4oDevDetailsFragment);
                return false;
        }
        return false;
    }

    /**
     * Starts a fresh poller over the manager's device list. If the previous one is still alive it
     * is told to stop and joined, which blocks the calling thread until it ends, so the old poller
     * has finished before the new one starts. An exception while joining is only logged and the
     * new poller starts anyway.
     */
    int runDeviceDataGetterThread() {
        if (devicesManager == null) return 0;

        if (deviceDataGetter != null) {
            // The thread state is tested, not just the reference, because a finished poller object
            // stays in the field.
            if (deviceDataGetter.getState() != Thread.State.TERMINATED) {
                Log.e("runDevDataGetterThread", "deviceGetterThread still running...");
                deviceDataGetter.stopThread = true;
                try {
                    deviceDataGetter.join();
                } catch (Exception ex) {
                    Log.e("runDevDataGetterThread", "Exception while joining deviceGetterThread");
                }
            }
        }

        deviceDataGetter = new CDeviceDataGetter(devicesManager.devicesList);
        deviceDataGetter.start();
        return 0;
    }

    /**
     * Only raises the stop flag and returns without waiting, so the thread may run on briefly; a
     * later runDeviceDataGetterThread joins it if it is still alive. A terminated or never-created
     * thread is left alone.
     */
    int stopDeviceDataGetterThread() {
        if (deviceDataGetter != null) {
            if (deviceDataGetter.getState() != Thread.State.TERMINATED) {
                deviceDataGetter.stopThread = true;
            }
        }
        return 0;
    }

    /**
     * Applies menuItemVisibility to the edit, new and demo-mode items and ticks the demo-mode item
     * to match the manager. Returns 1 without changes when the menu or the edit or new item is
     * null, 0 otherwise.
     */
    int onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemEdit;
        MenuItem menuItemNew;
        MenuItem menuItemDemoMode;

        if (menu == null) {
            return 1;
        }

        if (menuItemVisibility == null) {
            return 1;
        }

        menuItemEdit = menu.findItem(R.id.action_edit);
        menuItemNew = menu.findItem(R.id.action_new);
        menuItemDemoMode = menu.findItem(R.id.action_demo_mode);

        if (menuItemEdit == null) {
            return 1;
        }
        if (menuItemNew == null) {
            return 1;
        }

        if (menuItemVisibility.get("action_edit") > 0) {
            menuItemEdit.setVisible(true);
        } else {
            menuItemEdit.setVisible(false);
        }
        if (menuItemVisibility.get("action_new") > 0) {
            menuItemNew.setVisible(true);
        } else {
            menuItemNew.setVisible(false);
        }
        if (menuItemVisibility.get("action_demo_mode") > 0) {
            menuItemDemoMode.setVisible(true);
        } else {
            menuItemDemoMode.setVisible(false);
        }
        if (devicesManager != null) {
            // The checkmark comes from the manager's status, while visibility comes from the map,
            // so the two are set independently.
            if (devicesManager.getDemoModeStatus() == true) {
                menuItemDemoMode.setChecked(true);
            } else {
                menuItemDemoMode.setChecked(false);
            }
        }

        return 0;
    }

    /**
     * Opens the settings screen that belongs to the current details screen, but only when a device
     * is selected; returns false when that check fails. On any other screen nothing happens and it
     * still returns true, reporting the menu event as handled.
     */
    public boolean menuActionEdit() {
        switch (currentFragment) {
            case devDetailsFragment:
                if (devicesManager == null) {
                    return false;
                }
                if (devicesManager.activeDevicePosition == -1) {
                    return false;
                }
                setCurrentFragment(EFragment.devSettingsFragment);
                break;
            case ledGroupDetailsFragment:
                if (devicesManager == null) {
                    return false;
                }
                if (devicesManager.activeDevicePosition == -1) {
                    return false;
                }
                setCurrentFragment(EFragment.ledGroupSettingsFragment);
                break;
            case gateDevDetailsFragment:
                if (devicesManager == null) {
                    return false;
                }
                if (devicesManager.activeDevicePosition == -1) {
                    return false;
                }
                setCurrentFragment(EFragment.gateDevSettingsFragment);
                break;
            case d4oDevDetailsFragment:
                if (devicesManager == null) {
                    return false;
                }
                if (devicesManager.activeDevicePosition == -1) {
                    return false;
                }
                setCurrentFragment(EFragment.d4oDevSettingsFragment);
                break;
        }
        return true;
    }

    /**
     * Delegates to the list's new-device button; that handler does nothing unless the device list
     * is the current screen.
     */
    public boolean menuActionNew() {
        onDevListImageButtonNewDeviceClick();
        return true;
    }

    /**
     * Toggles demo mode from the menu. Turning it on needs no confirmation; turning it off asks
     * for a password in a dialog and lets the manager decide whether the mode ends. In both
     * directions the resulting state is written to demo_mode_active so the constructor restores it
     * on the next start.
     */
    public boolean menuActionDemoMode(MenuItem menuItem) {
        // Declared final so the positive-button listener below can read the typed password.
        final EditText dialogEditTextPassword = new EditText(mainActivity);

        if (devicesManager == null) {
            return false;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
            dialog.setTitle("IllumiWiFi");
            dialog.setMessage(
                    "Wyjście z tybu demonstracji wymaga podania hasła");
            dialog.setCancelable(true);
            dialogEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dialog.setView(dialogEditTextPassword);
            dialog.setPositiveButton("Akceptuj",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            devicesManager.setDemoModeOff(dialogEditTextPassword.getText().toString());
                            SharedPreferences.Editor editor = prefs.edit();
                            // The status is read back instead of writing 0, so a rejected password
                            // leaves demo mode stored as active.
                            editor.putInt("demo_mode_active", devicesManager.getDemoModeStatus() ? 1 : 0);
                            editor.commit();
                            // Re-runs onPrepareOptionsMenu so the item's checkmark follows the
                            // manager's actual state.
                            mainActivity.invalidateOptionsMenu();
                        }
                    });
            dialog.setNegativeButton("Anuluj",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            dialog.show();
        } else {
            devicesManager.setDemoModeOn();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("demo_mode_active", 1); //true
            editor.commit();
            // The checkmark is set directly here, while the password path relies on
            // invalidateOptionsMenu because its outcome is known only later, in the dialog
            // callback.
            menuItem.setChecked(true);
        }

        return true;
    }

    /**
     * Recomputes edit and new visibility for currentFragment, then invalidates the menu so
     * onPrepareOptionsMenu applies it. Edit is shown only on the four details screens that
     * menuActionEdit can leave, and new only on the device list; the demo-mode key is not touched
     * here.
     */
    int setMenuItemsVisibility() {
        switch (currentFragment) {
            case appSettingsFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
            case devDetailsFragment:
                menuItemVisibility.put("action_edit", 1);
                menuItemVisibility.put("action_new", 0);

                // Re-arms every device-details send flag. A flag cleared by an earlier view update
                // stays false when its bar's setProgress produced no change event; resetting here
                // makes the first user move on each bar send again.
                devDetailsHChangeSendColor = true;
                devDetailsSChangeSendColor = true;
                devDetailsBChangeSendColor = true;
                devDetailsWhiteHSBChangeSendColor = true;
                devDetailsRedChangeSendColor = true;
                devDetailsGreenChangeSendColor = true;
                devDetailsBlueChangeSendColor = true;
                devDetailsWhiteRGBChangeSendColor = true;
                break;
            case devListFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 1);
                break;
            case devSettingsFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
            case homeFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
            case ledGroupDetailsFragment:
                menuItemVisibility.put("action_edit", 1);
                menuItemVisibility.put("action_new", 0);
                break;
            case ledGroupSettingsFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
            case lightSceneSettingsFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
            case lightScenesFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
            case gateDevDetailsFragment:
                menuItemVisibility.put("action_edit", 1);
                menuItemVisibility.put("action_new", 0);
                break;
            case gateDevSettingsFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
            case d4oDevDetailsFragment:
                menuItemVisibility.put("action_edit", 1);
                menuItemVisibility.put("action_new", 0);
                break;
            case d4oDevSettingsFragment:
                menuItemVisibility.put("action_edit", 0);
                menuItemVisibility.put("action_new", 0);
                break;
        }
        mainActivity.invalidateOptionsMenu();
        return 0;
    }

    /**
     * Switches the container to a new instance of the requested screen. currentFragment is
     * assigned first so that setMenuItemsVisibility, called in every case, sees the new screen.
     * FragmentTransaction.commit only schedules the replacement, so the new fragment's views do
     * not exist yet when this returns; every screen except the device list stops the poller.
     */
    public int setCurrentFragment(EFragment newFragment) {
        currentFragment = newFragment;

        switch (newFragment) {
            case homeFragment:
                homeFragment = new ChomeFragment();
                FragmentTransaction transaction1 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction1.replace(R.id.fragment_container, homeFragment);
                transaction1.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            // The device list is the only screen that starts the poller; the menu is updated
            // before the thread is started.
            case devListFragment:
                devListFragment = new CdevListFragment();
                FragmentTransaction transaction2 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragment_container, devListFragment);
                transaction2.commit();
                setMenuItemsVisibility();
                runDeviceDataGetterThread();
                break;
            case devDetailsFragment:
                devDetailsFragment = new CdevDetailsFragment();
                FragmentTransaction transaction3 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction3.replace(R.id.fragment_container, devDetailsFragment);
                transaction3.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();

                devDetailsHChangeSendColor = true;
                devDetailsSChangeSendColor = true;
                devDetailsBChangeSendColor = true;
                devDetailsWhiteHSBChangeSendColor = true;
                devDetailsRedChangeSendColor = true;
                devDetailsGreenChangeSendColor = true;
                devDetailsBlueChangeSendColor = true;
                devDetailsWhiteRGBChangeSendColor = true;
                break;
            case devSettingsFragment:
                devSettingsFragment = new CdevSettingsFragment();
                FragmentTransaction transaction4 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction4.replace(R.id.fragment_container, devSettingsFragment);
                transaction4.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case appSettingsFragment:
                appSettingsFragment = new CappSettingsFragment();
                FragmentTransaction transaction5 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction5.replace(R.id.fragment_container, appSettingsFragment);
                transaction5.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case ledGroupDetailsFragment:
                ledGroupDetailsFragment = new CledGroupDetailsFragment();
                FragmentTransaction transaction6 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction6.replace(R.id.fragment_container, ledGroupDetailsFragment);
                transaction6.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();

                // The group screen's send flags are reset only here, so reaching that screen
                // through checkActiveFragment leaves them as they were.
                ledGroupDetailsHChangeSendColor = true;
                ledGroupDetailsSChangeSendColor = true;
                ledGroupDetailsBChangeSendColor = true;
                ledGroupDetailsWhiteHSBChangeSendColor = true;
                ledGroupDetailsRedChangeSendColor = true;
                ledGroupDetailsGreenChangeSendColor = true;
                ledGroupDetailsBlueChangeSendColor = true;
                ledGroupDetailsWhiteRGBChangeSendColor = true;
                break;
            case ledGroupSettingsFragment:
                ledGroupSettingsFragment = new CledGroupSettingsFragment();
                FragmentTransaction transaction7 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction7.replace(R.id.fragment_container, ledGroupSettingsFragment);
                transaction7.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case lightScenesFragment:
                lightScenesFragment = new ClightScenesListFragment();
                FragmentTransaction transaction8 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction8.replace(R.id.fragment_container, lightScenesFragment);
                transaction8.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case lightSceneSettingsFragment:
                lightSceneSettingsFragment = new ClightSceneSettingsFragment();
                FragmentTransaction transaction9 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction9.replace(R.id.fragment_container, lightSceneSettingsFragment);
                transaction9.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case gateDevDetailsFragment:
                gateDevDetailsFragment = new CgateDevDetailsFragment();
                FragmentTransaction transaction10 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction10.replace(R.id.fragment_container, gateDevDetailsFragment);
                transaction10.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case gateDevSettingsFragment:
                gateDevSettingsFragment = new CgateDevSettingsFragment();
                FragmentTransaction transaction11 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction11.replace(R.id.fragment_container, gateDevSettingsFragment);
                transaction11.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case d4oDevDetailsFragment:
                d4oDevDetailsFragment = new Cd4oDevDetailsFragment();
                FragmentTransaction transaction12 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction12.replace(R.id.fragment_container, d4oDevDetailsFragment);
                transaction12.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
            case d4oDevSettingsFragment:
                d4oDevSettingsFragment = new Cd4oDevSettingsFragment();
                FragmentTransaction transaction13 = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction13.replace(R.id.fragment_container, d4oDevSettingsFragment);
                transaction13.commit();
                stopDeviceDataGetterThread();
                setMenuItemsVisibility();
                break;
        }
        return 0;
    }

    /**
     * Rebinds to the fragment the fragment manager already holds in the container, for when it was
     * put there without setCurrentFragment. Each instanceof test stores the typed reference and
     * sets currentFragment; a home fragment or an empty container matches nothing and leaves
     * currentFragment unchanged. Only the device list restarts the poller, and the menu is
     * recomputed at the end.
     */
    public int checkActiveFragment() {
        Fragment currFragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        //types of fragments

        if (currFragment instanceof CdevListFragment) {
            devListFragment = (CdevListFragment) currFragment;
            currentFragment = EFragment.devListFragment;
            runDeviceDataGetterThread();
        }
        if (currFragment instanceof CdevDetailsFragment) {
            devDetailsFragment = (CdevDetailsFragment) currFragment;
            currentFragment = EFragment.devDetailsFragment;
        }
        if (currFragment instanceof CdevSettingsFragment) {
            devSettingsFragment = (CdevSettingsFragment) currFragment;
            currentFragment = EFragment.devSettingsFragment;
        }

        if (currFragment instanceof CappSettingsFragment) {
            appSettingsFragment = (CappSettingsFragment) currFragment;
            currentFragment = EFragment.appSettingsFragment;
        }

        if (currFragment instanceof CledGroupDetailsFragment) {
            ledGroupDetailsFragment = (CledGroupDetailsFragment) currFragment;
            currentFragment = EFragment.ledGroupDetailsFragment;
        }

        if (currFragment instanceof CledGroupSettingsFragment) {
            ledGroupSettingsFragment = (CledGroupSettingsFragment) currFragment;
            currentFragment = EFragment.ledGroupSettingsFragment;
        }

        if (currFragment instanceof ClightScenesListFragment) {
            lightScenesFragment = (ClightScenesListFragment) currFragment;
            currentFragment = EFragment.lightScenesFragment;
        }

        if (currFragment instanceof ClightSceneSettingsFragment) {
            lightSceneSettingsFragment = (ClightSceneSettingsFragment) currFragment;
            currentFragment = EFragment.lightSceneSettingsFragment;
        }

        if (currFragment instanceof CgateDevDetailsFragment) {
            gateDevDetailsFragment = (CgateDevDetailsFragment) currFragment;
            currentFragment = EFragment.gateDevDetailsFragment;
        }

        if (currFragment instanceof CgateDevSettingsFragment) {
            gateDevSettingsFragment = (CgateDevSettingsFragment) currFragment;
            currentFragment = EFragment.gateDevSettingsFragment;
        }

        if (currFragment instanceof Cd4oDevDetailsFragment) {
            d4oDevDetailsFragment = (Cd4oDevDetailsFragment) currFragment;
            currentFragment = EFragment.d4oDevDetailsFragment;
        }

        if (currFragment instanceof Cd4oDevSettingsFragment) {
            d4oDevSettingsFragment = (Cd4oDevSettingsFragment) currFragment;
            currentFragment = EFragment.d4oDevSettingsFragment;
        }

        setMenuItemsVisibility();

        return 0;
    }

    /**
     * Opens the device list on first start. It uses add rather than replace because the container
     * is expected to be empty, and skips setMenuItemsVisibility because the constructor's menu
     * defaults already describe this screen.
     */
    public int createDefaultActiveFragment() {
        devListFragment = new CdevListFragment();
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, devListFragment);
        transaction.commit();
        currentFragment = EFragment.devListFragment;
        runDeviceDataGetterThread();

        return 0;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Device List
////////////////////////////////////////////////////////////////////////////////////////////////////

    public int onDevListItemClick(View view, int position, long id) {
        // A short tap acts on the device in place without changing screen: LED devices and LED
        // groups toggle on or off and fade to the resulting state, a gate is toggled, and other
        // types are ignored. position indexes devicesManager.devicesList directly, and the rows
        // are redrawn afterwards so the new state shows.
        if (devicesManager != null) {
            CDevice device = devicesManager.devicesList.get(position);
            if (device == null) {
                return 1;
            }

            if (device.type == CDevice.EDevType.ILLUMIWIFILED || device.type == CDevice.EDevType.WIFILED_GROUP) {
                devicesManager.toggleLightOn(position);
                devicesManager.sendFadeToColor(position);
            } else if (device.type == CDevice.EDevType.WIFIGATE) {
                devicesManager.toggleGate(position);
            }
        }

        if (devListFragment == null) {
            return 0;
        }
        if (devListFragment.fDevListListViewDevList == null) {
            return 0;
        }
        devListFragment.fDevListListViewDevList.invalidateViews();

        return 0;
    }

    /**
     * A long tap selects the device and opens the screen for its type. Every path returns true,
     * which an item long-click listener uses to mark the event consumed.
     */
    public boolean onDevListItemLongClick(View view, int position, long id) {
        CDevice device;

        if (devicesManager == null) {
            return true;
        }

        // The device is made active before switching screens because every details and settings
        // handler reads it through getActiveDevice.
        devicesManager.setActiveDevice(position);

        device = devicesManager.devicesList.get(position);
        if (device == null) {
            return true;
        }
        // WIFITHERMO and WIFIGATE skip their details screen and open settings directly;
        // onBackPressed mirrors this by returning both to the list.
        switch (device.type) {
            case ILLUMIWIFILED:
                setCurrentFragment(EFragment.devDetailsFragment);
                break;
            case WIFITHERMO:
                setCurrentFragment(EFragment.devSettingsFragment);
                break;
            case WIFILED_GROUP:
                setCurrentFragment(EFragment.ledGroupDetailsFragment);
                break;
            case WIFIGATE:
                setCurrentFragment(EFragment.gateDevSettingsFragment);
                break;
            case ILLUMIWIFI4O:
                setCurrentFragment(EFragment.d4oDevDetailsFragment);
                break;
        }
        return true;
    }

    /**
     * Moves every checked device one place up, keeping a block of adjacent checked devices
     * together. Returns 1 if the list screen is not current, a required object is null, or demo
     * mode is on (with a toast); 0 after the move.
     */
    public int onDevListImageButtonUpClick() {
        int elementIndex;

        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }
        if (devListFragment.devicesListDataAdapter == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
            return 1;
        }

        elementIndex = 0;
        // Walks forward and swaps a checked item with the unchecked item above it. With checked
        // items at 2 and 3 and index 1 unchecked, index 2 swaps with 1, then index 3 swaps with
        // the unchecked item now at 2, giving checked items at 1 and 2. A checked item at index 0,
        // or one under a checked item, stays put; the checks read the adapter's list while the
        // swap happens in the manager's list, so the trace holds when the adapter shows that list.
        while (elementIndex < devListFragment.devicesListDataAdapter.devicesList.size()) {
            if (devListFragment.devicesListDataAdapter.devicesList.get(elementIndex).isChecked) {
                if (elementIndex > 0) {
                    if (!devListFragment.devicesListDataAdapter.devicesList.get(elementIndex - 1).isChecked) {
                        Collections.swap(devicesManager.devicesList, (elementIndex - 1), elementIndex);
                        devListFragment.fDevListListViewDevList.smoothScrollToPosition(elementIndex - 1);
                    }
                }
            }
            elementIndex++;
        }

        // Renumbers the manager's positions after the swaps so they follow the new order, then
        // refreshes the adapter and the list view.
        devicesManager.renumberDevicePositions();
        devListFragment.devicesListDataAdapter.notifyDataSetChanged();
        devListFragment.fDevListListViewDevList.invalidateViews();
        devListFragment.fDevListListViewDevList.invalidate();
        return 0;
    }

    /**
     * Mirror of the up move: every checked device moves one place down, behind the same guards and
     * the same demo-mode block.
     */
    public int onDevListImageButtonDownClick() {
        int elementIndex;

        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
            return 1;
        }

        if (devListFragment.devicesListDataAdapter == null) {
            return 1;
        }

        // Walks backward from the second-to-last item and swaps a checked item with the unchecked
        // item below it. With five items and checked ones at 2 and 3, index 3 swaps with 4, then
        // index 2 swaps with the unchecked item now at 3, giving checked items at 3 and 4. A list
        // of one or zero items starts at -1 or -2 and the loop does not run.
        elementIndex = devListFragment.devicesListDataAdapter.devicesList.size() - 2;
        while (elementIndex >= 0) {
            if (devListFragment.devicesListDataAdapter.devicesList.get(elementIndex).isChecked) {
                if (!devListFragment.devicesListDataAdapter.devicesList.get(elementIndex + 1).isChecked) {
                    Collections.swap(devicesManager.devicesList, elementIndex, (elementIndex + 1));
                    devListFragment.fDevListListViewDevList.smoothScrollToPosition(elementIndex + 1);
                }
            }
            elementIndex--;
        }

        devicesManager.renumberDevicePositions();
        devListFragment.devicesListDataAdapter.notifyDataSetChanged();
        devListFragment.fDevListListViewDevList.invalidateViews();
        devListFragment.fDevListListViewDevList.invalidate();
        return 0;
    }

    /**
     * Deletes every checked device, then leaves edit mode. Each listed view must be non-null or it
     * returns 1 before touching anything. In demo mode nothing is deleted and a toast is shown,
     * but edit mode is still left.
     */
    public int deleteDevicesFromDevList() {
        boolean deletedDevice;
        int elementIndex;

        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        if (devListFragment.devicesListDataAdapter == null) {
            return 1;
        }
        if (devListFragment.fDevListListViewDevList == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonAccept == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonUp == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonDown == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonDelete == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonEditMode == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonNewDevice == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonNewScene == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonScenesList == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == false) {
            // Deletes at most one device per pass and rescans from the start, because a deletion
            // shifts the indices of everything after it; the loop ends after a pass that finds no
            // checked item, so three checked devices take four passes.
            do {
                deletedDevice = false;

                elementIndex = 0;

                while (elementIndex < devListFragment.devicesListDataAdapter.devicesList.size()) {
                    if (devListFragment.devicesListDataAdapter.devicesList.get(elementIndex).isChecked) {
                        // Deleting a device with this fixed name also stores demo_mode_visible =
                        // 1, which only the constructor reads, so the demo-mode menu item appears
                        // from the next start on.
                        if (devListFragment.devicesListDataAdapter.devicesList.get(elementIndex).name.equals("mechaserv")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("demo_mode_visible", 1); //true
                            editor.commit();
                            Toast.makeText(appContext, "Tryb demonstracji będzie widoczny przy następnym uruchomieniu aplikacji.", Toast.LENGTH_LONG).show();
                        }
                        devicesManager.deleteDevice(elementIndex);
                        deletedDevice = true;
                        break;
                    }
                    elementIndex++;
                }
            } while (deletedDevice);
        } else {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
        }

        // The buttons are reset to the normal-mode set here, the same set
        // onDevListImageButtonAcceptClick shows, because this path does not call that handler.
        devicesManager.renumberDevicePositions();
        devListFragment.fDevListImageButtonDown.setVisibility(View.GONE);
        devListFragment.fDevListImageButtonUp.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonDelete.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonAccept.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonGroup.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonNewScene.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonScenesList.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonEditMode.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonNewDevice.setVisibility(View.GONE);

        devListFragment.devicesListDataAdapter.switchToNormalMode();
        devListFragment.devicesListDataAdapter.notifyDataSetChanged();
        devListFragment.fDevListListViewDevList.invalidateViews();
        devListFragment.fDevListListViewDevList.invalidate();
        return 0;
    }

    /**
     * Turns two or more checked LED devices into a new LED group device. Demo mode blocks it with
     * a toast, and so does a selection that is too small or contains another type.
     */
    public int onDevListImageButtonGroupClick() {
        Vector<Integer> devicesIndexList = new Vector<Integer>();
        CDevice device;
        int elementIndex;
        CDevice ledGroupDevice;

        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        if (devListFragment.devicesListDataAdapter == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
            return 1;
        }

        elementIndex = 0;
        // Collects indices of checked devices; the first checked device that is not ILLUMIWIFILED
        // stops the whole operation, so a mixed selection creates nothing.
        while (elementIndex < devListFragment.devicesListDataAdapter.devicesList.size()) {
            device = devListFragment.devicesListDataAdapter.devicesList.get(elementIndex);
            if (device.isChecked) {
                if (device.type == CDevice.EDevType.ILLUMIWIFILED) {
                    devicesIndexList.add(elementIndex);
                } else {
                    Toast.makeText(appContext, "W celu utworzenia grupy zaznacz tylko sterowniki illumiWiFi LED.", Toast.LENGTH_LONG).show();
                    return 1;
                }
            }
            elementIndex++;
        }

        // A group needs at least two LED devices; one alone or none gives a toast and returns 1.
        if (devicesIndexList.size() < 2) {
            Toast.makeText(appContext, "W celu utworzenia grupy zaznacz co najmniej dwa sterowniki illumiWiFi LED.", Toast.LENGTH_LONG).show();
            return 1;
        }

        // The group is created with the same arguments 3 and 0 that the type chooser passes for
        // its first LED entry; a null result returns 1 before any grouping happens.
        ledGroupDevice = devicesManager.createNewDevice(CDevice.EDevType.WIFILED_GROUP, 3, 0);
        if (ledGroupDevice == null) {
            return 1;
        }
        devicesManager.groupDevices(ledGroupDevice, devicesIndexList);

        devListFragment.devicesListDataAdapter.notifyDataSetChanged();
        // Scrolls to the last row, then leaves edit mode through the accept handler.
        devListFragment.fDevListListViewDevList.smoothScrollToPosition(devListFragment.devicesListDataAdapter.getCount() - 1);
        onDevListImageButtonAcceptClick();

        return 0;
    }

    /**
     * Asks for confirmation before deleting; only the positive button calls
     * deleteDevicesFromDevList, and the dialog cannot be dismissed by the back key or an outside
     * tap.
     */
    public int onDevListImageButtonDeleteClick() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
        dialog.setTitle("IllumiWiFi");
        dialog.setMessage(
                "Czy jesteś pewien, że chcesz usunąć zaznaczone elementy z listy?");
        dialog.setCancelable(false);
        dialog.setPositiveButton("Usuń",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteDevicesFromDevList();
                    }
                });
        dialog.setNegativeButton("Anuluj",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialog.show();

        return 0;
    }

    /**
     * Leaves edit mode on the device list: hides the reorder, group, delete, accept, new-scene and
     * new-device controls, shows the scene-list and edit-mode buttons, and switches the adapter
     * back to normal rows. Returns 1 without changes if any required view is null.
     */
    public int onDevListImageButtonAcceptClick() {
        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        if (devListFragment.devicesListDataAdapter == null) {
            return 1;
        }
        if (devListFragment.fDevListListViewDevList == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonAccept == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonUp == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonDown == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonGroup == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonDelete == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonEditMode == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonNewDevice == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonNewScene == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonScenesList == null) {
            return 1;
        }

        devListFragment.fDevListLayoutImageButtonNewScene.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonGroup.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonDelete.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonAccept.setVisibility(View.GONE);
        devListFragment.fDevListImageButtonUp.setVisibility(View.GONE);
        devListFragment.fDevListImageButtonDown.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonScenesList.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonEditMode.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonNewDevice.setVisibility(View.GONE);

        devListFragment.devicesListDataAdapter.switchToNormalMode();
        devListFragment.fDevListListViewDevList.invalidateViews();
        return 0;
    }

    /**
     * Enters edit mode: the adapter switches to checkable rows and the controls that
     * onDevListImageButtonAcceptClick hides are shown, while the scene-list and edit-mode buttons
     * are hidden, so the two handlers flip between opposite button sets.
     */
    public int onDevListImageButtonEditModeClick() {
        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        if (devListFragment.devicesListDataAdapter == null) {
            return 1;
        }
        if (devListFragment.fDevListListViewDevList == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonAccept == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonUp == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonDown == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonGroup == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonDelete == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonEditMode == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonNewDevice == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonNewScene == null) {
            return 1;
        }
        if (devListFragment.fDevListImageButtonScenesList == null) {
            return 1;
        }
        devListFragment.devicesListDataAdapter.switchToEditMode();
        devListFragment.fDevListListViewDevList.invalidateViews();

        devListFragment.fDevListLayoutImageButtonGroup.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonDelete.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonAccept.setVisibility(View.VISIBLE);
        devListFragment.fDevListImageButtonUp.setVisibility(View.VISIBLE);
        devListFragment.fDevListImageButtonDown.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonNewScene.setVisibility(View.VISIBLE);
        devListFragment.fDevListLayoutImageButtonScenesList.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonEditMode.setVisibility(View.GONE);
        devListFragment.fDevListLayoutImageButtonNewDevice.setVisibility(View.VISIBLE);
        return 0;
    }

    /**
     * Replaces the device list with the type chooser panel; onBackPressed and
     * onDevListListViewNewDeviceTypeItemClick swap them back.
     */
    public int onDevListImageButtonNewDeviceClick() {
        if (devListFragment == null) {
            return 1;
        }
        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        devListFragment.fDevListNewDeviceLayout.setVisibility(View.VISIBLE);
        devListFragment.fDevListDevListLayout.setVisibility(View.GONE);
        return 0;
    }

    /**
     * Handles a pick in the type chooser: closes the panel, creates a device of the chosen kind,
     * selects the last device in the list and opens its settings screen.
     */
    public int onDevListListViewNewDeviceTypeItemClick(View view, int position, long id) {
        CDevice device;

        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        devListFragment.fDevListNewDeviceLayout.setVisibility(View.GONE);
        devListFragment.fDevListDevListLayout.setVisibility(View.VISIBLE);

        if (devicesManager != null) {
            // Chooser rows 0 to 4 map to a device type and the two numeric arguments passed to
            // createNewDevice; rows 0 and 1 both make an ILLUMIWIFILED device, differing only in
            // those arguments (3, 0 versus 4, 1). Any other position creates nothing.
            switch (position) {
                case 0:
                    devicesManager.createNewDevice(CDevice.EDevType.ILLUMIWIFILED, 3, 0);
                    break;
                case 1:
                    devicesManager.createNewDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1);
                    break;
                case 2:
                    devicesManager.createNewDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1);
                    break;
                case 3:
                    devicesManager.createNewDevice(CDevice.EDevType.WIFIGATE, 4, 1);
                    break;
                case 4:
                    devicesManager.createNewDevice(CDevice.EDevType.WIFITHERMO, 1, 0);
                    break;
            }

            if (devListFragment == null) {
                return 1;
            }
            if (devListFragment.devicesListDataAdapter == null) {
                return 1;
            }
            devListFragment.devicesListDataAdapter.notifyDataSetChanged();
            devListFragment.fDevListListViewDevList.smoothScrollToPosition(devListFragment.devicesListDataAdapter.getCount() - 1); //scroll to last device

            // The last device in the list becomes active and decides the screen opened below; a
            // WIFILED_GROUP has no case there and the list stays shown.
            int activeDevicePosition = devicesManager.devicesList.size() - 1;
            devicesManager.setActiveDevice(activeDevicePosition);

            device = devicesManager.devicesList.get(activeDevicePosition);
            if (device != null) {
                switch (device.type) {
                    case ILLUMIWIFILED:
                        setCurrentFragment(EFragment.devSettingsFragment);
                        break;
                    case WIFITHERMO:
                        setCurrentFragment(EFragment.devSettingsFragment);
                        break;
                    case WIFIGATE:
                        setCurrentFragment(EFragment.gateDevSettingsFragment);
                        break;
                    case ILLUMIWIFI4O:
                        setCurrentFragment(EFragment.d4oDevSettingsFragment);
                        break;
                }
            }
        }
        return 0;
    }

    public int onDevListImageButtonScenesListClick() {
        setCurrentFragment(EFragment.lightScenesFragment);
        return 0;
    }

    /**
     * Creates a light scene from the checked LED devices, at least one and no other type. It then
     * leaves edit mode and, if the manager returned a scene, selects the last scene in the list
     * and opens its settings screen; demo mode blocks it with a toast.
     */
    public int onDevListImageButtonNewSceneClick() {
        Vector<Integer> devicesIndexList = new Vector<Integer>();
        CDevice device;
        int elementIndex;
        CLightScene newScene;

        if (currentFragment != EFragment.devListFragment) {
            return 1;
        }
        if (devListFragment == null) {
            return 1;
        }
        if (devListFragment.devicesListDataAdapter == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
            return 1;
        }

        elementIndex = 0;
        while (elementIndex < devListFragment.devicesListDataAdapter.devicesList.size()) {
            device = devListFragment.devicesListDataAdapter.devicesList.get(elementIndex);
            if (device.isChecked) {
                if (device.type == CDevice.EDevType.ILLUMIWIFILED) {
                    devicesIndexList.add(elementIndex);
                } else {
                    Toast.makeText(appContext, "W celu utworzenia sceny zaznacz tylko sterowniki illumiWiFi LED.", Toast.LENGTH_LONG).show();
                    return 1;
                }
            }
            elementIndex++;
        }

        if (devicesIndexList.size() < 1) {
            Toast.makeText(appContext, "W celu utworzenia sceny zaznacz co najmniej jeden sterownik illumiWiFi LED.", Toast.LENGTH_LONG).show();
            return 1;
        }

        newScene = devicesManager.createLightScene(devicesIndexList);

        // Edit mode is left even when the manager returns no scene.
        onDevListImageButtonAcceptClick();
        if (newScene != null) {
            int activeLightScenePosition = devicesManager.lightScenesList.size() - 1;
            devicesManager.setActiveLightScene(activeLightScenePosition);
            setCurrentFragment(EFragment.lightSceneSettingsFragment);
        }
        return 0;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Device Details
////////////////////////////////////////////////////////////////////////////////////////////////////

    public int onDevDetailsUpdateViewsFromDevice() {
        // Pushes the active device into the details screen: name, all eight seekbars, the color
        // preview, the favorites grid and which of the HSB and RGB layouts is visible. The send
        // flags are cleared before the bars move, so progress changes caused here only recompute
        // the color instead of sending it.
        CDevice activeDevice;
        float[] hsbColorValues = new float[3];

        if (devicesManager == null) {
            return 1;
        }
        if (currentFragment != EFragment.devDetailsFragment) {
            return 1;
        }
        if (devDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        devDetailsFragment.fDevDetailsTextViewLedDeviceName.setText(activeDevice.name);

        // colorToHSV reads only the red, green and blue bytes; should it throw, the bars fall back
        // to all zeros.
        try {
            Color.colorToHSV(0xff000000 | activeDevice.currentColor, hsbColorValues);
        } catch (Exception ex) {
            hsbColorValues[0] = 0.0f;
            hsbColorValues[1] = 0.0f;
            hsbColorValues[2] = 0.0f;
        }

        int colorValue = activeDevice.currentColor;

        devDetailsHChangeSendColor = false;
        devDetailsSChangeSendColor = false;
        devDetailsBChangeSendColor = false;
        devDetailsWhiteHSBChangeSendColor = false;
        devDetailsRedChangeSendColor = false;
        devDetailsGreenChangeSendColor = false;
        devDetailsBlueChangeSendColor = false;
        devDetailsWhiteRGBChangeSendColor = false;
        // Hue goes to its bar in whole degrees, truncated; saturation and brightness, 0 to 1, are
        // scaled to 0..255. A pure green 0x0000FF00 gives hue 120, saturation 255 and brightness
        // 255.
        devDetailsFragment.fDevDetailsSeekBarH.setProgress((int) hsbColorValues[0]);
        devDetailsFragment.fDevDetailsSeekBarS.setProgress((int) (hsbColorValues[1] * 255.0f));
        devDetailsFragment.fDevDetailsSeekBarB.setProgress((int) (hsbColorValues[2] * 255.0f));
        // The top byte carries the white channel. The right shift sign-extends when it is 128 or
        // more and & 0xff undoes that: 0xC800FF00 >> 24 is 0xFFFFFFC8, masked to 200. Both white
        // bars get the same value.
        devDetailsFragment.fDevDetailsSeekBarHSBW.setProgress((colorValue >> 24) & 0xff);
        devDetailsFragment.fDevDetailsSeekBarRed.setProgress(Color.red(colorValue));
        devDetailsFragment.fDevDetailsSeekBarGreen.setProgress(Color.green(colorValue));
        devDetailsFragment.fDevDetailsSeekBarBlue.setProgress(Color.blue(colorValue));
        devDetailsFragment.fDevDetailsSeekBarRGBW.setProgress((colorValue >> 24) & 0xff);

        // A device that is off shows a black preview whatever its stored color.
        if (activeDevice.lightOn == true) {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }

        // Assigning the array gives the grid the device's own favColors array, not a copy, so a
        // long press that stores into the grid's array changes the device's favorites too.
        devDetailsFragment.colorBoxGridDataAdapter.favColors = activeDevice.favColors;
        devDetailsFragment.colorBoxGridDataAdapter.numChannels = activeDevice.numChannels;

        // The layout choice lives on the device. Either layout shows its white bar only for a
        // four-channel device, and any value other than the RGB layout is shown as the HSB layout.
        switch (activeDevice.currentLayout) {
            case ddledDevHSVLayout:
                devDetailsFragment.fDevDetailsLedDevHSVLayout.setVisibility(View.VISIBLE);
                devDetailsFragment.fDevDetailsLedDevRGBLayout.setVisibility(View.GONE);
                if (activeDevice.numChannels == 4) {
                    devDetailsFragment.fDevDetailsTextViewHSBW.setVisibility(View.VISIBLE);
                    devDetailsFragment.fDevDetailsSeekBarHSBW.setVisibility(View.VISIBLE);
                } else {
                    devDetailsFragment.fDevDetailsTextViewHSBW.setVisibility(View.GONE);
                    devDetailsFragment.fDevDetailsSeekBarHSBW.setVisibility(View.GONE);
                }
                break;
            case ddledDevRGBLayout:
                devDetailsFragment.fDevDetailsLedDevHSVLayout.setVisibility(View.GONE);
                devDetailsFragment.fDevDetailsLedDevRGBLayout.setVisibility(View.VISIBLE);
                if (activeDevice.numChannels == 4) {
                    devDetailsFragment.fDevDetailsTextViewRGBW.setVisibility(View.VISIBLE);
                    devDetailsFragment.fDevDetailsSeekBarRGBW.setVisibility(View.VISIBLE);
                } else {
                    devDetailsFragment.fDevDetailsTextViewRGBW.setVisibility(View.GONE);
                    devDetailsFragment.fDevDetailsSeekBarRGBW.setVisibility(View.GONE);
                }
                break;
            default:
                devDetailsFragment.fDevDetailsLedDevHSVLayout.setVisibility(View.VISIBLE);
                devDetailsFragment.fDevDetailsLedDevRGBLayout.setVisibility(View.GONE);
                if (activeDevice.numChannels == 4) {
                    devDetailsFragment.fDevDetailsTextViewHSBW.setVisibility(View.VISIBLE);
                    devDetailsFragment.fDevDetailsSeekBarHSBW.setVisibility(View.VISIBLE);
                } else {
                    devDetailsFragment.fDevDetailsTextViewHSBW.setVisibility(View.GONE);
                    devDetailsFragment.fDevDetailsSeekBarHSBW.setVisibility(View.GONE);
                }
                break;
        }

        return 0;
    }

    /**
     * Rebuilds currentColor from the HSB bars and the HSB white bar, refreshes the preview and,
     * when sendColor is true, sends it. Hue is read as degrees, saturation and brightness from
     * 0..255 scaled to 0..1. Returns 1 if no device is active, another screen is current or the
     * fragment is null.
     */
    public int onDevDetailsHSBChange(boolean sendColor) {
        float[] hsbColorValues = new float[3];
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.devDetailsFragment) {
            return 1;
        }
        if (devDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        hsbColorValues[0] = devDetailsFragment.fDevDetailsSeekBarH.getProgress();
        hsbColorValues[1] = devDetailsFragment.fDevDetailsSeekBarS.getProgress() / 255.0f;
        hsbColorValues[2] = devDetailsFragment.fDevDetailsSeekBarB.getProgress() / 255.0f;

        // The alpha byte from HSVToColor is cleared and the white bar fills the top byte instead.
        // Hue 120 with saturation and brightness 255 gives 0xFF00FF00, masked to 0x0000FF00; a
        // white value of 200 then makes 0xC800FF00.
        activeDevice.currentColor = Color.HSVToColor(hsbColorValues) & 0xffffff;
        activeDevice.currentColor |= (devDetailsFragment.fDevDetailsSeekBarHSBW.getProgress() << 24);

        if (activeDevice.lightOn == true) {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }
        if (sendColor) {
            devicesManager.sendColor(devicesManager.activeDevicePosition);
        }
        return 0;
    }

    /**
     * RGB counterpart of onDevDetailsHSBChange: the alpha of 255 from Color.argb is masked away
     * and the RGB white bar fills the top byte, so red 255, green 128, blue 0 and white 64 give
     * 0x40FF8000.
     */
    public int onDevDetailsRGBChange(boolean sendColor) {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.devDetailsFragment) {
            return 1;
        }
        if (devDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        activeDevice.currentColor = Color.argb(255,
                devDetailsFragment.fDevDetailsSeekBarRed.getProgress(),
                devDetailsFragment.fDevDetailsSeekBarGreen.getProgress(),
                devDetailsFragment.fDevDetailsSeekBarBlue.getProgress()
        ) & 0xffffff;

        activeDevice.currentColor |= (devDetailsFragment.fDevDetailsSeekBarRGBW.getProgress() << 24);

        if (activeDevice.lightOn == true) {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }

        if (sendColor) {
            devicesManager.sendColor(devicesManager.activeDevicePosition);
        }
        return 0;
    }

    /**
     * Each progress handler passes its own flag and then re-arms it, so a flag cleared by a view
     * update suppresses sending for exactly one progress change of that bar. The progress argument
     * is not read; the change method reads every bar itself.
     */
    public int onDevDetailsSeekBarHProgressChange(int progress) {
        onDevDetailsHSBChange(devDetailsHChangeSendColor);
        devDetailsHChangeSendColor = true;
        return 0;
    }

    public int onDevDetailsSeekBarBProgressChange(int progress) {
        onDevDetailsHSBChange(devDetailsBChangeSendColor);
        devDetailsBChangeSendColor = true;
        return 0;
    }

    public int onDevDetailsSeekBarSProgressChange(int progress) {
        onDevDetailsHSBChange(devDetailsSChangeSendColor);
        devDetailsSChangeSendColor = true;
        return 0;
    }

    public int onDevDetailsSeekBarHSBWProgressChange(int progress) {
        onDevDetailsHSBChange(devDetailsWhiteHSBChangeSendColor);
        devDetailsWhiteHSBChangeSendColor = true;
        return 0;
    }

    /**
     * The RGB bars follow the same one-shot rule and feed onDevDetailsRGBChange.
     */
    public int onDevDetailsSeekBarRedProgressChange(int progress) {
        onDevDetailsRGBChange(devDetailsRedChangeSendColor);
        devDetailsRedChangeSendColor = true;
        return 0;
    }

    public int onDevDetailsSeekBarGreenProgressChange(int progress) {
        onDevDetailsRGBChange(devDetailsGreenChangeSendColor);
        devDetailsGreenChangeSendColor = true;
        return 0;
    }

    public int onDevDetailsSeekBarBlueProgressChange(int progress) {
        onDevDetailsRGBChange(devDetailsBlueChangeSendColor);
        devDetailsBlueChangeSendColor = true;
        return 0;
    }

    public int onDevDetailsSeekBarRGBWProgressChange(int progress) {
        onDevDetailsRGBChange(devDetailsWhiteRGBChangeSendColor);
        devDetailsWhiteRGBChangeSendColor = true;
        return 0;
    }

    /**
     * Shared release handler for all eight bars: after checking that a device is selected and
     * present in the list, it returns the result of sendColorSure for that device.
     */
    int onDevDetailsSeekBarsStopTrackingTouch() {
        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition < 0) {
            return 1;
        }
        if (devicesManager.devicesList == null) {
            return 1;
        }
        if (devicesManager.devicesList.get(devicesManager.activeDevicePosition) == null) {
            return 1;
        }
        return devicesManager.sendColorSure(devicesManager.activeDevicePosition);
    }

    public int onDevDetailsSeekBarHStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    public int onDevDetailsSeekBarBStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    public int onDevDetailsSeekBarSStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    public int onDevDetailsSeekBarHSBWStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    public int onDevDetailsSeekBarRedStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    public int onDevDetailsSeekBarGreenStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    public int onDevDetailsSeekBarBlueStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    public int onDevDetailsSeekBarRGBWStopTrackingTouch() {
        return onDevDetailsSeekBarsStopTrackingTouch();
    }

    /**
     * Tapping the preview toggles the light and sends a fade to the resulting state; the preview
     * turns black when the device is now off.
     */
    public int onDevDetailsImageViewPickedColorClick() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.devDetailsFragment) {
            return 1;
        }
        if (devDetailsFragment == null) {
            return 1;
        }

        devicesManager.toggleLightOn(devicesManager.activeDevicePosition);
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        if (activeDevice.lightOn == true) {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }
        devDetailsFragment.fDevDetailsImageViewPickedColor.invalidate();
        devicesManager.sendFadeToColor(devicesManager.activeDevicePosition);
        return 0;

    }

    /**
     * Applies a favorite color: stores it as currentColor, forces the light on and moves all eight
     * bars to match. The flags are cleared before the setProgress calls so those changes are not
     * each sent, and a single fade is sent at the end instead; position indexes the grid's
     * favColors array.
     */
    public int onDevDetailsGridViewColorBoxItemClick(View view, int position) {
        CDevice activeDevice;
        float[] hsbColorValues = new float[3];

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.devDetailsFragment) {
            return 1;
        }
        if (devDetailsFragment == null) {
            return 1;
        }
        if (devDetailsFragment.colorBoxGridDataAdapter == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.currentColor = devDetailsFragment.colorBoxGridDataAdapter.favColors[position];
        // The light is forced on so the preview and the fade both show the chosen color.
        activeDevice.lightOn = true;
        devDetailsFragment.fDevDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        devDetailsFragment.fDevDetailsImageViewPickedColor.invalidate();

        devDetailsHChangeSendColor = false;
        devDetailsSChangeSendColor = false;
        devDetailsBChangeSendColor = false;
        devDetailsWhiteHSBChangeSendColor = false;
        devDetailsRedChangeSendColor = false;
        devDetailsGreenChangeSendColor = false;
        devDetailsBlueChangeSendColor = false;
        devDetailsWhiteRGBChangeSendColor = false;
        try {
            Color.colorToHSV(activeDevice.currentColor, hsbColorValues);
        } catch (Exception ex) {
            hsbColorValues[0] = 0.0f;
            hsbColorValues[1] = 0.0f;
            hsbColorValues[2] = 0.0f;
        }

        int colorValue = activeDevice.currentColor;

        devDetailsFragment.fDevDetailsSeekBarH.setProgress((int) hsbColorValues[0]);
        devDetailsFragment.fDevDetailsSeekBarS.setProgress((int) (hsbColorValues[1] * 255.0f));
        devDetailsFragment.fDevDetailsSeekBarB.setProgress((int) (hsbColorValues[2] * 255.0f));
        devDetailsFragment.fDevDetailsSeekBarHSBW.setProgress((colorValue >> 24) & 0xff);
        devDetailsFragment.fDevDetailsSeekBarRed.setProgress(Color.red(colorValue));
        devDetailsFragment.fDevDetailsSeekBarGreen.setProgress(Color.green(colorValue));
        devDetailsFragment.fDevDetailsSeekBarBlue.setProgress(Color.blue(colorValue));
        devDetailsFragment.fDevDetailsSeekBarRGBW.setProgress((colorValue >> 24) & 0xff);
        devicesManager.sendFadeToColor(devicesManager.activeDevicePosition);

        return 0;
    }

    /**
     * Long-pressing a favorite box overwrites it with the current color; since the grid holds the
     * device's own favColors array, the device's favorites change too. Returns false when it
     * cannot act, which a long-click listener reads as not consumed.
     */
    public boolean onDevDetailsGridViewColorBoxItemLongClick(View view, int position) {
        CDevice activeDevice;

        if (devicesManager == null) {
            return false;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return false;
        }
        if (currentFragment != EFragment.devDetailsFragment) {
            return false;
        }
        if (devDetailsFragment == null) {
            return false;
        }
        if (devDetailsFragment.colorBoxGridDataAdapter == null) {
            return false;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return false;
        }
        devDetailsFragment.colorBoxGridDataAdapter.favColors[position] = activeDevice.currentColor;
        devDetailsFragment.colorBoxGridDataAdapter.notifyDataSetChanged();
        devDetailsFragment.fDevDetailsGridViewColorBox.invalidateViews();

        return true;
    }

    /**
     * Hands the active device's position to updateDeviceDataBase when the screen goes away and
     * returns its result; 1 when no device is selected.
     */
    public int onDevDetailsDetach() {
        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        return devicesManager.updateDeviceDataBase(devicesManager.activeDevicePosition);
    }

    /**
     * Same as the menu's edit action, so device settings open only when a device is selected.
     */
    public int onDevDetailsImageButtonDevSettingsClick() {
        menuActionEdit();
        return 0;
    }

    /**
     * Stores the HSB layout choice on the device and redraws the screen from it, so the choice
     * stays with that device when the screen is reopened.
     */
    public int onDevDetailsImageButtonHSBClick() {
        CDevice activeDevice;

        if (currentFragment != EFragment.devDetailsFragment) {
            return 1;
        }
        if (devDetailsFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.currentLayout = CDevice.EDevDetailsLayout.ddledDevHSVLayout;
        onDevDetailsUpdateViewsFromDevice();

        return 0;
    }

    public int onDevDetailsImageButtonRGBClick() {
        CDevice activeDevice;

        if (currentFragment != EFragment.devDetailsFragment) {
            return 1;
        }
        if (devDetailsFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.currentLayout = CDevice.EDevDetailsLayout.ddledDevRGBLayout;
        onDevDetailsUpdateViewsFromDevice();

        return 0;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Device Settings
////////////////////////////////////////////////////////////////////////////////////////////////////

    public int onDevSettingsUpdateViewsFromDevice() {
        // Fills the settings screen from the active device. The fade time and default color
        // controls are shown and filled only for ILLUMIWIFILED devices; for other types, such as
        // WIFITHERMO, they are hidden.
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.devSettingsFragment) {
            return 1;
        }
        if (devSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        devSettingsFragment.fDevSettingsEditTextDevName.setText(activeDevice.name);
        devSettingsFragment.fDevSettingsEditTextDevAddress.setText(activeDevice.ip);
        devSettingsFragment.fDevSettingsEditTextDevPort.setText(Integer.toString(activeDevice.port));
        if (activeDevice.type == CDevice.EDevType.ILLUMIWIFILED) {
            devSettingsFragment.fDevSettingsTextViewFadeTime.setVisibility(View.VISIBLE);
            devSettingsFragment.fDevSettingsTextViewDefaultColor.setVisibility(View.VISIBLE);
            devSettingsFragment.fDevSettingsImageViewDefaultColor.setVisibility(View.VISIBLE);
            devSettingsFragment.fDevSettingsSeekBarFadeTime.setVisibility(View.VISIBLE);
            devSettingsFragment.fDevSettingsButtonSetDefaultColor.setVisibility(View.VISIBLE);

            //update fragment elements
            devSettingsFragment.fDevSettingsImageViewDefaultColor.setBackgroundColor(activeDevice.startColor);
            devSettingsFragment.fDevSettingsSeekBarFadeTime.setProgress(activeDevice.fadeTimeout);
        } else {
            devSettingsFragment.fDevSettingsTextViewFadeTime.setVisibility(View.GONE);
            devSettingsFragment.fDevSettingsTextViewDefaultColor.setVisibility(View.GONE);
            devSettingsFragment.fDevSettingsImageViewDefaultColor.setVisibility(View.GONE);
            devSettingsFragment.fDevSettingsSeekBarFadeTime.setVisibility(View.GONE);
            devSettingsFragment.fDevSettingsButtonSetDefaultColor.setVisibility(View.GONE);
        }
        return 0;
    }


    /**
     * Makes the current color the device's default: startColor takes currentColor, the swatch
     * shows it and sendDefaultColor passes it to the device.
     */
    public int onDevSettingsButtonSetDefaultColorClick() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.devSettingsFragment) {
            return 1;
        }
        if (devSettingsFragment == null) {
            return 1;
        }

        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        activeDevice.startColor = activeDevice.currentColor;

        devSettingsFragment.fDevSettingsImageViewDefaultColor.setBackgroundColor(activeDevice.startColor);
        devicesManager.sendDefaultColor(devicesManager.activeDevicePosition);

        return 0;
    }

    /**
     * Saves nothing itself; back navigation leaves the screen, and the edited fields are copied to
     * the device in onDevSettingsDetach.
     */
    public int onDevSettingsImageButtonOkClick() {
        onBackPressed();
        return 0;
    }

    /**
     * Copies the settings screen back into the active device and writes it to the database. The
     * fade time is copied before the demo check, so it changes in demo mode too; name, address and
     * port are left alone there and the method returns 0 without the database call.
     */
    public int onDevSettingsDetach() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (devSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.fadeTimeout = devSettingsFragment.fDevSettingsSeekBarFadeTime.getProgress();

        if (devicesManager.getDemoModeStatus() == true) {
            //cannot update these settings in demo mode
            Toast.makeText(appContext, R.string.settings_locked, Toast.LENGTH_LONG).show();
            return 0;
        }

        activeDevice.name = devSettingsFragment.fDevSettingsEditTextDevName.getText().toString();
        activeDevice.ip = devSettingsFragment.fDevSettingsEditTextDevAddress.getText().toString();
        try {
            // Integer.decode accepts decimal, 0x hex and leading-zero octal, so 0x1519 becomes
            // 5401 and 010 becomes 8; empty or other text falls back to port 5401.
            activeDevice.port = Integer.decode(devSettingsFragment.fDevSettingsEditTextDevPort.getText().toString());
        } catch (Exception ex) {
            activeDevice.port = 5401;
        }

        return devicesManager.updateDeviceDataBase(devicesManager.activeDevicePosition);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Led Group Details
////////////////////////////////////////////////////////////////////////////////////////////////////

    public int onLedGroupDetailsUpdateViewsFromDevice() {
        // Group version of onDevDetailsUpdateViewsFromDevice: it writes into the group screen's
        // views and clears the group send flags before moving the bars.
        CDevice activeDevice;
        float[] hsbColorValues = new float[3];

        if (devicesManager == null) {
            return 1;
        }
        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return 1;
        }
        if (ledGroupDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        ledGroupDetailsFragment.fLedGroupDetailsTextViewLedDeviceName.setText(activeDevice.name);

        try {
            Color.colorToHSV(activeDevice.currentColor, hsbColorValues);
        } catch (Exception ex) {
            hsbColorValues[0] = 0.0f;
            hsbColorValues[1] = 0.0f;
            hsbColorValues[2] = 0.0f;
        }

        int colorValue = activeDevice.currentColor;

        ledGroupDetailsHChangeSendColor = false;
        ledGroupDetailsSChangeSendColor = false;
        ledGroupDetailsBChangeSendColor = false;
        ledGroupDetailsWhiteHSBChangeSendColor = false;
        ledGroupDetailsRedChangeSendColor = false;
        ledGroupDetailsGreenChangeSendColor = false;
        ledGroupDetailsBlueChangeSendColor = false;
        ledGroupDetailsWhiteRGBChangeSendColor = false;
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarH.setProgress((int) hsbColorValues[0]);
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarS.setProgress((int) (hsbColorValues[1] * 255.0f));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarB.setProgress((int) (hsbColorValues[2] * 255.0f));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarHSBW.setProgress((colorValue >> 24) & 0xff);
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarRed.setProgress(Color.red(colorValue));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarGreen.setProgress(Color.green(colorValue));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarBlue.setProgress(Color.blue(colorValue));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarRGBW.setProgress((colorValue >> 24) & 0xff);

        if (activeDevice.lightOn == true) {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }

        ledGroupDetailsFragment.colorBoxGridDataAdapter.favColors = activeDevice.favColors;
        ledGroupDetailsFragment.colorBoxGridDataAdapter.numChannels = activeDevice.numChannels;

        switch (activeDevice.currentLayout) {
            case ddledDevHSVLayout:
                ledGroupDetailsFragment.fLedGroupDetailsLedDevHSVLayout.setVisibility(View.VISIBLE);
                ledGroupDetailsFragment.fLedGroupDetailsLedDevRGBLayout.setVisibility(View.GONE);
                if (activeDevice.numChannels == 4) {
                    ledGroupDetailsFragment.fLedGroupDetailsTextViewHSBW.setVisibility(View.VISIBLE);
                    ledGroupDetailsFragment.fLedGroupDetailsSeekBarHSBW.setVisibility(View.VISIBLE);
                } else {
                    ledGroupDetailsFragment.fLedGroupDetailsTextViewHSBW.setVisibility(View.GONE);
                    ledGroupDetailsFragment.fLedGroupDetailsSeekBarHSBW.setVisibility(View.GONE);
                }
                break;
            case ddledDevRGBLayout:
                ledGroupDetailsFragment.fLedGroupDetailsLedDevHSVLayout.setVisibility(View.GONE);
                ledGroupDetailsFragment.fLedGroupDetailsLedDevRGBLayout.setVisibility(View.VISIBLE);
                if (activeDevice.numChannels == 4) {
                    ledGroupDetailsFragment.fLedGroupDetailsTextViewRGBW.setVisibility(View.VISIBLE);
                    ledGroupDetailsFragment.fLedGroupDetailsSeekBarRGBW.setVisibility(View.VISIBLE);
                } else {
                    ledGroupDetailsFragment.fLedGroupDetailsTextViewRGBW.setVisibility(View.GONE);
                    ledGroupDetailsFragment.fLedGroupDetailsSeekBarRGBW.setVisibility(View.GONE);
                }
                break;
            default:
                ledGroupDetailsFragment.fLedGroupDetailsLedDevHSVLayout.setVisibility(View.VISIBLE);
                ledGroupDetailsFragment.fLedGroupDetailsLedDevRGBLayout.setVisibility(View.GONE);
                if (activeDevice.numChannels == 4) {
                    ledGroupDetailsFragment.fLedGroupDetailsTextViewHSBW.setVisibility(View.VISIBLE);
                    ledGroupDetailsFragment.fLedGroupDetailsSeekBarHSBW.setVisibility(View.VISIBLE);
                } else {
                    ledGroupDetailsFragment.fLedGroupDetailsTextViewHSBW.setVisibility(View.GONE);
                    ledGroupDetailsFragment.fLedGroupDetailsSeekBarHSBW.setVisibility(View.GONE);
                }
                break;
        }

        return 0;
    }

    /**
     * Same color build as onDevDetailsHSBChange but from the group screen's bars; the result goes
     * to the group device through the same sendColor call.
     */
    public int onLedGroupDetailsHSBChange(boolean sendColor) {
        float[] hsbColorValues = new float[3];
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return 1;
        }
        if (ledGroupDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        hsbColorValues[0] = ledGroupDetailsFragment.fLedGroupDetailsSeekBarH.getProgress();
        hsbColorValues[1] = ledGroupDetailsFragment.fLedGroupDetailsSeekBarS.getProgress() / 255.0f;
        hsbColorValues[2] = ledGroupDetailsFragment.fLedGroupDetailsSeekBarB.getProgress() / 255.0f;

        activeDevice.currentColor = Color.HSVToColor(hsbColorValues) & 0xffffff;
        activeDevice.currentColor |= (ledGroupDetailsFragment.fLedGroupDetailsSeekBarHSBW.getProgress() << 24);

        if (activeDevice.lightOn == true) {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }
        if (sendColor) {
            devicesManager.sendColor(devicesManager.activeDevicePosition);
        }
        return 0;
    }

    /**
     * RGB counterpart for the group screen, with the same packing: white in the top byte, then
     * red, green and blue.
     */
    public int onLedGroupDetailsRGBChange(boolean sendColor) {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return 1;
        }
        if (ledGroupDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        activeDevice.currentColor = Color.argb(255,
                ledGroupDetailsFragment.fLedGroupDetailsSeekBarRed.getProgress(),
                ledGroupDetailsFragment.fLedGroupDetailsSeekBarGreen.getProgress(),
                ledGroupDetailsFragment.fLedGroupDetailsSeekBarBlue.getProgress()
        ) & 0xffffff;

        activeDevice.currentColor |= (ledGroupDetailsFragment.fLedGroupDetailsSeekBarRGBW.getProgress() << 24);

        if (activeDevice.lightOn == true) {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }
        if (sendColor) {
            devicesManager.sendColor(devicesManager.activeDevicePosition);
        }
        return 0;
    }

    /**
     * One-shot send flags as on the device details screen, feeding onLedGroupDetailsHSBChange.
     */
    public int onLedGroupDetailsSeekBarHProgressChange(int progress) {
        onLedGroupDetailsHSBChange(ledGroupDetailsHChangeSendColor);
        ledGroupDetailsHChangeSendColor = true;
        return 0;
    }

    public int onLedGroupDetailsSeekBarBProgressChange(int progress) {
        onLedGroupDetailsHSBChange(ledGroupDetailsBChangeSendColor);
        ledGroupDetailsBChangeSendColor = true;
        return 0;
    }

    public int onLedGroupDetailsSeekBarSProgressChange(int progress) {
        onLedGroupDetailsHSBChange(ledGroupDetailsSChangeSendColor);
        ledGroupDetailsSChangeSendColor = true;
        return 0;
    }

    public int onLedGroupDetailsSeekBarHSBWProgressChange(int progress) {
        onLedGroupDetailsHSBChange(ledGroupDetailsWhiteHSBChangeSendColor);
        ledGroupDetailsWhiteHSBChangeSendColor = true;
        return 0;
    }

    /**
     * Toggles the group on or off and sends the fade, mirroring the preview tap on the device
     * details screen.
     */
    public int onLedGroupDetailsImageViewPickedColorClick() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return 1;
        }
        if (ledGroupDetailsFragment == null) {
            return 1;
        }

        devicesManager.toggleLightOn(devicesManager.activeDevicePosition);
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        if (activeDevice.lightOn == true) {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        } else {
            ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(Color.BLACK);
        }
        ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.invalidate();
        devicesManager.sendFadeToColor(devicesManager.activeDevicePosition);
        return 0;
    }

    /**
     * Applies a favorite to the group with the same steps as on the device screen: flags cleared,
     * bars moved without sending, one fade sent at the end.
     */
    public int onLedGroupDetailsGridViewColorBoxItemClick(View view, int position) {
        CDevice activeDevice;
        float[] hsbColorValues = new float[3];

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return 1;
        }
        if (ledGroupDetailsFragment == null) {
            return 1;
        }
        if (ledGroupDetailsFragment.colorBoxGridDataAdapter == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.currentColor = ledGroupDetailsFragment.colorBoxGridDataAdapter.favColors[position];
        activeDevice.lightOn = true;
        ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.setBackgroundColor(activeDevice.getAndroidColor());
        ledGroupDetailsFragment.fLedGroupDetailsImageViewPickedColor.invalidate();

        ledGroupDetailsHChangeSendColor = false;
        ledGroupDetailsSChangeSendColor = false;
        ledGroupDetailsBChangeSendColor = false;
        ledGroupDetailsWhiteHSBChangeSendColor = false;
        ledGroupDetailsRedChangeSendColor = false;
        ledGroupDetailsGreenChangeSendColor = false;
        ledGroupDetailsBlueChangeSendColor = false;
        ledGroupDetailsWhiteRGBChangeSendColor = false;

        try {
            Color.colorToHSV(activeDevice.currentColor, hsbColorValues);
        } catch (Exception ex) {
            hsbColorValues[0] = 0.0f;
            hsbColorValues[1] = 0.0f;
            hsbColorValues[2] = 0.0f;
        }

        int colorValue = activeDevice.currentColor;

        ledGroupDetailsFragment.fLedGroupDetailsSeekBarH.setProgress((int) hsbColorValues[0]);
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarS.setProgress((int) (hsbColorValues[1] * 255.0f));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarB.setProgress((int) (hsbColorValues[2] * 255.0f));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarHSBW.setProgress((colorValue >> 24) & 0xff);
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarRed.setProgress(Color.red(colorValue));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarGreen.setProgress(Color.green(colorValue));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarBlue.setProgress(Color.blue(colorValue));
        ledGroupDetailsFragment.fLedGroupDetailsSeekBarRGBW.setProgress((colorValue >> 24) & 0xff);
        devicesManager.sendFadeToColor(devicesManager.activeDevicePosition);

        return 0;
    }

    /**
     * Stores the group's current color into the pressed favorite box; the grid shares the group
     * device's favColors array.
     */
    public boolean onLedGroupDetailsGridViewColorBoxItemLongClick(View view, int position) {
        CDevice activeDevice;

        if (devicesManager == null) {
            return false;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return false;
        }
        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return false;
        }
        if (ledGroupDetailsFragment == null) {
            return false;
        }
        if (ledGroupDetailsFragment.colorBoxGridDataAdapter == null) {
            return false;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return false;
        }
        ledGroupDetailsFragment.colorBoxGridDataAdapter.favColors[position] = activeDevice.currentColor;
        ledGroupDetailsFragment.colorBoxGridDataAdapter.notifyDataSetChanged();
        ledGroupDetailsFragment.fLedGroupDetailsGridViewColorBox.invalidateViews();

        return true;
    }

    /**
     * Hands the group device to updateDeviceDataBase when the screen goes away; 1 when none is
     * selected.
     */
    public int onLedGroupDetailsDetach() {
        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        return devicesManager.updateDeviceDataBase(devicesManager.activeDevicePosition);
    }

    public int onLedGroupDetailsImageButtonDevSettingsClick() {
        menuActionEdit();
        return 0;
    }

    /**
     * Stores the HSB layout on the group device and redraws the group screen from it.
     */
    public int onLedGroupDetailsImageButtonHSBClick() {
        CDevice activeDevice;

        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return 1;
        }
        if (ledGroupDetailsFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.currentLayout = CDevice.EDevDetailsLayout.ddledDevHSVLayout;
        onLedGroupDetailsUpdateViewsFromDevice();

        return 0;
    }

    public int onLedGroupDetailsImageButtonRGBClick() {
        CDevice activeDevice;

        if (currentFragment != EFragment.ledGroupDetailsFragment) {
            return 1;
        }
        if (ledGroupDetailsFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.currentLayout = CDevice.EDevDetailsLayout.ddledDevRGBLayout;
        onLedGroupDetailsUpdateViewsFromDevice();

        return 0;
    }

    /**
     * RGB bars of the group screen, with the same one-shot flag rule.
     */
    public int onLedGroupDetailsSeekBarRedProgressChange(int progress) {
        onLedGroupDetailsRGBChange(ledGroupDetailsRedChangeSendColor);
        ledGroupDetailsRedChangeSendColor = true;
        return 0;
    }

    public int onLedGroupDetailsSeekBarGreenProgressChange(int progress) {
        onLedGroupDetailsRGBChange(ledGroupDetailsGreenChangeSendColor);
        ledGroupDetailsGreenChangeSendColor = true;
        return 0;
    }

    public int onLedGroupDetailsSeekBarBlueProgressChange(int progress) {
        onLedGroupDetailsRGBChange(ledGroupDetailsBlueChangeSendColor);
        ledGroupDetailsBlueChangeSendColor = true;
        return 0;
    }

    public int onLedGroupDetailsSeekBarRGBWProgressChange(int progress) {
        onLedGroupDetailsRGBChange(ledGroupDetailsWhiteRGBChangeSendColor);
        ledGroupDetailsWhiteRGBChangeSendColor = true;
        return 0;
    }

    /**
     * Shared release handler for the group screen's bars, with the same checks as the device
     * version and returning sendColorSure's result.
     */
    int onLedGroupDetailsSeekBarsStopTrackingTouch() {
        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition < 0) {
            return 1;
        }
        if (devicesManager.devicesList == null) {
            return 1;
        }
        if (devicesManager.devicesList.get(devicesManager.activeDevicePosition) == null) {
            return 1;
        }
        return devicesManager.sendColorSure(devicesManager.activeDevicePosition);
    }

    public int onLedGroupDetailsSeekBarHStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

    public int onLedGroupDetailsSeekBarBStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

    public int onLedGroupDetailsSeekBarSStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

    public int onLedGroupDetailsSeekBarHSBWStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

    public int onLedGroupDetailsSeekBarRedStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

    public int onLedGroupDetailsSeekBarGreenStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

    public int onLedGroupDetailsSeekBarBlueStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

    public int onLedGroupDetailsSeekBarRGBWStopTrackingTouch() {
        return onLedGroupDetailsSeekBarsStopTrackingTouch();
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Led Group Settings
////////////////////////////////////////////////////////////////////////////////////////////////////

    public int onLedGroupSettingsButtonSetDefaultColorClick() {
        // Copies the group's current color into startColor, shows it on the swatch and sends it as
        // the default through the manager.
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.ledGroupSettingsFragment) {
            return 1;
        }
        if (ledGroupSettingsFragment == null) {
            return 1;
        }

        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        activeDevice.startColor = activeDevice.currentColor;
        ledGroupSettingsFragment.fLedGroupSettingsImageViewDefaultColor.setBackgroundColor(activeDevice.startColor);
        devicesManager.sendDefaultColor(devicesManager.activeDevicePosition);
        return 0;
    }

    /**
     * Fills the group settings screen: name, default-color swatch and fade-time bar.
     */
    public int onLedGroupSettingsUpdateViewsFromDevice() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.ledGroupSettingsFragment) {
            return 1;
        }
        if (ledGroupSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        ledGroupSettingsFragment.fLedGroupSettingsEditTextDevName.setText(activeDevice.name);
        ledGroupSettingsFragment.fLedGroupSettingsImageViewDefaultColor.setBackgroundColor(activeDevice.startColor);
        ledGroupSettingsFragment.fLedGroupSettingsSeekBarFadeTime.setProgress(activeDevice.fadeTimeout);

        return 0;
    }

    /**
     * Saves nothing itself; the fields are read back in onLedGroupSettingsDetach.
     */
    public int onLedGroupSettingsImageButtonOkClick() {
        onBackPressed();
        return 0;
    }

    /**
     * Only the name and fade time are editable for a group. As on the device settings screen, fade
     * time is copied before the demo check, while the name and the database write are skipped in
     * demo mode.
     */
    public int onLedGroupSettingsDetach() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (ledGroupSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }
        activeDevice.fadeTimeout = ledGroupSettingsFragment.fLedGroupSettingsSeekBarFadeTime.getProgress();

        if (devicesManager.getDemoModeStatus() == true) {
            //cannot update these settings in demo mode
            Toast.makeText(appContext, R.string.settings_locked, Toast.LENGTH_LONG).show();
            return 0;
        }

        activeDevice.name = ledGroupSettingsFragment.fLedGroupSettingsEditTextDevName.getText().toString();

        return devicesManager.updateDeviceDataBase(devicesManager.activeDevicePosition);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Light Scenes List
////////////////////////////////////////////////////////////////////////////////////////////////////

    public Vector<CLightScene> onLightScenesListGetData() {
        // Returns the manager's own scene vector, not a copy, so changes made through it reach the
        // manager.
        return devicesManager.lightScenesList;
    }

    /**
     * A short tap on a scene sends that scene by its list position; no screen is opened.
     */
    public int onLightScenesListItemClick(View view, int position, long id) {
        CLightScene scene;

        if (devicesManager == null) {
            return 1;
        }

        scene = devicesManager.lightScenesList.get(position);
        if (scene == null) {
            return 1;
        }

        devicesManager.sendScene(position);

        return 0;
    }

    /**
     * A long tap selects the scene and opens its settings. It returns true on both paths,
     * consuming the event; a null scene at that position skips the selection.
     */
    public boolean onLightScenesListItemLongClick(View view, int position, long id) {
        CLightScene scene;

        scene = devicesManager.lightScenesList.get(position);
        if (scene == null) {
            return true;
        }

        devicesManager.setActiveLightScene(position);
        setCurrentFragment(EFragment.lightSceneSettingsFragment);

        return true;
    }

    /**
     * Returns to the device list, which restarts the poller through setCurrentFragment.
     */
    public int onLightScenesListImageButtonDevicesListClick() {
        setCurrentFragment(EFragment.devListFragment);
        return 0;
    }

    /**
     * Moves checked scenes one place up with the same walk as onDevListImageButtonUpClick, reading
     * checks from the adapter and swapping in the manager's scene list, then renumbering. Demo
     * mode blocks it with a toast.
     */
    public int onLightScenesListImageButtonUpClick() {
        int elementIndex;

        if (currentFragment != EFragment.lightScenesFragment) {
            return 1;
        }
        if (lightScenesFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
            return 1;
        }

        if (lightScenesFragment.lightScenesListDataAdapter == null) {
            return 1;
        }

        elementIndex = 0;
        while (elementIndex < lightScenesFragment.lightScenesListDataAdapter.lightScenesList.size()) {
            if (lightScenesFragment.lightScenesListDataAdapter.lightScenesList.get(elementIndex).isChecked) {
                if (elementIndex > 0) {
                    if (!lightScenesFragment.lightScenesListDataAdapter.lightScenesList.get(elementIndex - 1).isChecked) {
                        Collections.swap(devicesManager.lightScenesList, (elementIndex - 1), elementIndex);
                        lightScenesFragment.fLightScenesListListViewScenesList.smoothScrollToPosition(elementIndex - 1);
                    }
                }
            }
            elementIndex++;
        }

        devicesManager.renumberLightScenePositions();
        lightScenesFragment.lightScenesListDataAdapter.notifyDataSetChanged();
        lightScenesFragment.fLightScenesListListViewScenesList.invalidateViews();
        lightScenesFragment.fLightScenesListListViewScenesList.invalidate();
        return 0;
    }

    /**
     * Moves checked scenes one place down, walking backward from the second-to-last scene as in
     * the device version.
     */
    public int onLightScenesListImageButtonDownClick() {
        int elementIndex;

        if (currentFragment != EFragment.lightScenesFragment) {
            return 1;
        }
        if (lightScenesFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
            return 1;
        }

        if (lightScenesFragment.lightScenesListDataAdapter == null) {
            return 1;
        }

        elementIndex = lightScenesFragment.lightScenesListDataAdapter.lightScenesList.size() - 2;
        while (elementIndex >= 0) {
            if (lightScenesFragment.lightScenesListDataAdapter.lightScenesList.get(elementIndex).isChecked) {
                if (!lightScenesFragment.lightScenesListDataAdapter.lightScenesList.get(elementIndex + 1).isChecked) {
                    Collections.swap(devicesManager.lightScenesList, elementIndex, (elementIndex + 1));
                    lightScenesFragment.fLightScenesListListViewScenesList.smoothScrollToPosition(elementIndex + 1);
                }
            }
            elementIndex--;
        }

        devicesManager.renumberLightScenePositions();
        lightScenesFragment.lightScenesListDataAdapter.notifyDataSetChanged();
        lightScenesFragment.fLightScenesListListViewScenesList.invalidateViews();
        lightScenesFragment.fLightScenesListListViewScenesList.invalidate();
        return 0;
    }

    /**
     * Deletes every checked scene, one per pass with a rescan from the start because indices shift
     * after each removal, then renumbers and leaves edit mode. In demo mode it only shows a toast,
     * but edit mode is still left.
     */
    public int deleteScenesFromLightScenesList() {
        boolean deletedScene;
        int elementIndex;

        if (currentFragment != EFragment.lightScenesFragment) {
            return 1;
        }
        if (lightScenesFragment == null) {
            return 1;
        }
        if (devicesManager == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == false) {
            do {
                deletedScene = false;

                elementIndex = 0;
                while (elementIndex < lightScenesFragment.lightScenesListDataAdapter.lightScenesList.size()) {
                    if (lightScenesFragment.lightScenesListDataAdapter.lightScenesList.get(elementIndex).isChecked) {
                        devicesManager.deleteLightScene(elementIndex);
                        deletedScene = true;
                        break;
                    }
                    elementIndex++;
                }
            } while (deletedScene);
        } else {
            Toast.makeText(appContext, R.string.operation_locked, Toast.LENGTH_LONG).show();
        }

        devicesManager.renumberLightScenePositions();
        onLightScenesListImageButtonAcceptClick();
        return 0;
    }

    /**
     * Confirmation dialog for scene deletion; the back key and an outside tap cannot cancel it,
     * and only the positive button deletes.
     */
    public int onLightScenesListImageButtonDeleteClick() {
        if (currentFragment != EFragment.lightScenesFragment) {
            return 1;
        }
        if (lightScenesFragment == null) {
            return 1;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
        dialog.setTitle("IllumiWiFi");
        dialog.setMessage(
                "Czy jesteś pewien, że chcesz usunąć zaznaczone elementy z listy?");
        dialog.setCancelable(false);
        dialog.setPositiveButton("Usuń",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteScenesFromLightScenesList();
                    }
                });
        dialog.setNegativeButton("Anuluj",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialog.show();

        return 0;
    }

    /**
     * Leaves edit mode on the scene list: normal rows, edit and device-list buttons shown,
     * reorder, accept and delete hidden. It has no guards of its own, so lightScenesFragment and
     * its views must be non-null; deleteScenesFromLightScenesList calls it after its own checks.
     */
    public int onLightScenesListImageButtonAcceptClick() {
        lightScenesFragment.lightScenesListDataAdapter.switchToNormalMode();
        lightScenesFragment.lightScenesListDataAdapter.notifyDataSetChanged();
        lightScenesFragment.fLightScenesListListViewScenesList.invalidateViews();
        lightScenesFragment.fLightScenesListListViewScenesList.invalidate();

        lightScenesFragment.fLightScenesListLayoutImageButtonEditMode.setVisibility(View.VISIBLE);
        lightScenesFragment.fLightScenesListLayoutImageButtonDevicesList.setVisibility(View.VISIBLE);
        lightScenesFragment.fLightScenesListImageButtonUp.setVisibility(View.GONE);
        lightScenesFragment.fLightScenesListImageButtonDown.setVisibility(View.GONE);
        lightScenesFragment.fLightScenesListLayoutImageButtonAccept.setVisibility(View.GONE);
        lightScenesFragment.fLightScenesListLayoutImageButtonDelete.setVisibility(View.GONE);
        return 0;
    }

    public int onLightScenesListImageButtonNewSceneClick() {
        return 0;
    }

    /**
     * Enters edit mode on the scene list, the reverse of the accept handler's visibility changes.
     */
    public int onLightScenesListImageButtonEditModeClick() {
        if (currentFragment != EFragment.lightScenesFragment) {
            return 1;
        }
        if (lightScenesFragment == null) {
            return 1;
        }
        lightScenesFragment.lightScenesListDataAdapter.switchToEditMode();
        lightScenesFragment.fLightScenesListListViewScenesList.invalidateViews();

        lightScenesFragment.fLightScenesListLayoutImageButtonEditMode.setVisibility(View.GONE);
        lightScenesFragment.fLightScenesListLayoutImageButtonDevicesList.setVisibility(View.GONE);
        lightScenesFragment.fLightScenesListImageButtonUp.setVisibility(View.VISIBLE);
        lightScenesFragment.fLightScenesListImageButtonDown.setVisibility(View.VISIBLE);
        lightScenesFragment.fLightScenesListLayoutImageButtonAccept.setVisibility(View.VISIBLE);
        lightScenesFragment.fLightScenesListLayoutImageButtonDelete.setVisibility(View.VISIBLE);

        return 0;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Light Scene Settings
////////////////////////////////////////////////////////////////////////////////////////////////////

    public int onLightSceneSettingsUpdateViewsFromScene() {
        // Fills the scene settings screen. Unlike most methods here it reports which guard failed:
        // 1 no manager, 2 another screen current, 3 no fragment, 4 no active scene.
        CLightScene scene;

        if (devicesManager == null) {
            return 1;
        }
        if (currentFragment != EFragment.lightSceneSettingsFragment) {
            return 2;
        }
        if (lightSceneSettingsFragment == null) {
            return 3;
        }
        scene = devicesManager.getActiveLightScene();
        if (scene == null) {
            return 4;
        }
        lightSceneSettingsFragment.fLightSceneSettingsEditTextLightSceneName.setText(scene.name);

        // A new colors adapter is built from the active scene on each call and attached to the
        // list view, replacing the previous one.
        if (devicesManager.activeScenePosition != -1) {
            lightSceneSettingsFragment.lightSceneColorsDataAdapter =
                    new CLightSceneColorsDataAdapter(appContext, onLightSceneSettingsGetData());
            lightSceneSettingsFragment.fLightSceneSettingsListListViewLightSceneList.setAdapter(lightSceneSettingsFragment.lightSceneColorsDataAdapter);
        }
        return 0;
    }

    /**
     * Copies the edited scene name back and returns updateLightScene's result. In demo mode the
     * name is not copied and the method returns 0 after a toast.
     */
    public int onLightSceneSettingsDetach() {
        CLightScene scene;

        if (devicesManager == null) {
            return 1;
        }
        if (lightSceneSettingsFragment == null) {
            return 1;
        }
        scene = devicesManager.getActiveLightScene();
        if (scene == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            //cannot update these settings in demo mode
            Toast.makeText(appContext, R.string.settings_locked, Toast.LENGTH_LONG).show();
            return 0;
        }

        scene.name = lightSceneSettingsFragment.fLightSceneSettingsEditTextLightSceneName.getText().toString();
        return devicesManager.updateLightScene(scene);
    }

    public int onLightSceneSettingsImageButtonOkClick() {
        onBackPressed();
        return 0;
    }

    /**
     * Returns null when there is no manager; otherwise whatever getActiveLightScene gives, which
     * is what the adapter built above receives.
     */
    public CLightScene onLightSceneSettingsGetData() {
        if (devicesManager == null) {
            return null;
        }
        return devicesManager.getActiveLightScene();
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//Gate Device Details
////////////////////////////////////////////////////////////////////////////////////////////////////

    public int onGateDevDetailsUpdateViewsFromDevice() {
        // Fills the gate details screen with the device name and shows the single-output layout.
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (currentFragment != EFragment.gateDevDetailsFragment) {
            return 1;
        }
        if (gateDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        gateDevDetailsFragment.fGateDevDetailsTextViewLedDeviceName.setText(activeDevice.name);
        gateDevDetailsFragment.gateDevSingleOutputLayout.setVisibility(View.VISIBLE);

        return 0;
    }

    /**
     * Toggles the selected gate through the manager after the usual guards; no view is redrawn
     * here.
     */
    public int onGateDevDetailsImageButtonGateClick() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.gateDevDetailsFragment) {
            return 1;
        }
        if (gateDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        devicesManager.toggleGate(devicesManager.activeDevicePosition);

        return 0;
    }

    public int onGateDevDetailsImageButtonDevSettingsClick() {
        menuActionEdit();

        return 0;
    }

    /**
     * Fills the gate settings screen. Two CDevice fields are reused: fadeTimeout holds the output
     * on-time and currentColor picks the output number.
     */
    public int onGateDevSettingsUpdateViewsFromDevice() {
        CDevice activeDevice;
        float onTime;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (currentFragment != EFragment.gateDevSettingsFragment) {
            return 1;
        }
        if (gateDevSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        // The on-time shown is fadeTimeout * 25 / 1000, so a stored 20 shows as 0.50 and the
        // minimum 2 as 0.05. Locale.US fixes the decimal point, which Float.parseFloat in
        // onGateDevSettingsDetach needs to read the text back.
        onTime = (activeDevice.fadeTimeout * 25.0f) / 1000.0f;

        gateDevSettingsFragment.fGateDevSettingsEditTextDevName.setText(activeDevice.name);
        gateDevSettingsFragment.fGateDevSettingsEditTextDevAddress.setText(activeDevice.ip);
        gateDevSettingsFragment.fGateDevSettingsEditTextDevPort.setText(Integer.toString(activeDevice.port));
        gateDevSettingsFragment.fGateDevSettingsEditTextOutputOnTime.setText(String.format(Locale.US, "%.2f",onTime));

        // Any positive currentColor selects the second spinner entry, zero or negative the first;
        // detach writes back only 1 or 0.
        if (activeDevice.currentColor > 0) {
            gateDevSettingsFragment.fGateDevSettingsSpinnerOutputNumber.setSelection(1, false);
        } else {
            gateDevSettingsFragment.fGateDevSettingsSpinnerOutputNumber.setSelection(0, false);
        }

        return 0;
    }

    /**
     * Copies the gate settings back and writes the device to the database; in demo mode nothing is
     * copied and 0 is returned after a toast.
     */
    public int onGateDevSettingsDetach() {
        CDevice activeDevice;
        float onTime;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (gateDevSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            //cannot update these settings in demo mode
            Toast.makeText(appContext, R.string.settings_locked, Toast.LENGTH_LONG).show();
            return 0;
        }

        activeDevice.name = gateDevSettingsFragment.fGateDevSettingsEditTextDevName.getText().toString();
        activeDevice.ip = gateDevSettingsFragment.fGateDevSettingsEditTextDevAddress.getText().toString();
        try {
            // Same Integer.decode rule and 5401 fallback as on the device settings screen.
            activeDevice.port = Integer.decode(gateDevSettingsFragment.fGateDevSettingsEditTextDevPort.getText().toString());
        } catch (Exception ex) {
            activeDevice.port = 5401;
        }

        try {
            onTime = Float.parseFloat(gateDevSettingsFragment.fGateDevSettingsEditTextOutputOnTime.getText().toString());
        } catch (Exception ex) {
            onTime = 0.5f;
        }

        // Reverses the display formula: 0.5 becomes 500 / 25 = 20, and 0.03 becomes 1.2, truncated
        // to 1 and raised to the minimum of 2. Unparseable text counts as 0.5, giving 20.
        activeDevice.fadeTimeout = (int)((onTime * 1000) / 25);
        if (activeDevice.fadeTimeout < 2) {
            activeDevice.fadeTimeout = 2;
        }

        if (gateDevSettingsFragment.fGateDevSettingsSpinnerOutputNumber.getSelectedItemPosition() > 0) {
            activeDevice.currentColor = 1;
        } else {
            activeDevice.currentColor = 0;
        }

        return devicesManager.updateDeviceDataBase(devicesManager.activeDevicePosition);
    }

    int onGateDevSettingsImageButtonOkClick() {
        onBackPressed();
        return 0;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//IllumiWiFi 4O Details
////////////////////////////////////////////////////////////////////////////////////////////////////

    int onD4oDevDetailsUpdateViewsFromDevice() {
        // Fills the four-output details screen and starts its refresh loop. A switch is shown,
        // labelled with its name, only when that output has a non-null name and is enabled.
        CDevice activeDevice;

        if (currentFragment != EFragment.d4oDevDetailsFragment) {
            return 1;
        }
        if (d4oDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        d4oDevDetailsFragment.fD4oDevDetailsTextViewDeviceName.setText(activeDevice.name);
        if (activeDevice.output1Name != null) {
            if (activeDevice.output1Enabled == true) {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.setVisibility(View.VISIBLE);
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.setText(activeDevice.output1Name);
            } else {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.setVisibility(View.GONE);
            }
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.setVisibility(View.GONE);
        }
        if (activeDevice.output2Name != null) {
            if (activeDevice.output2Enabled == true) {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.setVisibility(View.VISIBLE);
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.setText(activeDevice.output2Name);
            } else {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.setVisibility(View.GONE);
            }
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.setVisibility(View.GONE);
        }
        if (activeDevice.output3Name != null) {
            if (activeDevice.output3Enabled == true) {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput3.setVisibility(View.VISIBLE);
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput3.setText(activeDevice.output3Name);
            } else {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput3.setVisibility(View.GONE);
            }
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput3.setVisibility(View.GONE);
        }
        if (activeDevice.output4Name != null) {
            if (activeDevice.output4Enabled == true) {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput4.setVisibility(View.VISIBLE);
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput4.setText(activeDevice.output4Name);
            } else {
                d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput4.setVisibility(View.GONE);
            }
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput4.setVisibility(View.GONE);
        }

        // Sets the switches from the stored state right away, before the first timer tick.
        d4oDevDetailsUpdateOutputSwitches();

        // alternately requests the device state and refreshes the switches, every 5 seconds
        d4oDevDetailsRefreshUIHandler = new Handler();
        // Ticks at 5 s, 10 s, 15 s and so on after this call. The first tick asks the device for
        // its state, the second sets the switches from the stored color, and the pattern repeats,
        // so the switches are refreshed 5 s after each state request, every 10 s.
        d4oDevDetailsRefreshUIRunnable = new Runnable() {
            int sendOrRefresh = 0;

            @Override
            public void run() {
                if (sendOrRefresh == 1) {
                    d4oDevDetailsUpdateOutputSwitches();
                    sendOrRefresh = 0;
                } else {
                    sendOrRefresh = 1;
                    if (devicesManager != null) {
                        if (devicesManager.activeDevicePosition >= 0) {
                            devicesManager.receiveLEDState(devicesManager.activeDevicePosition);
                        }
                    }
                }
                // Reschedules itself, so the loop runs until onD4oDevDetailsDetach removes it.
                d4oDevDetailsRefreshUIHandler.postDelayed(this, 5000);
            }
        };
        d4oDevDetailsRefreshUIHandler.postDelayed(d4oDevDetailsRefreshUIRunnable, 5000);

        return 0;
    }

    /**
     * Opens the settings screen directly, without the selected-device check that menuActionEdit
     * makes.
     */
    int onD4oDevDetailsImageButtonDevSettingsClick() {
        setCurrentFragment(EFragment.d4oDevSettingsFragment);
        return 0;
    }

    /**
     * Output 1 is stored as the red byte: switching on sets bits 16 to 23, switching off clears
     * them, leaving the other outputs' bytes as they were; then only that channel is sent. A color
     * of 0x00000000 becomes 0x00FF0000.
     */
    int onD4oDevDetailsSwitchOutput1Click() {
        CDevice activeDevice;

        if (d4oDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        if (d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.isChecked() == true)
        {
            activeDevice.currentColor |= 0x00ff0000;
        } else {
            activeDevice.currentColor &= ~0x00ff0000;
        }
        devicesManager.sendRedChannel(devicesManager.activeDevicePosition);

        return 0;
    }

    /**
     * Output 2 uses the green byte, bits 8 to 15, and sends the green channel.
     */
    int onD4oDevDetailsSwitchOutput2Click() {
        CDevice activeDevice;

        if (d4oDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        if (d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.isChecked() == true)
        {
            activeDevice.currentColor |= 0x0000ff00;
        } else {
            activeDevice.currentColor &= ~0x0000ff00;
        }
        devicesManager.sendGreenChannel(devicesManager.activeDevicePosition);

        return 0;
    }

    /**
     * Output 3 uses the blue byte, bits 0 to 7, and sends the blue channel.
     */
    int onD4oDevDetailsSwitchOutput3Click() {
        CDevice activeDevice;

        if (d4oDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        if (d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput3.isChecked() == true)
        {
            activeDevice.currentColor |= 0x000000ff;
        } else {
            activeDevice.currentColor &= ~0x000000ff;
        }
        devicesManager.sendBlueChannel(devicesManager.activeDevicePosition);

        return 0;
    }

    /**
     * Output 4 uses the top byte. The literal 0xff000000 is a negative int and ~0xff000000 is
     * 0x00ffffff, so clearing keeps the lower three bytes.
     */
    int onD4oDevDetailsSwitchOutput4Click() {
        CDevice activeDevice;

        if (d4oDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        if (d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput4.isChecked() == true)
        {
            activeDevice.currentColor |= 0xff000000;
        } else {
            activeDevice.currentColor &= ~0xff000000;
        }
        devicesManager.sendWhiteChannel(devicesManager.activeDevicePosition);

        return 0;
    }

    /**
     * Reads the four output bytes back into the switches, counting a byte above 127 as on. For
     * 0x80FF0000, output 1 (0xFF) and output 4 (0x80 = 128) are on, outputs 2 and 3 off. Returns 1
     * without changes if the fragment or active device is null.
     */
    int d4oDevDetailsUpdateOutputSwitches() {
        CDevice activeDevice;

        if (d4oDevDetailsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        if (((activeDevice.currentColor >> 16) & 0xff) > 127 ) {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.setChecked(true);
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.setChecked(false);
        }
        if (((activeDevice.currentColor >> 8) & 0xff) > 127 ) {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.setChecked(true);
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.setChecked(false);
        }
        if ((activeDevice.currentColor & 0xff) > 127 ) {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput3.setChecked(true);
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput3.setChecked(false);
        }
        if (((activeDevice.currentColor >> 24) & 0xff) > 127 ) {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput4.setChecked(true);
        } else {
            d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput4.setChecked(false);
        }

        return 0;
    }

    /**
     * Stops the refresh loop when the screen goes away; returns 1 if no loop was ever created.
     */
    int onD4oDevDetailsDetach() {
        if (d4oDevDetailsRefreshUIHandler == null) {
            return 1;
        }
        if (d4oDevDetailsRefreshUIRunnable == null) {
            return 1;
        }
        d4oDevDetailsRefreshUIHandler.removeCallbacks(d4oDevDetailsRefreshUIRunnable);

        return 0;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//IllumiWiFi 4O Settings
////////////////////////////////////////////////////////////////////////////////////////////////////

    int onD4oDevSettingsUpdateViewsFromDevice() {
        // Fills the four-output settings screen. A null name is shown by TextView.setText as empty
        // text, and the checkboxes mirror the enabled flags that decide switch visibility on the
        // details screen.
        CDevice activeDevice;

        if (currentFragment != EFragment.d4oDevSettingsFragment) {
            return 1;
        }
        if (d4oDevSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        d4oDevSettingsFragment.fD4oDevSettingsEditTextDevName.setText(activeDevice.name);
        d4oDevSettingsFragment.fD4oDevSettingsEditTextDevAddress.setText(activeDevice.ip);
        d4oDevSettingsFragment.fD4oDevSettingsEditTextDevPort.setText(Integer.toString(activeDevice.port));

        d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput1Name.setText(activeDevice.output1Name);
        d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput2Name.setText(activeDevice.output2Name);
        d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput3Name.setText(activeDevice.output3Name);
        d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput4Name.setText(activeDevice.output4Name);

        d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput1Active.setChecked(activeDevice.output1Enabled);
        d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput2Active.setChecked(activeDevice.output2Enabled);
        d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput3Active.setChecked(activeDevice.output3Enabled);
        d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput4Active.setChecked(activeDevice.output4Enabled);

        return 0;
    }

    /**
     * Saves nothing itself; values are read back in onD4oDevSettingsDetach.
     */
    int onD4oDevSettingsImageButtonOkClick() {
        onBackPressed();
        return 0;
    }

    /**
     * Copies name, address, port, the four enabled flags and the four output names back into the
     * active device. Unlike the other settings screens it makes no database call and returns 0
     * after copying; in demo mode it copies nothing.
     */
    int onD4oDevSettingsDetach() {
        CDevice activeDevice;

        if (devicesManager == null) {
            return 1;
        }
        if (devicesManager.activeDevicePosition == -1) {
            return 1;
        }
        if (d4oDevSettingsFragment == null) {
            return 1;
        }
        activeDevice = devicesManager.getActiveDevice();
        if (activeDevice == null) {
            return 1;
        }

        if (devicesManager.getDemoModeStatus() == true) {
            //cannot update these settings in demo mode
            Toast.makeText(appContext, R.string.settings_locked, Toast.LENGTH_LONG).show();
            return 0;
        }

        activeDevice.name = d4oDevSettingsFragment.fD4oDevSettingsEditTextDevName.getText().toString();
        activeDevice.ip = d4oDevSettingsFragment.fD4oDevSettingsEditTextDevAddress.getText().toString();
        try {
            activeDevice.port = Integer.decode(d4oDevSettingsFragment.fD4oDevSettingsEditTextDevPort.getText().toString());
        } catch (Exception ex) {
            activeDevice.port = 5401;
        }

        if (d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput1Active.isChecked()) {
            activeDevice.output1Enabled = true;
        } else {
            activeDevice.output1Enabled = false;
        }

        if (d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput2Active.isChecked()) {
            activeDevice.output2Enabled = true;
        } else {
            activeDevice.output2Enabled = false;
        }

        if (d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput3Active.isChecked()) {
            activeDevice.output3Enabled = true;
        } else {
            activeDevice.output3Enabled = false;
        }

        if (d4oDevSettingsFragment.fD4oDevSettingsCheckBoxOutput4Active.isChecked()) {
            activeDevice.output4Enabled = true;
        } else {
            activeDevice.output4Enabled = false;
        }

        // Output names are stored as typed. An empty name is not null, so an enabled output with
        // an empty name still gets a visible, unlabelled switch on the details screen.
        activeDevice.output1Name = d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput1Name.getText().toString();
        activeDevice.output2Name = d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput2Name.getText().toString();
        activeDevice.output3Name = d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput3Name.getText().toString();
        activeDevice.output4Name = d4oDevSettingsFragment.fD4oDevSettingsEditTextOutput4Name.getText().toString();

        return 0;
    }
}
