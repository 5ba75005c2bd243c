/*
 * Robolectric tests of the device list screen: devices are seeded in the database, the activity is
 * started, and the list is driven by taps, long taps, the menu and the edit-mode buttons. Results
 * are read from the visible rows, core().currentFragment and the stored devices and scenes. Where
 * the app must talk to a device, the device points at a ControllerStandIn's port and the test
 * waits for the lines it prints; devices that need no answers use port 9. The helpers at the end
 * read a row's label or image colour, tick a row's checkbox and join the names in list order.
 */
package net.dortador.illumiWiFi;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

import standin.ControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListTest extends AppTestBase {

    /**
     * Each device type has its own label view id in its row, so the ids differ from row to row:
     * LED rows use devListDeviceLabel, and outputs, gate and thermometer rows use their own.
     */
    @Test
    public void listShowsOneRowWithItsNameForEachStoredDevice() {
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 3, 0, "Salon", 9);
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "Kuchnia RGBW", 9);
        addDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1, "Przekaźniki", 9);
        addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama wjazdowa", 9);
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "Termometr", 9);

        start();

        ListView list = deviceList();
        assertEquals(5, list.getChildCount());
        assertEquals("Salon", label(0, R.id.devListDeviceLabel));
        assertEquals("Kuchnia RGBW", label(1, R.id.devListDeviceLabel));
        assertEquals("Przekaźniki", label(2, R.id.d4oListDeviceLabel));
        assertEquals("Brama wjazdowa", label(3, R.id.gateDevListDeviceLabel));
        assertEquals("Termometr", label(4, R.id.thermoDevListDeviceLabel));
    }

    @Test
    public void eachNewDeviceTypeIsStoredWithItsDefaultsAndOpensItsSettings() {
        MainActivity activity = start();
        // The poller would reach a new device at its default address before it is pointed at
        // 127.0.0.1 below.
        stopPoller();

        // The menu's new item shows the new-device layout; back hides it again and returns to the
        // list instead of finishing the activity.
        shadowOf(activity).clickMenuItem(R.id.action_new);
        idle();
        assertEquals(View.VISIBLE, core().devListFragment.fDevListNewDeviceLayout.getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, core().devListFragment.fDevListNewDeviceLayout.getVisibility());
        assertEquals(View.VISIBLE, core().devListFragment.fDevListDevListLayout.getVisibility());
        assertFalse(activity.isFinishing());

        // Parallel arrays indexed by the new-type list position: for i = 2 the row creates an
        // ILLUMIWIFI4O with protocol 1 and 4 channels, opens the outputs settings screen and has
        // its address in the outputs address field.
        CDevice.EDevType[] types = {CDevice.EDevType.ILLUMIWIFILED, CDevice.EDevType.ILLUMIWIFILED,
                CDevice.EDevType.ILLUMIWIFI4O, CDevice.EDevType.WIFIGATE, CDevice.EDevType.WIFITHERMO};
        int[] protocols = {0, 1, 1, 1, 0};
        int[] channels = {3, 4, 4, 4, 3};
        CCore.EFragment[] screens = {CCore.EFragment.devSettingsFragment, CCore.EFragment.devSettingsFragment,
                CCore.EFragment.d4oDevSettingsFragment, CCore.EFragment.gateDevSettingsFragment,
                CCore.EFragment.devSettingsFragment};
        int[] addressFields = {R.id.fDevSettingsEditTextDevAddress, R.id.fDevSettingsEditTextDevAddress,
                R.id.fD4oDevSettingsEditTextDevAddress, R.id.fGateDevSettingsEditTextDevAddress,
                R.id.fDevSettingsEditTextDevAddress};
        for (int i = 0; i < types.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_new);
            idle();
            tapRow(core().devListFragment.fDevListListViewNewDeviceType, i);

            assertEquals(screens[i], core().currentFragment);
            // Each new device is stored after the ones before it, so the i-th one created is read
            // at index i.
            CDevice stored = storedDevices().get(i);
            assertEquals(types[i], stored.type);
            assertEquals(protocols[i], stored.protocolVersion);
            assertEquals(channels[i], stored.numChannels);
            assertEquals("192.168.1.100", stored.ip);
            assertEquals(5401, stored.port);

            ((TextView) activity.findViewById(addressFields[i])).setText("127.0.0.1");
            // Leaving the settings stores the typed address; the poller started again on the list
            // is stopped, for the same reason as above.
            backToList();
            stopPoller();
        }
        // Names differ between the protocol 0 and protocol 1 LEDs, the gate gets 20 as its on
        // time, and index 4 shows that the address typed before leaving was stored.
        assertEquals("illumiWiFi LED", storedDevices().get(0).name);
        assertEquals("illumiWiFi LED RGBW", storedDevices().get(1).name);
        assertEquals(20, storedDevices().get(3).fadeTimeout);
        assertEquals("127.0.0.1", storedDevices().get(4).ip);
    }

    /**
     * For a gate, currentColor carries the output number and fadeTimeout the on time, so output 1
     * and 40 appear in the pulse line the gate ControllerStandIn prints.
     */
    @Test
    public void tapTogglesLedAndSendsFadeAndPulsesGate() throws Exception {
        ControllerStandIn led = standIn("IW");
        ControllerStandIn gate = standIn("IG");
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "LED", led.port);
        CDevice gateDevice = addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama", gate.port);
        gateDevice.currentColor = 1;
        gateDevice.fadeTimeout = 40;
        // addDevice already stored the device, so the changed fields must be written again.
        db().updateDevice(gateDevice);
        start();

        tapRow(deviceList(), 0);
        waitForLine(led, "FADE_TO_COLOR");
        // The LED was stored on, so a tap sends a fade that leaves its ControllerStandIn off.
        assertFalse(led.on);

        // Only one command sender runs at a time, so the second tap waits until the first is done.
        waitForSender();
        tapRow(deviceList(), 1);
        waitForLine(gate, "GATE_PULSE output=1 state=1 time=40");
    }

    @Test
    public void longTapOpensTheScreenOfEachType() {
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "LED", 9);
        addDevice(CDevice.EDevType.WIFILED_GROUP, 3, 0, "Grupa", 9);
        addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama", 9);
        addDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1, "Wyjścia", 9);
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "Termometr", 9);
        MainActivity activity = start();

        // Expected screen per row: LED details, group details, gate settings, outputs details, and
        // the general settings for the thermometer.
        CCore.EFragment[] screens = {CCore.EFragment.devDetailsFragment, CCore.EFragment.ledGroupDetailsFragment,
                CCore.EFragment.gateDevSettingsFragment, CCore.EFragment.d4oDevDetailsFragment,
                CCore.EFragment.devSettingsFragment};
        for (int i = 0; i < screens.length; i++) {
            longTapRow(deviceList(), i);
            assertEquals(screens[i], core().currentFragment);
            activity.onBackPressed();
            idle();
            assertEquals(CCore.EFragment.devListFragment, core().currentFragment);
        }
    }

    @Test
    public void rowsShowWhatThePollerReads() throws Exception {
        ControllerStandIn red = standIn("IW");
        // The first ControllerStandIn reports full red while on; the second reports full green but
        // off.
        red.red = 255;
        ControllerStandIn off = standIn("IW");
        off.green = 255;
        off.on = false;
        ControllerStandIn thermometer = standIn("WT");
        thermometer.temperature = 23.45;
        ControllerStandIn gate = standIn("IG");
        gate.gateOpen = true;
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "Czerwony", red.port);
        CDevice offDevice = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "Wyłączony", off.port);
        // Stored as blue, so before any answer arrives row 1 shows 0xff0000ff, the stored colour
        // with full alpha.
        offDevice.currentColor = 0x0000ff;
        db().updateDevice(offDevice);
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "Termometr", thermometer.port);
        addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama", gate.port);
        start();
        assertEquals(0xff0000ff, background(1));
        // The thermometer row shows dashes until a temperature has been read.
        assertEquals("--.-- \u2103", label(2, R.id.thermoDevListDeviceTemperature));

        // After polling, row 0 turns red, row 1 turns black because its device is off even though
        // it reports green, 23.45 is shown with two decimals, and the gate row shows the open
        // icon.
        waitFor("polled rows", () -> background(0) == 0xffff0000 && background(1) == 0xff000000
                && label(2, R.id.thermoDevListDeviceTemperature).equals("23.45 \u2103")
                && shadowOf(((ImageView) row(deviceList(), 3).findViewById(R.id.gateDevListDeviceImage)).getDrawable())
                .getCreatedFromResId() == R.drawable.gate_open_list_icon);
    }

    @Test
    public void errorImageShowsOnceTheDeviceStopsAnswering() throws Exception {
        ControllerStandIn led = standIn("IW");
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "LED", led.port);
        start();
        // One state exchange has taken place, so the row must not show the error image yet.
        waitForLine(led, "GET_STATE");
        assertEquals(View.GONE, row(deviceList(), 0).findViewById(R.id.devListErrorImage).getVisibility());

        // Closing the ControllerStandIn leaves later polls unanswered, which brings up the error
        // image.
        led.close();
        waitFor("error image", () -> row(deviceList(), 0).findViewById(R.id.devListErrorImage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editModeShowsCheckBoxesAndControlsUntilAcceptOrBack() {
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "LED", 9);
        MainActivity activity = start();
        CdevListFragment screen = core().devListFragment;

        // Edit mode shows a checkbox on each row and six controls, and hides the edit-mode
        // button's layout; accept reverses all of it.
        click(screen.fDevListImageButtonEditMode);
        assertEquals(View.VISIBLE, row(deviceList(), 0).findViewById(R.id.devListCheckBoxItemSelect).getVisibility());
        for (View control : new View[]{screen.fDevListImageButtonUp, screen.fDevListImageButtonDown,
                screen.fDevListLayoutImageButtonGroup, screen.fDevListLayoutImageButtonDelete,
                screen.fDevListLayoutImageButtonNewScene, screen.fDevListLayoutImageButtonAccept}) {
            assertEquals(View.VISIBLE, control.getVisibility());
        }
        assertEquals(View.GONE, screen.fDevListLayoutImageButtonEditMode.getVisibility());

        click(screen.fDevListImageButtonAccept);
        assertEquals(View.GONE, row(deviceList(), 0).findViewById(R.id.devListCheckBoxItemSelect).getVisibility());
        assertEquals(View.GONE, screen.fDevListImageButtonUp.getVisibility());
        assertEquals(View.VISIBLE, screen.fDevListLayoutImageButtonEditMode.getVisibility());

        click(screen.fDevListImageButtonEditMode);
        // Back in edit mode only leaves edit mode; the activity keeps running.
        activity.onBackPressed();
        idle();
        assertFalse(screen.devicesListDataAdapter.editMode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnThePlainListLeavesTheApp() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upAndDownMoveTheCheckedRowsAndTheOrderSurvivesARestart() {
        for (String name : new String[]{"A", "B", "C", "D"}) {
            addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, name, 9);
        }
        start();
        click(core().devListFragment.fDevListImageButtonEditMode);
        check(2);
        check(3);
        click(core().devListFragment.fDevListImageButtonUp);
        assertEquals("ACDB", names());

        restart();
        assertEquals("ACDB", names());
        click(core().devListFragment.fDevListImageButtonEditMode);
        check(0);
        click(core().devListFragment.fDevListImageButtonDown);
        restart();
        assertEquals("CADB", names());
    }

    @Test
    public void deleteAsksThenRemovesCheckedDevicesFromListDatabaseAndScenes() {
        CDevice a = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        CDevice b = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "B", 9);
        storeScene("Wieczór", a, b);
        start();
        click(core().devListFragment.fDevListImageButtonEditMode);
        check(0);

        click(core().devListFragment.fDevListImageButtonDelete);
        // Declining the dialog keeps both devices; the tick on row 0 stays, as the second press
        // deletes without ticking again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, deviceList().getCount());

        click(core().devListFragment.fDevListImageButtonDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting A also removes its colour from the scene, leaving B's entry as the only one.
        assertEquals("B", names());
        assertEquals(1, storedDevices().size());
        Vector<CLightScene> scenes = new Vector<CLightScene>();
        db().getLightScenesList(scenes);
        assertEquals(1, scenes.get(0).lightSceneColors.size());
        assertEquals(b.sqlId, scenes.get(0).lightSceneColors.get(0).deviceId);
    }

    @Test
    public void groupNeedsTwoOrMoreCheckedLedsAndItsMembersCarryItsId() {
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        addDevice(CDevice.EDevType.ILLUMIWIFILED, 3, 0, "B", 9);
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "T", 9);
        start();
        click(core().devListFragment.fDevListImageButtonEditMode);

        // One ticked LED is refused with a toast; adding the thermometer brings a different toast,
        // and nothing is stored either time.
        check(0);
        click(core().devListFragment.fDevListImageButtonGroup);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("co najmniej dwa"));
        check(2);
        click(core().devListFragment.fDevListImageButtonGroup);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("tylko sterowniki"));
        assertEquals(3, storedDevices().size());

        // Ticking T again clears it, leaving the two LEDs ticked.
        check(2);
        check(1);
        click(core().devListFragment.fDevListImageButtonGroup);
        Vector<CDevice> stored = storedDevices();
        assertEquals(4, stored.size());
        // The group is stored after the three devices; it gets 3 channels from a 4-channel and a
        // 3-channel member, the members carry its sqlId, the thermometer keeps 0, and edit mode
        // ends.
        CDevice group = stored.get(3);
        assertEquals(CDevice.EDevType.WIFILED_GROUP, group.type);
        assertEquals(3, group.numChannels);
        assertEquals(group.sqlId, stored.get(0).groupId);
        assertEquals(group.sqlId, stored.get(1).groupId);
        assertEquals(0, stored.get(2).groupId);
        assertFalse(core().devListFragment.devicesListDataAdapter.editMode);
    }

    @Test
    public void newSceneFromCheckedLedsIsStoredAndOpensItsSettings() {
        CDevice led = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        start();
        click(core().devListFragment.fDevListImageButtonEditMode);
        // With nothing ticked the new-scene button only shows a toast.
        click(core().devListFragment.fDevListImageButtonNewScene);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("co najmniej jeden"));

        check(0);
        click(core().devListFragment.fDevListImageButtonNewScene);
        assertEquals(CCore.EFragment.lightSceneSettingsFragment, core().currentFragment);
        Vector<CLightScene> scenes = new Vector<CLightScene>();
        db().getLightScenesList(scenes);
        assertEquals(1, scenes.size());
        assertEquals(led.sqlId, scenes.get(0).lightSceneColors.get(0).deviceId);
    }

    String label(int position, int id) {
        return ((TextView) row(deviceList(), position).findViewById(id)).getText().toString();
    }

    int background(int position) {
        // ColorDrawable gives the colour as an ARGB int, alpha in the top byte.
        return ((ColorDrawable) row(deviceList(), position).findViewById(R.id.devListDeviceImage).getBackground()).getColor();
    }

    void check(int position) {
        // LED rows have devListCheckBoxItemSelect; thermometer rows lack it and use their own
        // checkbox, so whichever the row has is clicked.
        click(row(deviceList(), position).findViewById(R.id.devListCheckBoxItemSelect) != null
                ? row(deviceList(), position).findViewById(R.id.devListCheckBoxItemSelect)
                : row(deviceList(), position).findViewById(R.id.thermoDevListCheckBoxItemSelect));
    }

    String names() {
        StringBuilder names = new StringBuilder();
        // Names joined in the in-memory list order, for example ACDB for devices A, C, D, B.
        for (CDevice device : core().devicesManager.devicesList) {
            names.append(device.name);
        }
        return names.toString();
    }
}
