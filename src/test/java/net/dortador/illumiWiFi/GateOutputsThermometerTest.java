/*
 * Robolectric tests of the gate, four-output and thermometer screens and rows, built on the
 * AppTestBase helpers. Gate tests check how the on time and output number are shown, parsed and
 * stored, and how the gate row's icon follows a pulse. Output tests check which switches the
 * details screen shows, what each switch sends, the periodic state requests and the stored names
 * and enabled flags. The thermometer test follows its row from a read temperature to dashes and an
 * error image once its ControllerStandIn is closed.
 */
package net.dortador.illumiWiFi;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.Locale;

import standin.ControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GateOutputsThermometerTest extends AppTestBase {

    int lines(ControllerStandIn standIn, String text) {
        synchronized (standIn.lines) {
            // Counts, under the list's monitor, the printed lines that contain the text.
            return (int) standIn.lines.stream().filter(line -> line.contains(text)).count();
        }
    }

    @Test
    public void gateSettingsShowAndStoreTheOnTimeInStepsAndTheOutput() {
        CDevice gate = addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama", 9);
        gate.fadeTimeout = 20;
        gate.currentColor = 1;
        db().updateDevice(gate);
        start();

        longTapRow(deviceList(), 0);
        CgateDevSettingsFragment settings = core().gateDevSettingsFragment;
        assertEquals("Brama", settings.fGateDevSettingsEditTextDevName.getText().toString());
        // 20 stored steps are shown as 0.50, that is 40 steps per second, and currentColor 1
        // selects spinner item 1.
        assertEquals("0.50", settings.fGateDevSettingsEditTextOutputOnTime.getText().toString());
        assertEquals(1, settings.fGateDevSettingsSpinnerOutputNumber.getSelectedItemPosition());

        // 1.5 is stored as 60 steps and 0.01 as 2; text that is not a number stores 20, the value
        // a new gate gets, not the 2 stored just before it. The output alternates 0, 1, 0.
        String[] onTimes = {"1.5", "0.01", "pół"};
        int[] steps = {60, 2, 20};
        for (int i = 0; i < onTimes.length; i++) {
            // Read again after each long tap rather than kept from the previous round.
            settings = core().gateDevSettingsFragment;
            settings.fGateDevSettingsEditTextOutputOnTime.setText(onTimes[i]);
            settings.fGateDevSettingsSpinnerOutputNumber.setSelection(i % 2);
            click(settings.fGateDevSettingsImageButtonOk);
            assertEquals(CCore.EFragment.devListFragment, core().currentFragment);
            assertEquals(steps[i], storedDevices().get(0).fadeTimeout);
            assertEquals(i % 2, storedDevices().get(0).currentColor);
            longTapRow(deviceList(), 0);
        }
    }

    @Test
    public void gateOnTimeStaysWhenSettingsAreLeftUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under this locale the on time is shown with a comma, and leaving with OK must read it
        // back as the same 40 steps.
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            CDevice gate = addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama", 9);
            gate.fadeTimeout = 40;
            db().updateDevice(gate);
            start();

            longTapRow(deviceList(), 0);
            click(core().gateDevSettingsFragment.fGateDevSettingsImageButtonOk);
            assertEquals(40, storedDevices().get(0).fadeTimeout);
        } finally {
            // The JVM-wide default is put back so later tests keep their locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void gateImageFollowsTheInputsThroughAPulse() throws Exception {
        ControllerStandIn gate = standIn("IG");
        addDevice(CDevice.EDevType.WIFIGATE, 4, 1, "Brama", gate.port);
        start();
        // The app has read the gate's inputs once before the pulse is sent.
        waitForLine(gate, "GATE_INPUTS -> 1");

        tapRow(deviceList(), 0);
        // During the pulse the row shows the opening icon first and then the open icon.
        waitFor("moving gate", () -> gateImage() == R.drawable.gate_opening_list_icon);
        waitFor("open gate", () -> gateImage() == R.drawable.gate_open_list_icon);
    }

    int gateImage() {
        // Resource id the row's gate drawable was created from.
        return shadowOf(((ImageView) row(deviceList(), 0).findViewById(R.id.gateDevListDeviceImage)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void outputDetailsShowNamedEnabledOutputsAndSwitchesSendEachChannel() throws Exception {
        CDevice shown = addDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1, "Wyjścia", 9);
        // Output 2 is disabled and output 4 gets a null name; the details screen hides both
        // switches and labels output 3 with its name.
        shown.output2Enabled = false;
        shown.output3Name = "Pompa";
        shown.output4Name = null;
        db().updateDevice(shown);
        ControllerStandIn outputs = standIn("IO");
        addDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1, "Przekaźniki", outputs.port);
        MainActivity activity = start();
        longTapRow(deviceList(), 0);
        Cd4oDevDetailsFragment details = core().d4oDevDetailsFragment;
        assertEquals("Wyjścia", details.fD4oDevDetailsTextViewDeviceName.getText().toString());
        assertEquals(View.VISIBLE, details.fD4oDevDetailsSwitchOutput1.getVisibility());
        assertEquals(View.GONE, details.fD4oDevDetailsSwitchOutput2.getVisibility());
        assertEquals("Pompa", details.fD4oDevDetailsSwitchOutput3.getText().toString());
        assertEquals(View.GONE, details.fD4oDevDetailsSwitchOutput4.getVisibility());

        activity.onBackPressed();
        idle();
        longTapRow(deviceList(), 1);
        details = core().d4oDevDetailsFragment;
        // Switch 1 appears twice, so the last click turns it off again.
        View[] switches = {details.fD4oDevDetailsSwitchOutput1, details.fD4oDevDetailsSwitchOutput2,
                details.fD4oDevDetailsSwitchOutput3, details.fD4oDevDetailsSwitchOutput4, details.fD4oDevDetailsSwitchOutput1};
        String[] sent = {"CHANNEL R=255", "CHANNEL G=255", "CHANNEL B=255", "CHANNEL W=255", "CHANNEL R=0"};
        for (int i = 0; i < switches.length; i++) {
            // Each click waits for the sender to be free before it sends.
            waitForSender();
            click(switches[i]);
            waitForLine(outputs, sent[i]);
        }
        // Each channel is one byte of currentColor, W at the top then R, G and B, so W, G and B on
        // with R off give 0xff00ffff.
        assertEquals(0xff00ffff, core().devicesManager.getActiveDevice().currentColor);
    }

    @Test
    public void outputDetailsAskForTheStateEveryFiveSecondsUntilLeft() throws Exception {
        ControllerStandIn outputs = standIn("IO");
        addDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1, "Wyjścia", outputs.port);
        MainActivity activity = start();
        // The list poller is stopped so that only the details screen asks for the state.
        stopPoller();
        longTapRow(deviceList(), 0);
        Cd4oDevDetailsFragment details = core().d4oDevDetailsFragment;
        assertFalse(details.fD4oDevDetailsSwitchOutput1.isChecked());
        outputs.red = 200;
        outputs.blue = 100;
        int asked = lines(outputs, "GET_STATE");

        // Five seconds of looper time trigger the details screen's next state request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Red 200 and blue 100 are 0xc8 and 0x64, which gives 0xc80064.
        waitFor("state answer", () -> core().devicesManager.getActiveDevice().currentColor == 0xc80064);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(details.fD4oDevDetailsSwitchOutput1.isChecked());
        assertFalse(details.fD4oDevDetailsSwitchOutput3.isChecked());
        assertEquals(asked + 1, lines(outputs, "GET_STATE"));

        activity.onBackPressed();
        idle();
        // After the details screen is left and the poller is stopped, 20 s of looper time and 300
        // ms of real time bring no further request.
        stopPoller();
        asked = lines(outputs, "GET_STATE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(300);
        assertEquals(asked, lines(outputs, "GET_STATE"));
    }

    @Test
    public void outputSettingsShowAndKeepNamesAndEnabledBoxes() {
        addDevice(CDevice.EDevType.ILLUMIWIFI4O, 4, 1, "Wyjścia", 9);
        start();
        longTapRow(deviceList(), 0);
        click(core().d4oDevDetailsFragment.fD4oDevDetailsImageButtonDevSettings);
        Cd4oDevSettingsFragment settings = core().d4oDevSettingsFragment;
        // A new outputs device starts with numbered output names and every output enabled.
        assertEquals("Wyjście 1", settings.fD4oDevSettingsEditTextOutput1Name.getText().toString());
        assertTrue(settings.fD4oDevSettingsCheckBoxOutput2Active.isChecked());

        settings.fD4oDevSettingsEditTextOutput1Name.setText("Brama garażu");
        settings.fD4oDevSettingsCheckBoxOutput2Active.setChecked(false);
        // OK returns to the details screen, which shows the new name and hides output 2; the
        // restart shows both were stored.
        click(settings.fD4oDevSettingsImageButtonOk);
        assertEquals(CCore.EFragment.d4oDevDetailsFragment, core().currentFragment);
        assertEquals("Brama garażu", core().d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput1.getText().toString());
        assertEquals(View.GONE, core().d4oDevDetailsFragment.fD4oDevDetailsSwitchOutput2.getVisibility());

        restart();
        assertEquals("Brama garażu", storedDevices().get(0).output1Name);
        assertFalse(storedDevices().get(0).output2Enabled);
    }

    @Test
    public void thermometerRowShowsTheTemperatureThenDashesAndErrorWhenItStopsAnswering() throws Exception {
        ControllerStandIn thermometer = standIn("WT");
        thermometer.temperature = 7.5;
        addDevice(CDevice.EDevType.WIFITHERMO, 1, 0, "Termometr", thermometer.port);
        start();
        // 7.5 is shown with two decimals and the Celsius sign.
        waitFor("temperature", () -> temperature().equals("7.50 \u2103"));

        thermometer.close();
        // Once the ControllerStandIn is closed the row shows dashes and its error image together.
        waitFor("dashes and error", () -> temperature().equals("--.-- \u2103")
                && row(deviceList(), 0).findViewById(R.id.thermoDevListErrorImage).getVisibility() == View.VISIBLE);
    }

    String temperature() {
        // Temperature text of the first row.
        return ((TextView) row(deviceList(), 0).findViewById(R.id.thermoDevListDeviceTemperature)).getText().toString();
    }
}
