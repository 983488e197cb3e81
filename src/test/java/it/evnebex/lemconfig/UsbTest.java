package it.evnebex.lemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import it.evnebex.lemconfig.usbstandin.SimDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Attach and detach over USB, on the stand-in devices of stubs/device. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UsbTest {
    private static final int FILTER = 64320;

    @Before
    public void setUp() {
        UsbStandIn.reset();
    }

    private static void assertConnected(DeviceActivity screen, boolean connected) {
        int led = connected ? R.drawable.led_connect : R.drawable.led_off;
        assertEquals(led, shadowOf(screen.connectLed.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(connected ? R.string.connect : R.string.disconnect),
                screen.connectLabel.getText().toString());
    }

    @Test
    public void attachOpensTheScreenConnected() {
        DeviceActivity screen = (DeviceActivity) UsbStandIn.attach(UsbStandIn.create(FILTER));
        assertEquals(DeviceActivityFilter.class, screen.getClass());
        assertTrue(UsbService.isRunning());
        assertEquals(FILTER, UsbService.idDevice());
        assertConnected(screen, true);
    }

    @Test
    public void detachStopsUsbService() {
        SimDevice device = UsbStandIn.create(FILTER);
        DeviceActivity screen = (DeviceActivity) UsbStandIn.attach(device);
        UsbStandIn.detach(device);
        assertEquals(false, UsbService.isRunning());
        assertConnected(screen, false);
    }

    @Test
    public void screenOpenedFromTheGridStartsUsbService() {
        UsbStandIn.plug(UsbStandIn.create(FILTER));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivityFilter.class);
        intent.putExtra("it.extensys.lemdevice.idproduct", FILTER);
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivityFilter.class, intent).setup().get();
        UsbStandIn.runServices();
        assertTrue(UsbService.isRunning());
        assertEquals(FILTER, UsbService.idDevice());
        assertConnected(screen, true);
    }
}
