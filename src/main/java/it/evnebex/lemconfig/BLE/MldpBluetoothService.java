package it.evnebex.lemconfig.BLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bound service holding one BLE link to a module that speaks MLDP, a transparent serial link over
 * one GATT characteristic with write and notify. It broadcasts to this app only: CONNECTED once
 * notifications on the data characteristic are on; DISCONNECTED when an attempt fails, the link
 * drops, or disconnect() closes a ready link; DATA_RECEIVED once per received byte, as unsigned
 * decimal text in the extra BLE_SERVICE_DATA. GATT callbacks arrive on a binder thread.
 */
public class MldpBluetoothService extends Service {
    private static final String TAG = "MldpBluetoothService";
    private static final String ACTION_BLE_CONNECTED = "it.evnebex.lemconfig.BLE.ACTION_BLE_CONNECTED";
    private static final String ACTION_BLE_DISCONNECTED = "it.evnebex.lemconfig.BLE.ACTION_BLE_DISCONNECTED";
    private static final String ACTION_BLE_DATA_RECEIVED = "it.evnebex.lemconfig.BLE.ACTION_BLE_DATA_RECEIVED";
    private static final String BLE_SERVICE_DATA = "BLE_SERVICE_DATA";
    private static final UUID UUID_MLDP_SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    private static final UUID UUID_MLDP_DATA = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
    private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    /**
     * Link of the current attempt or connection; callbacks of any other link are ignored.
     */
    private BluetoothGatt gatt;
    /**
     * The data characteristic once its notifications are on; null while the link is not ready.
     */
    private BluetoothGattCharacteristic dataChar;

    public class LocalBinder extends Binder {
        public MldpBluetoothService getService() {
            return MldpBluetoothService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    public boolean isBluetoothRadioEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Drops any previous link without a broadcast and starts an attempt. False means no attempt
     * started; otherwise CONNECTED or DISCONNECTED follows.
     */
    public boolean connect(String address) {
        close();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        Log.d(TAG, "connect " + address);
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    /**
     * Closes the link. Only a ready link reports DISCONNECTED; an attempt in progress ends silently.
     */
    public void disconnect() {
        boolean wasReady = dataChar != null;
        close();
        if (wasReady) {
            broadcast(new Intent(ACTION_BLE_DISCONNECTED));
        }
    }

    /**
     * Writes the string to the data characteristic, one byte per char (ISO-8859-1).
     */
    public void writeMLDP(String s) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = dataChar;
        if (g == null || c == null) {
            return;
        }
        c.setValue(s.getBytes(StandardCharsets.ISO_8859_1));
        g.writeCharacteristic(c);
    }

    private void close() {
        BluetoothGatt g = gatt;
        // Cleared first, so callbacks that disconnect() may trigger are ignored.
        gatt = null;
        dataChar = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    private void fail() {
        close();
        broadcast(new Intent(ACTION_BLE_DISCONNECTED));
    }

    private void broadcast(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    private void received(BluetoothGatt g, byte[] value) {
        if (g != gatt || value == null) {
            return;
        }
        for (byte b : value) {
            broadcast(new Intent(ACTION_BLE_DATA_RECEIVED).putExtra(BLE_SERVICE_DATA, Integer.toString(b & 0xFF)));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Log.d(TAG, "connection state " + newState + " status " + status);
            if (g != gatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    fail();
                }
            } else {
                fail();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) {
                return;
            }
            BluetoothGattService service = g.getService(UUID_MLDP_SERVICE);
            BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(UUID_MLDP_DATA);
            BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(UUID_CLIENT_CONFIG);
            if (status != BluetoothGatt.GATT_SUCCESS || d == null || !g.setCharacteristicNotification(c, true)) {
                fail();
                return;
            }
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(d)) {
                fail();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g != gatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail();
                return;
            }
            dataChar = d.getCharacteristic();
            broadcast(new Intent(ACTION_BLE_CONNECTED));
        }

        // Android 13 and later call the three-argument form only, older versions the other one.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            received(g, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            received(g, value);
        }
    };
}
