// Stand-in for a Bluetooth LE filter device under Robolectric's Bluetooth shadows: a peripheral
// that the scan finds, that accepts GATT connections with the MLDP service (one data
// characteristic, write and notify) and keeps a 64-byte frame. Over MLDP, 'X' then 'R' makes it
// notify bytes 1..62 of the frame; 'X', 'W' and 63 bytes store them as bytes 1..63.
package it.evnebex.lemconfig.blestandin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BlePeripheral {
    private static final UUID MLDP_SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    private static final UUID MLDP_DATA = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Payload of one notification with the default ATT MTU. */
    private static final int NOTIFY_SIZE = 20;

    private final String address;
    /** The stored frame; the link reads bytes 1..62 and writes bytes 1..63. */
    public final byte[] frame = new byte[64];
    /** False: connection attempts get no answer (out of range). */
    public boolean accepts = true;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;
    /** 0 idle, 1 after 'X'; after "XW", 1 + the frame index the next byte goes to. */
    private int state;

    /** Switches the peripheral on: it advertises (found by scans started later) and takes connections. */
    public BlePeripheral(String address, String name) {
        this.address = address;
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        // Called inside connectGatt, before the app holds the BluetoothGatt: answer afterwards.
        shadowOf(device).setGattConnectionInterceptor(g -> main.post(() -> accept(g)));
    }

    private void accept(BluetoothGatt g) {
        if (!accepts) return;
        ShadowBluetoothGatt s = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(MLDP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(MLDP_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(c);
        gatt = g;
        data = c;
        app = s.getGattCallback();
        state = 0;
        s.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                for (byte b : ch.getValue()) received(b);
                app.onCharacteristicWrite(g, ch, status);
            }
        });
        s.notifyConnection(address);
    }

    /** The link drops, as when the peripheral goes out of range. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void received(byte b) {
        if (state >= 2) {
            frame[state - 1] = b;
            state = state == 64 ? 0 : state + 1;
        } else if (state == 1 && b == 'R') {
            state = 0;
            BluetoothGatt g = gatt;
            BluetoothGattCallback a = app;
            BluetoothGattCharacteristic c = data;
            for (int i = 1; i <= 62; i += NOTIFY_SIZE) {
                byte[] value = Arrays.copyOfRange(frame, i, Math.min(i + NOTIFY_SIZE, 63));
                main.post(() -> a.onCharacteristicChanged(g, c, value));
            }
        } else {
            state = b == 'X' ? 1 : state == 1 && b == 'W' ? 2 : 0;
        }
    }
}
