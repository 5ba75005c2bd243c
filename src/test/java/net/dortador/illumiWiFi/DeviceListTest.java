package net.dortador.illumiWiFi;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DeviceListTest extends AppTestBase {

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
        assertEquals("Salon", ((TextView) row(list, 0).findViewById(R.id.devListDeviceLabel)).getText().toString());
        assertEquals("Kuchnia RGBW", ((TextView) row(list, 1).findViewById(R.id.devListDeviceLabel)).getText().toString());
        assertEquals("Przekaźniki", ((TextView) row(list, 2).findViewById(R.id.d4oListDeviceLabel)).getText().toString());
        assertEquals("Brama wjazdowa", ((TextView) row(list, 3).findViewById(R.id.gateDevListDeviceLabel)).getText().toString());
        assertEquals("Termometr", ((TextView) row(list, 4).findViewById(R.id.thermoDevListDeviceLabel)).getText().toString());
    }
}
