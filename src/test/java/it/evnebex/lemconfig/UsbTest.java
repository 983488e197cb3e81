package it.evnebex.lemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;

import it.evnebex.lemconfig.usbstandin.SimDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Attach and detach over USB, on the stand-in devices of stubs/device. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UsbTest {
    /**
     * Filter product id, which opens DeviceActivityFilter, as attachOpensTheScreenConnected
     * asserts.
     */
    private static final int FILTER = 64320;

    @Before
    public void setUp() {
        UsbStandIn.reset();
    }

    /**
     * Connected means the led_connect drawable with the connect label. Disconnected means led_off
     * with the disconnect label.
     */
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
        // Detaching alone must stop the service and switch the screen to disconnected.
        UsbStandIn.detach(device);
        assertEquals(false, UsbService.isRunning());
        assertConnected(screen, false);
    }

    /**
     * A read on each family's screen, through each exchange of UsbService: single packet (filter),
     * single packet then end-token bulk (modulator), chunked DSP, Sat-IF protocol. Once the screen
     * is done, no connection to the device is left open.
     */
    @Test
    public void readsCloseEveryConnection() throws Exception {
        // The families run in the order filter, modulator, DSP, Sat-IF. Each device is detached
        // before the next one is created.
        for (int productId : new int[] {FILTER, 64336, 64368, 64352}) {
            SimDevice device = UsbStandIn.create(productId);
            Activity screen = UsbStandIn.attach(device);
            assertTrue(Start.click(screen.getWindow().getDecorView(), "Read"));
            // readDone is polled while the looper advances, and the test fails if it is still
            // false when the limit runs out.
            assertTrue(UsbStandIn.idleUntil(() -> readDone(screen), 30000));
            assertEquals("connections left open to " + productId, 0, device.openConnections());
            UsbStandIn.detach(device);
        }
    }

    /** No progress spinner up and the busy led, where the screen has one, off. */
    private static boolean readDone(Activity screen) {
        // Only the filter and Sat-IF screens have busyLed, so on the other screens the dialog
        // check alone decides.
        ImageView busy = screen instanceof DeviceActivityFilter ? ((DeviceActivityFilter) screen).busyLed
                : screen instanceof DeviceActivityIfSat ? ((DeviceActivityIfSat) screen).busyLed : null;
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())
                && (busy == null || shadowOf(busy.getDrawable()).getCreatedFromResId() == R.drawable.led_off);
    }

    @Test
    public void screenOpenedFromTheGridStartsUsbService() {
        // The device is only plugged, not attached. The screen is then built from an intent, the
        // way the grid tap does it.
        UsbStandIn.plug(UsbStandIn.create(FILTER));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivityFilter.class);
        // This extra carries the product id to the screen.
        intent.putExtra("it.extensys.lemdevice.idproduct", FILTER);
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivityFilter.class, intent).setup().get();
        // The service checks come after runServices.
        UsbStandIn.runServices();
        assertTrue(UsbService.isRunning());
        assertEquals(FILTER, UsbService.idDevice());
        assertConnected(screen, true);
    }
}
