/*
 * Drives the LED and LED-group detail and settings screens through their widgets, then checks what
 * the screens show and the command lines each ControllerStandIn records. Helpers store devices
 * whose colour matches what the standIn reports. They open a screen by long-tapping a list row and
 * count or await recorded lines. Tests move sliders, tap views and read the stored devices back.
 * The assertions expect protocol-1 devices to receive R, G, B, W and an on flag, and protocol-0
 * devices only R, G and B. One test edits the in-memory active device between steps, so it depends
 * on the screen reading that device again.
 */
package net.dortador.illumiWiFi;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LedScreensTest extends AppTestBase {

    /** A device at the stand-in's port holding the stand-in's colour, so polling changes nothing. */
    CDevice led(ControllerStandIn standIn, int channels, int protocol, int color) {
        // Each device points at its own standIn's port, so one test can drive several controllers
        // with different protocols side by side.
        CDevice device = addDevice(CDevice.EDevType.ILLUMIWIFILED, channels, protocol, "Lampa", standIn.port);
        device.currentColor = color;
        db().updateDevice(device);
        // Splits the packed int into channels: 0x40ff8000 gives red 255, green 128 and blue 0, and
        // its top byte gives white 64.
        standIn.red = (color >> 16) & 0xff;
        standIn.green = (color >> 8) & 0xff;
        standIn.blue = color & 0xff;
        // The unsigned shift keeps white in 0..255 even when the top byte has its high bit set,
        // where a signed shift would give a negative value.
        standIn.white = (color >>> 24);
        return device;
    }

    /** A four-channel protocol-1 light that is off, on the device and in the app. */
    CDevice offLed(ControllerStandIn standIn, int color) {
        CDevice device = led(standIn, 4, 1, color);
        // The stored flag and the standIn's state are both set off, so the two sides agree, just
        // as led makes them agree on colour.
        device.lightOn = false;
        db().updateDevice(device);
        standIn.on = false;
        return device;
    }

    /** Stores a group of the given colour whose members carry its id. */
    void group(int color, CDevice... members) {
        // The group gets three channels, protocol 0 and port 9; the tests use only its colour,
        // name and id.
        CDevice group = addDevice(CDevice.EDevType.WIFILED_GROUP, 3, 0, "Grupa", 9);
        group.currentColor = color;
        db().updateDevice(group);
        for (CDevice member : members) {
            // Membership is the member's groupId holding the group's sqlId, so the group must be
            // stored before its members are updated.
            member.groupId = group.sqlId;
            db().updateDevice(member);
        }
    }

    CdevDetailsFragment openDetails() {
        start();
        // Row 0 is the first listed device, and a long tap opens its details screen.
        longTapRow(deviceList(), 0);
        return core().devDetailsFragment;
    }

    int colorLines(ControllerStandIn standIn) {
        // Locks the recorded list while streaming over it, since lines can arrive from another
        // thread while the test counts.
        synchronized (standIn.lines) {
            // The leading space matters: FADE_TO_COLOR and DEFAULT_COLOR lines do not contain "
            // COLOR", so only plain colour sends are counted.
            return (int) standIn.lines.stream().filter(line -> line.contains(" COLOR")).count();
        }
    }

    void release(SeekBar slider) {
        // setProgress alone does not end a drag, so the registered listener's stop-tracking
        // callback is called directly, as if a finger were lifted.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    @Test
    public void detailsShowTheDeviceColourWithoutSendingIt() throws Exception {
        ControllerStandIn standIn = standIn("IW");
        led(standIn, 4, 1, 0x40ff8000);
        CdevDetailsFragment details = openDetails();

        assertEquals("Lampa", details.fDevDetailsTextViewLedDeviceName.getText().toString());
        // For 0x40ff8000 the HSB sliders show orange at hue 30 with full saturation and
        // brightness, and white 64 comes from the top byte.
        assertEquals(30, details.fDevDetailsSeekBarH.getProgress());
        assertEquals(255, details.fDevDetailsSeekBarS.getProgress());
        assertEquals(255, details.fDevDetailsSeekBarB.getProgress());
        assertEquals(64, details.fDevDetailsSeekBarHSBW.getProgress());
        assertEquals(255, details.fDevDetailsSeekBarRed.getProgress());
        assertEquals(128, details.fDevDetailsSeekBarGreen.getProgress());
        assertEquals(0, details.fDevDetailsSeekBarBlue.getProgress());
        assertEquals(64, details.fDevDetailsSeekBarRGBW.getProgress());
        assertEquals(0x40ff8000, core().devicesManager.getActiveDevice().currentColor);
        // Gives any send time to reach the standIn before checking that opening the screen sent no
        // colour.
        Thread.sleep(300);
        assertEquals(0, colorLines(standIn));
    }

    @Test
    public void movingASliderSendsTheColourAndReleasingItSendsItAgain() throws Exception {
        ControllerStandIn v1 = standIn("IW");
        ControllerStandIn v0 = standIn("WL");
        led(v1, 4, 1, 0x40ff8000);
        led(v0, 3, 0, 0x00ff8000);
        CdevDetailsFragment details = openDetails();

        details.fDevDetailsSeekBarRed.setProgress(10);
        // Red becomes 10 while green, blue, white and the on flag keep their stored values.
        waitForLine(v1, "COLOR R=10 G=128 B=0 W=64 on=1");
        // Waits on the sender first so that the release produces a separate second colour line,
        // making the count exactly 2.
        waitForSender();
        release(details.fDevDetailsSeekBarRed);
        waitFor("second send", () -> colorLines(v1) == 2);

        backToList();
        longTapRow(deviceList(), 1);
        // Row 1 is the protocol-0 device, whose colour line carries no white and no on flag.
        core().devDetailsFragment.fDevDetailsSeekBarGreen.setProgress(20);
        waitForLine(v0, "COLOR R=255 G=20 B=0");
    }

    @Test
    public void movingASliderOfAnOffFourChannelLightSendsTheColourWithTheLightOff() throws Exception {
        ControllerStandIn standIn = standIn("IW");
        offLed(standIn, 0x40ff8000);
        CdevDetailsFragment details = openDetails();

        details.fDevDetailsSeekBarRed.setProgress(10);
        // Moving a slider on a light that is off still sends the colour, but with on=0 rather than
        // switching the light on.
        waitForLine(standIn, "COLOR R=10 G=128 B=0 W=64 on=0");
    }

    @Test
    public void hsbAndRgbButtonsSwitchSlidersAndWhiteShowsOnlyForFourChannels() throws Exception {
        ControllerStandIn standIn = standIn("WL");
        led(standIn, 3, 0, 0x00ff8000);
        CdevDetailsFragment details = openDetails();
        assertEquals(View.VISIBLE, details.fDevDetailsLedDevHSVLayout.getVisibility());
        // With three channels, the white slider stays hidden on the HSB layout that shows first.
        assertEquals(View.GONE, details.fDevDetailsSeekBarHSBW.getVisibility());

        click(details.fDevDetailsImageButtonRGB);
        assertEquals(View.GONE, details.fDevDetailsLedDevHSVLayout.getVisibility());
        assertEquals(View.VISIBLE, details.fDevDetailsLedDevRGBLayout.getVisibility());
        assertEquals(View.GONE, details.fDevDetailsSeekBarRGBW.getVisibility());

        // Only the in-memory active device changes, yet switching layouts then shows the white
        // slider, so visibility is decided on each switch.
        core().devicesManager.getActiveDevice().numChannels = 4;
        click(details.fDevDetailsImageButtonHSB);
        assertEquals(View.VISIBLE, details.fDevDetailsLedDevHSVLayout.getVisibility());
        assertEquals(View.GONE, details.fDevDetailsLedDevRGBLayout.getVisibility());
        assertEquals(View.VISIBLE, details.fDevDetailsSeekBarHSBW.getVisibility());
    }

    @Test
    public void tapOnThePickedColourTogglesTheLightAndSendsAFade() throws Exception {
        ControllerStandIn standIn = standIn("IW");
        led(standIn, 4, 1, 0x00ff0000);
        CdevDetailsFragment details = openDetails();

        click(details.fDevDetailsImageViewPickedColor);
        // The picked-colour view turns opaque black to show the light is off, while the device
        // colour stays red.
        assertEquals(0xff000000, ((ColorDrawable) details.fDevDetailsImageViewPickedColor.getBackground()).getColor());
        // Turning off is sent as a fade that keeps R=255 and sets on=0, with fade time 10.
        waitForLine(standIn, "FADE_TO_COLOR R=255 G=0 B=0 W=0 on=0 fade=10");
        assertFalse(standIn.on);
    }

    @Test
    public void favouriteTapSetsItsColourAndLongTapStoresTheCurrentColour() throws Exception {
        ControllerStandIn standIn = standIn("IW");
        CDevice device = offLed(standIn, 0x00112233);
        CdevDetailsFragment details = openDetails();

        // A long tap on favourite 9 stores the current colour 0x00112233 there; the id and
        // position arguments are both 9.
        details.fDevDetailsGridViewColorBox.getOnItemLongClickListener()
                .onItemLongClick(details.fDevDetailsGridViewColorBox, null, 9, 9);
        // Tapping favourite 4 applies its colour 0xfbcd00, which splits into red 251, green 205
        // and blue 0.
        details.fDevDetailsGridViewColorBox.performItemClick(null, 4, 4);
        idle();
        assertEquals(0xfbcd00, core().devicesManager.getActiveDevice().currentColor);
        assertEquals(251, details.fDevDetailsSeekBarRed.getProgress());
        // The light was off, yet choosing a favourite fades to it with on=1, which turns it on.
        waitForLine(standIn, "FADE_TO_COLOR R=251 G=205 B=0 W=0 on=1");

        waitForSender();
        // Restarting reloads from the database, proving favourite 9 was written and favourite 4
        // kept its colour.
        restart();
        assertEquals(0x00112233, storedDevices().get(0).favColors[9]);
        assertEquals(0xfbcd00, storedDevices().get(0).favColors[4]);
    }

    @Test
    public void settingsShowAndStoreNameAddressPortAndFadeTime() throws Exception {
        ControllerStandIn standIn = standIn("IW");
        led(standIn, 4, 1, 0x00ff0000);
        CdevDetailsFragment details = openDetails();
        click(details.fDevDetailsImageButtonDevSettings);
        CdevSettingsFragment settings = core().devSettingsFragment;
        assertEquals(CCore.EFragment.devSettingsFragment, core().currentFragment);
        assertEquals("Lampa", settings.fDevSettingsEditTextDevName.getText().toString());
        assertEquals("127.0.0.1", settings.fDevSettingsEditTextDevAddress.getText().toString());
        assertEquals(Integer.toString(standIn.port), settings.fDevSettingsEditTextDevPort.getText().toString());
        // 10 matches the fade=10 seen in the fade commands of the other tests.
        assertEquals(10, settings.fDevSettingsSeekBarFadeTime.getProgress());

        settings.fDevSettingsEditTextDevName.setText("Sypialnia");
        // Port text that is not a number is still accepted on OK; the stored port then becomes
        // 5401 rather than the standIn's port.
        settings.fDevSettingsEditTextDevPort.setText("port");
        settings.fDevSettingsSeekBarFadeTime.setProgress(25);
        click(settings.fDevSettingsImageButtonOk);

        // OK returns to the details screen after writing the edits.
        assertEquals(CCore.EFragment.devDetailsFragment, core().currentFragment);
        CDevice stored = storedDevices().get(0);
        assertEquals("Sypialnia", stored.name);
        assertEquals(5401, stored.port);
        assertEquals(25, stored.fadeTimeout);
    }

    @Test
    public void setDefaultColourSendsTheCurrentColourAsDefaultByEachProtocol() throws Exception {
        ControllerStandIn v1 = standIn("IW");
        ControllerStandIn v0 = standIn("WL");
        led(v1, 4, 1, 0x10203040);
        led(v0, 3, 0, 0x00506070);
        start();

        longTapRow(deviceList(), 0);
        click(core().devDetailsFragment.fDevDetailsImageButtonDevSettings);
        click(core().devSettingsFragment.fDevSettingsButtonSetDefaultColor);
        // 0x10203040 splits into red 32, green 48, blue 64 and white 16; the same value also
        // becomes the device's startColor.
        waitForLine(v1, "DEFAULT_COLOR R=32 G=48 B=64 W=16");
        assertEquals(0x10203040, core().devicesManager.getActiveDevice().startColor);

        waitForSender();
        backToList();
        longTapRow(deviceList(), 1);
        click(core().devDetailsFragment.fDevDetailsImageButtonDevSettings);
        click(core().devSettingsFragment.fDevSettingsButtonSetDefaultColor);
        // The protocol-0 device gets the same command without white: 0x00506070 gives 80, 96 and
        // 112.
        waitForLine(v0, "DEFAULT_COLOR R=80 G=96 B=112");
    }

    @Test
    public void thermometerSettingsHideFadeTimeAndDefaultColour() {
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "Termometr", 9);
        start();
        // For a thermometer, the long tap opens the settings screen directly, and the LED-only
        // controls stay hidden.
        longTapRow(deviceList(), 0);
        CdevSettingsFragment settings = core().devSettingsFragment;
        assertEquals(View.GONE, settings.fDevSettingsSeekBarFadeTime.getVisibility());
        assertEquals(View.GONE, settings.fDevSettingsTextViewFadeTime.getVisibility());
        assertEquals(View.GONE, settings.fDevSettingsButtonSetDefaultColor.getVisibility());
        assertEquals(View.GONE, settings.fDevSettingsImageViewDefaultColor.getVisibility());
    }

    @Test
    public void groupColourIsCopiedToEveryMemberAndSentToEachOne() throws Exception {
        ControllerStandIn first = standIn("IW");
        ControllerStandIn second = standIn("WL");
        CDevice a = led(first, 4, 1, 0x80);
        CDevice b = led(second, 3, 0, 0x80);
        // The members and the group share colour 0x80, which is blue 128 and nothing else.
        group(0x80, a, b);
        start();
        // The group is row 2, after its two members.
        longTapRow(deviceList(), 2);
        CledGroupDetailsFragment details = core().ledGroupDetailsFragment;
        assertEquals("Grupa", details.fLedGroupDetailsTextViewLedDeviceName.getText().toString());
        // Pure blue gives hue 240.
        assertEquals(240, details.fLedGroupDetailsSeekBarH.getProgress());

        // Brightness 255 at hue 240 with full saturation is blue 255, and each member receives it
        // in its own protocol's format.
        details.fLedGroupDetailsSeekBarB.setProgress(255);
        waitForLine(first, "COLOR R=0 G=0 B=255 W=0 on=1");
        waitForLine(second, "COLOR R=0 G=0 B=255");
        // The members are entries 0 and 1 of the in-memory list, and both now hold 0xff.
        assertEquals(0xff, core().devicesManager.devicesList.get(0).currentColor);
        assertEquals(0xff, core().devicesManager.devicesList.get(1).currentColor);
    }

    @Test
    public void groupSettingsStoreNameFadeTimeAndDefaultColour() throws Exception {
        ControllerStandIn member = standIn("IW");
        CDevice a = led(member, 4, 1, 0x00000080);
        group(0x80, a);
        start();
        // The group is row 1, after its single member.
        longTapRow(deviceList(), 1);
        click(core().ledGroupDetailsFragment.fLedGroupDetailsImageButtonDevSettings);
        CledGroupSettingsFragment settings = core().ledGroupSettingsFragment;
        assertEquals("Grupa", settings.fLedGroupSettingsEditTextDevName.getText().toString());

        click(settings.fLedGroupSettingsButtonSetDefaultColor);
        // Setting the default colour on a group sends the group colour 0x80 to each member as blue
        // 128.
        waitForLine(member, "DEFAULT_COLOR R=0 G=0 B=128 W=0");
        settings.fLedGroupSettingsEditTextDevName.setText("Parter");
        settings.fLedGroupSettingsSeekBarFadeTime.setProgress(40);
        click(settings.fLedGroupSettingsImageButtonOk);

        assertEquals(CCore.EFragment.ledGroupDetailsFragment, core().currentFragment);
        CDevice stored = storedDevices().get(1);
        assertEquals("Parter", stored.name);
        assertEquals(40, stored.fadeTimeout);
        // After OK, the group's startColor is stored as its colour 0x80.
        assertEquals(0x00000080, stored.startColor);
    }

    @Test
    public void demoModeKeepsNameAddressAndPort() {
        // The demo_mode_active preference turns demo mode on before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("net.dortador.illumiwifi", Context.MODE_PRIVATE)
                .edit().putInt("demo_mode_active", 1).commit();
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "Termometr", 9);
        start();
        longTapRow(deviceList(), 0);
        CdevSettingsFragment settings = core().devSettingsFragment;
        settings.fDevSettingsEditTextDevName.setText("Nowa nazwa");
        settings.fDevSettingsEditTextDevAddress.setText("127.0.0.2");
        click(settings.fDevSettingsImageButtonOk);

        // In demo mode, OK shows the settings_locked toast and drops the edits, both in the
        // database and in memory.
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.settings_locked)));
        assertEquals("Termometr", storedDevices().get(0).name);
        assertEquals("Termometr", core().devicesManager.devicesList.get(0).name);
        assertEquals("127.0.0.1", core().devicesManager.devicesList.get(0).ip);
    }
}
