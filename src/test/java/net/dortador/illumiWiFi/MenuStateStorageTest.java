/*
 * Covers the toolbar menu, demo mode, back navigation, activity recreation, storing devices on
 * stop, and upgrading older databases. Menu items are fired through the toolbar menu, and the
 * looper is idled so the resulting screen change settles before the asserts. Demo-mode tests set
 * shared preferences before start and check that the in-memory status survives a restart. Upgrade
 * tests write a database as an older schema version left it, then read it through storedDevices
 * and db(), which must see the upgraded data.
 */
package net.dortador.illumiWiFi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

import standin.ControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuStateStorageTest extends AppTestBase {

    Menu menu() {
        // The menu belongs to the activity's toolbar, and which items show depends on the current
        // screen.
        return ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
    }

    void choose(int item) {
        // Runs the item as if selected, then idle lets the posted work finish.
        menu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void menuOffersEditOnDetailsAndNewOnTheListAboutAndHomepage() {
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "LED", 9);
        MainActivity activity = start();
        assertTrue(menu().findItem(R.id.action_new).isVisible());
        assertFalse(menu().findItem(R.id.action_edit).isVisible());
        choose(R.id.action_new);
        // New on the list opens the new-device type picker in place, and back closes it again.
        assertEquals(android.view.View.VISIBLE, core().devListFragment.fDevListNewDeviceLayout.getVisibility());
        activity.onBackPressed();

        longTapRow(deviceList(), 0);
        assertTrue(menu().findItem(R.id.action_edit).isVisible());
        // On a details screen the menu swaps New for Edit.
        assertFalse(menu().findItem(R.id.action_new).isVisible());
        choose(R.id.action_edit);
        assertEquals(CCore.EFragment.devSettingsFragment, core().currentFragment);

        choose(R.id.action_about);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        choose(R.id.action_homepage);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The homepage item starts a VIEW intent on the homepage string resource.
        assertEquals(activity.getString(R.string.homepage), intent.getDataString());
    }

    @Test
    public void demoModeItemShowsFromTheStartAfterMechaservWasDeleted() {
        // A device with this name keeps the demo-mode item hidden.
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "mechaserv", 9);
        start();
        assertFalse(menu().findItem(R.id.action_demo_mode).isVisible());
        click(core().devListFragment.fDevListImageButtonEditMode);
        click(row(deviceList(), 0).findViewById(R.id.devListCheckBoxItemSelect));
        click(core().devListFragment.fDevListImageButtonDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting the device does not reveal the item at once; it appears only after a restart.
        assertFalse(menu().findItem(R.id.action_demo_mode).isVisible());

        restart();
        assertTrue(menu().findItem(R.id.action_demo_mode).isVisible());
    }

    void enterPassword(String password) {
        choose(R.id.action_demo_mode);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(password);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    void assertLocked() {
        // Compares the latest toast and then clears all toasts, so each later check needs a fresh
        // toast instead of seeing this one.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.operation_locked), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void demoModeRefusesChangesUntilTheRightPassword() {
        // demo_mode_visible shows the menu item, and choosing the item switches demo mode on.
        RuntimeEnvironment.getApplication().getSharedPreferences("net.dortador.illumiwifi", Context.MODE_PRIVATE)
                .edit().putInt("demo_mode_visible", 1).commit();
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "B", 9);
        start();
        choose(R.id.action_demo_mode);
        assertTrue(core().devicesManager.getDemoModeStatus());
        assertTrue(menu().findItem(R.id.action_demo_mode).isChecked());
        // Both the status and the checked item survive a restart.
        restart();
        assertTrue(core().devicesManager.getDemoModeStatus());
        assertTrue(menu().findItem(R.id.action_demo_mode).isChecked());

        // Polling is stopped so it does not run during the locked-operation checks that follow.
        stopPoller();
        ShadowToast.reset();
        choose(R.id.action_new);
        // Adding a new device is refused in demo mode.
        tapRow(core().devListFragment.fDevListListViewNewDeviceType, 0);
        assertLocked();
        backToList();
        CdevListFragment list = core().devListFragment;
        click(list.fDevListImageButtonEditMode);
        click(row(deviceList(), 0).findViewById(R.id.devListCheckBoxItemSelect));
        click(row(deviceList(), 1).findViewById(R.id.devListCheckBoxItemSelect));
        // Moving, grouping, making a scene and deleting checked devices are each refused with the
        // same toast.
        click(list.fDevListImageButtonDown);
        assertLocked();
        click(list.fDevListImageButtonGroup);
        assertLocked();
        click(list.fDevListImageButtonNewScene);
        assertLocked();
        click(list.fDevListImageButtonDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLocked();
        // Both devices remain stored, in their original order.
        assertEquals(2, storedDevices().size());
        assertEquals("A", storedDevices().get(0).name);

        // A wrong password leaves demo mode on, even after a restart.
        enterPassword("zgadywanie");
        assertTrue(core().devicesManager.getDemoModeStatus());
        restart();
        assertTrue(core().devicesManager.getDemoModeStatus());

        // The right password turns demo mode off and unchecks the item, and this also persists.
        enterPassword("mechaserv");
        assertFalse(core().devicesManager.getDemoModeStatus());
        assertFalse(menu().findItem(R.id.action_demo_mode).isChecked());
        restart();
        assertFalse(core().devicesManager.getDemoModeStatus());
    }

    @Test
    public void backFromEveryScreenGoesWhereTheCoreSays() {
        CDevice led = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "LED", 9);
        CDevice group = addDevice(CDevice.EDevType.WIFILED_GROUP, 3, 0, "Grupa", 9);
        // A gate, a four-output device and a thermometer cover the remaining screen types.
        addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama", 9);
        addDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1, "Wyjścia", 9);
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "Termometr", 9);
        storeScene("Scena", led);
        MainActivity activity = start();

        longTapRow(deviceList(), 0);
        click(core().devDetailsFragment.fDevDetailsImageButtonDevSettings);
        // Back from a settings screen returns to its details screen, and a second back returns to
        // the list.
        back(CCore.EFragment.devDetailsFragment);
        back(CCore.EFragment.devListFragment);
        longTapRow(deviceList(), 1);
        click(core().ledGroupDetailsFragment.fLedGroupDetailsImageButtonDevSettings);
        back(CCore.EFragment.ledGroupDetailsFragment);
        back(CCore.EFragment.devListFragment);
        longTapRow(deviceList(), 2);
        // Row 2's screen returns straight to the list.
        back(CCore.EFragment.devListFragment);
        longTapRow(deviceList(), 3);
        click(core().d4oDevDetailsFragment.fD4oDevDetailsImageButtonDevSettings);
        back(CCore.EFragment.d4oDevDetailsFragment);
        back(CCore.EFragment.devListFragment);
        longTapRow(deviceList(), 4);
        // The thermometer opens its settings directly, so one back reaches the list.
        back(CCore.EFragment.devListFragment);
        click(core().devListFragment.fDevListImageButtonScenesList);
        longTapRow(core().lightScenesFragment.fLightScenesListListViewScenesList, 0);
        back(CCore.EFragment.lightScenesFragment);
        back(CCore.EFragment.devListFragment);
        // None of these backs closes the activity.
        assertFalse(activity.isFinishing());
    }

    void back(CCore.EFragment expected) {
        // Checks where the app's own back handling leaves the core after one back.
        controller.get().onBackPressed();
        idle();
        assertEquals(expected, core().currentFragment);
    }

    @Test
    public void recreatedActivityShowsTheSameDeviceAndScene() {
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "Pierwsza", 9);
        CDevice second = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "Druga", 9);
        storeScene("Pierwsza scena", second);
        storeScene("Druga scena", second);
        start();
        longTapRow(deviceList(), 1);

        // Recreating the activity keeps the current screen and the chosen device.
        controller.recreate();
        idle();
        assertEquals(CCore.EFragment.devDetailsFragment, core().currentFragment);
        assertEquals("Druga", core().devDetailsFragment.fDevDetailsTextViewLedDeviceName.getText().toString());

        controller.get().onBackPressed();
        idle();
        click(core().devListFragment.fDevListImageButtonScenesList);
        longTapRow(core().lightScenesFragment.fLightScenesListListViewScenesList, 1);
        // The same holds for a scene's settings screen, which reopens on the second scene.
        controller.recreate();
        idle();
        assertEquals(CCore.EFragment.lightSceneSettingsFragment, core().currentFragment);
        assertEquals("Druga scena", core().lightSceneSettingsFragment.fLightSceneSettingsEditTextLightSceneName.getText().toString());
    }

    @Test
    public void stoppingTheActivityStoresEveryDevice() throws Exception {
        ControllerStandIn standIn = standIn("IW");
        standIn.red = 255;
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "LED", standIn.port);
        start();
        // Polling copies the standIn's red 255 into the in-memory device as 0xff0000.
        waitFor("polled colour", () -> core().devicesManager.devicesList.get(0).currentColor == 0xff0000);
        // Polling is stopped so the colour cannot change between the stop and the read.
        stopPoller();

        // Pausing and stopping the activity writes the in-memory device back to the database.
        controller.pause().stop();
        assertEquals(0xff0000, storedDevices().get(0).currentColor);
    }

    /**
     * Devices table as it stood at version 5: one column per favourite and no group, channel, port
     * or protocol columns.
     */
    static final String V5_DEVICES = "create table devices (id integer primary key autoincrement, ip varchar, mac varchar,"
            + " position int, type int, current_layout int, light_on int, name varchar, password varchar, start_color int,"
            + " current_color int, fade_timeout int, favc1 int, favc2 int, favc3 int, favc4 int, favc5 int, favc6 int,"
            + " favc7 int, favc8 int, favc9 int, favc10 int);";

    /** Writes a database as the given earlier version left it, holding one device and, from 7 on, one scene. */
    void writeEarlierDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting first makes each call start from a fresh file, so the upgrade loop can rewrite
        // it for every version.
        context.deleteDatabase(CDataBase.DB_NAME);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(CDataBase.DB_NAME), null);
        db.execSQL(V5_DEVICES);
        // One device with colour 255, fade time 10 and no group.
        db.execSQL("insert into devices (ip, mac, position, type, current_layout, light_on, name, password, start_color,"
                + " current_color, fade_timeout) values ('127.0.0.1', '', 1, 1, 1, 1, 'Stara lampa', '', 0, 255, 10);");
        if (version >= 6) {
            // Version 6 adds group_id after the insert, so the existing row holds null there, and
            // that must read back as 0.
            db.execSQL("alter table devices add group_id int;");
        }
        if (version >= 7) {
            db.execSQL("create table light_scenes(id integer primary key autoincrement, name varchar, position int, fade_timeout int);");
            db.execSQL("create table light_scenes_colors(id integer primary key autoincrement, light_scene_id integer, device_id integer, scene_color int, light_on int);");
            // Version 7 adds the scene tables, with one scene whose colour entry points at device
            // 1.
            db.execSQL("insert into light_scenes (name, position, fade_timeout) values ('Stara scena', 1, 0);");
            db.execSQL("insert into light_scenes_colors (light_scene_id, device_id, scene_color, light_on) values (1, 1, 255, 1);");
        }
        if (version >= 8) {
            db.execSQL("alter table devices add num_channels int;");
            db.execSQL("alter table devices add port int;");
            db.execSQL("alter table devices add protocol_version int;");
            // Only version 8 stores these three values, so earlier versions must get defaults on
            // upgrade.
            db.execSQL("update devices set num_channels=4, port=5402, protocol_version=1;");
        }
        // The stored database version is what the app's upgrade starts from.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void earlierDatabasesAreUpgradedWithTheirDevicesAndScenes() {
        // Each version from 5 to 8 is written afresh and then read back.
        for (int version = 5; version <= 8; version++) {
            writeEarlierDatabase(version);
            Vector<CDevice> devices = storedDevices();
            assertEquals(1, devices.size());
            CDevice device = devices.get(0);
            assertEquals("Stara lampa", device.name);
            assertEquals(255, device.currentColor);
            assertEquals(0, device.groupId);
            // Before version 8 the upgrade fills in port 5401, 3 channels and protocol 0; version
            // 8 keeps its own 5402, 4 and 1.
            assertEquals(version == 8 ? 5402 : 5401, device.port);
            assertEquals(version == 8 ? 4 : 3, device.numChannels);
            assertEquals(version == 8 ? 1 : 0, device.protocolVersion);
            // Every version gains the output-4 name and the enabled flag with these values.
            assertEquals("Wyjście 4", device.output4Name);
            assertTrue(device.output4Enabled);
            Vector<CLightScene> scenes = new Vector<CLightScene>();
            db().getLightScenesList(scenes);
            // Scenes survive from version 7 on, and versions 5 and 6 have none.
            assertEquals(version >= 7 ? 1 : 0, scenes.size());
        }
    }

    @Test
    public void anUnknownEarlierVersionStartsEmpty() {
        // A version-4 file leaves the app with no devices, yet new devices can still be stored.
        writeEarlierDatabase(4);
        assertEquals(0, storedDevices().size());
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "Nowa", 9);
        assertEquals("Nowa", storedDevices().get(0).name);
    }
}
