/*
 * Robolectric tests of DeviceActivityFilter talking over MldpBluetoothService to a BlePeripheral
 * at ADDR. setUp enables the shadow adapter, grants the location permission and copies the frame
 * of a FilterDevice into the peripheral. open() binds the service and builds the screen; pick()
 * plays the user in the scan activity the screen started and hands its result back; connected()
 * chains the two and checks the LED. The looper is paused, so after every action idle() or
 * UsbStandIn.idleUntil must run the queued main-thread work before anything is asserted.
 */
package it.evnebex.lemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import it.evnebex.lemconfig.BLE.MldpBluetoothScanActivity;
import it.evnebex.lemconfig.BLE.MldpBluetoothService;
import it.evnebex.lemconfig.blestandin.BlePeripheral;
import it.evnebex.lemconfig.usbstandin.FilterDevice;
import it.evnebex.lemconfig.usbstandin.UsbStandIn;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The filter screen over Bluetooth LE (MLDP), on the peripheral stand-in of stubs/device. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BleTest {
    /**
     * Product id sent to the screen as an extra and used to build the FilterDevice frame.
     */
    private static final int PID = 64322;
    /**
     * Must pass BluetoothAdapter.checkBluetoothAddress, or connect() returns false before any
     * attempt.
     */
    private static final String ADDR = "00:1E:C0:12:34:56";
    private Application app;
    private BluetoothAdapter adapter;
    private BlePeripheral peripheral;
    private ServiceController<MldpBluetoothService> service;
    private ActivityController<DeviceActivityFilter> screen;

    @Before
    public void setUp() {
        // Resets the static state shared by the tests.
        UsbStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Enabled, so the screen goes straight to the scan; bluetoothOffAsksToEnableItThenScans
        // turns it off again.
        shadowOf(adapter).setEnabled(true);
        // With the permission granted, the scan activity skips the request and calls startScan in
        // onCreate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        peripheral = new BlePeripheral(ADDR, "FL4 BLE");
        byte[] factory = new FilterDevice(PID).frame;
        // Only factory.length bytes are copied; any other bytes of the peripheral frame keep their
        // values.
        System.arraycopy(factory, 0, peripheral.frame, 0, factory.length);
    }

    /** Opens the screen as the grid does; Android creates the service it binds. */
    private DeviceActivityFilter open() {
        // The service is created here, and its binder is registered below, so the screen's
        // bindService receives this instance.
        service = Robolectric.buildService(MldpBluetoothService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MldpBluetoothService.class), service.get().onBind(null));
        Intent i = new Intent(app, DeviceActivityFilter.class).putExtra("it.extensys.lemdevice.idproduct", PID);
        // setup() runs create, start and resume; idle() then runs the work those steps queued.
        screen = Robolectric.buildActivity(DeviceActivityFilter.class, i).setup();
        idle();
        return screen.get();
    }

    /** Leaves the screen; its unbind was the last, so Android destroys the service. */
    private void close() {
        // Destroying the screen drops its binding before the service is destroyed, and the
        // service's onDestroy closes any link.
        screen.pause().stop().destroy();
        service.destroy();
    }

    /** Plays the user in the scan screen the app opened: picks the stand-in, with auto-connect or not. */
    private void pick(DeviceActivityFilter s, boolean autoConnect) {
        // The screen must have started the scan activity for a result; the class name check makes
        // sure it is MldpBluetoothScanActivity.
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(MldpBluetoothScanActivity.class.getName(), req.intent.getComponent().getClassName());
        // Built from the same intent, so setup runs onCreate and the scan starts at once because
        // the permission is granted.
        Activity scan = Robolectric.buildActivity(MldpBluetoothScanActivity.class, req.intent).setup().get();
        ListView list = scan.findViewById(R.id.ble_device_list);
        // Lays out the rows so that getItemAtPosition and performItemClick have something to work
        // on.
        shadowOf(list).populateItems();
        assertEquals("FL4 BLE\n" + ADDR, list.getItemAtPosition(0));
        ((CheckBox) scan.findViewById(R.id.ble_auto_connect)).setChecked(autoConnect);
        // The click sets RESULT_OK with the address, name and check box state, then finishes the
        // scan activity.
        shadowOf(list).performItemClick(0);
        shadowOf(s).receiveResult(req.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Lets the connection callbacks and broadcasts reach the screen before the caller asserts.
        idle();
    }

    private DeviceActivityFilter connected() {
        DeviceActivityFilter s = open();
        pick(s, false);
        assertConnected(s, true);
        return s;
    }

    /**
     * Checks both the LED drawable resource and the text of the connect label against the expected
     * state.
     */
    private static void assertConnected(DeviceActivityFilter s, boolean on) {
        assertEquals(on ? R.drawable.led_connect_ble : R.drawable.led_off,
                shadowOf(s.connectLed.getDrawable()).getCreatedFromResId());
        assertEquals(s.getString(on ? R.string.connect : R.string.disconnect), s.connectLabel.getText().toString());
    }

    /** The dialog on screen shows the message; the user presses its Scan button. */
    private static void pressScanIn(DeviceActivityFilter s, int message) {
        // The latest alert must be on screen with the given message; its positive button is the
        // Scan button of ShowAlertDialogs.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(s.getString(message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Walks the whole view tree and clicks every Button whose text matches, so two matching
     * buttons would both be clicked.
     */
    private static void click(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            click(((ViewGroup) v).getChildAt(i), text);
        }
    }

    private static void click(Activity s, int text) {
        click(s.getWindow().getDecorView(), s.getString(text));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Runs the tasks already due on the paused main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingTheScannedPeripheralConnects() {
        DeviceActivityFilter s = open();
        // Exactly one connection must be bound after opening.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertConnected(s, false);
        pick(s, false);
        assertConnected(s, true);
    }

    @Test
    public void bluetoothOffAsksToEnableItThenScans() {
        // With the adapter off, the screen is expected to ask to enable Bluetooth instead of
        // scanning.
        shadowOf(adapter).setEnabled(false);
        DeviceActivityFilter s = open();
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, req.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        // Bluetooth is turned on before the result is delivered, so the screen's follow-up finds
        // it enabled.
        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, null);
        pick(s, false);
        assertConnected(s, true);
    }

    @Test
    public void autoConnectReachesTheStoredAddressWithoutScan() {
        // The first pick with auto-connect set stores the address; close() then ends that screen
        // and its service.
        open();
        pick(screen.get(), true);
        assertConnected(screen.get(), true);
        close();
        DeviceActivityFilter s = open();
        // Reopening must connect without starting the scan activity, and the dialog shown while
        // connecting must be gone.
        assertNull(shadowOf(s).getNextStartedActivityForResult());
        assertConnected(s, true);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readFillsTheViewsFromThePeripheralFrame() throws Exception {
        byte[] f = peripheral.frame;
        // The assertions below expect bytes 3, 4 and 5 to show as the channel range "E30-E35" and
        // the attenuation "-5 dB" of the first filter.
        f[3] = 30;
        f[4] = 35;
        f[5] = 5;
        f[33] = (byte) 0xEC;
        DeviceActivityFilter s = connected();
        click(s, R.string.flt_read);
        // The read runs asynchronously, so the test polls for up to 2000 ms until the hardware
        // version appears.
        assertTrue(UsbStandIn.idleUntil(() -> text(s.findViewById(R.id.hwVersion)).equals("HW v1.2"), 2000));
        assertEquals("FW v4.0", text(s.findViewById(R.id.swVersion)));
        View f1 = s.lemDevice.getFilterViewList().get(0);
        assertEquals("E30-E35", text(f1.findViewById(R.id.channelRange)));
        assertEquals("-5 dB", text(f1.findViewById(R.id.attenuation)));
        assertEquals("20 dB", text(s.lemDevice.getInputViewList().get(0).findViewById(R.id.attenuation)));
    }

    @Test
    public void sendLeavesThePeripheralHoldingTheScreenValues() throws Exception {
        peripheral.frame[33] = (byte) 0xEC;
        peripheral.frame[48] = (byte) 0x90;
        DeviceActivityFilter s = connected();
        click(s, R.string.flt_read);
        assertTrue(UsbStandIn.idleUntil(() -> s.lemDevice.getInputListTop().get(0).getAttenuation() == -20, 2000));
        // With the frame zeroed, any byte found in it afterwards was written by the send.
        Arrays.fill(peripheral.frame, (byte) 0); // so only the send can fill it
        click(s, R.string.flt_send);
        // The send is over when the busy LED goes off; up to 15000 ms are allowed.
        assertTrue(UsbStandIn.idleUntil(() -> shadowOf(s.busyLed.getDrawable())
                .getCreatedFromResId() == R.drawable.led_off, 15000));
        // The expected frame is what the screen's device object writes into a blank 64-byte
        // buffer, compared with its byte 0 cleared.
        byte[] expected = s.lemDevice.writeByte(new byte[64]);
        expected[0] = 0;
        assertEquals(Arrays.toString(expected), Arrays.toString(peripheral.frame));
        // Bytes 33 and 48 set before the read must come back unchanged after the read and send
        // round trip.
        assertEquals((byte) 0xEC, peripheral.frame[33]);
        assertEquals((byte) 0x90, peripheral.frame[48]);
    }

    @Test
    public void droppedConnectionShowsLostConnectionAndOffersTheScan() {
        DeviceActivityFilter s = connected();
        // Dropping the link from the peripheral side must switch the LED off and bring up the
        // lost-connection alert.
        peripheral.drop();
        idle();
        assertConnected(s, false);
        pressScanIn(s, R.string.ble_lost_connection);
        pick(s, false);
        assertConnected(s, true);
    }

    @Test
    public void leavingTheScreenWhileConnectingEndsTheAttemptQuietly() {
        // With accepts off, the peripheral never completes the connection.
        peripheral.accepts = false;
        DeviceActivityFilter s = open();
        pick(s, false);
        close();
        // Advancing 5000 ms after leaving the screen must still raise no failed-to-connect alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void connectionNotUpInTimeShowsFailedToConnectAndOffersTheScan() {
        peripheral.accepts = false;
        DeviceActivityFilter s = open();
        pick(s, false);
        // 4900 ms after the pick nothing is shown; the next 100 ms bring the total to 5000, when
        // the failed-to-connect alert must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertConnected(s, false);
        pressScanIn(s, R.string.ble_failed_to_connect);
        // Accepting again so the rescan offered by the alert connects.
        peripheral.accepts = true;
        pick(s, false);
        assertConnected(s, true);
    }
}
