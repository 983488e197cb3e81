/*
 * Lists the BLE devices seen during a timed scan and returns the one the user taps to the caller.
 * onCreate wires the list and the check box, then either asks for the location permission or scans
 * at once; the permission answer also starts the scan. startScan posts stopScan to run after
 * SCAN_TIME, and each new address found is appended to devices and listAdapter together, so a list
 * position also indexes devices. onDestroy cancels the pending stop and runs it at once.
 */
package it.evnebex.lemconfig.BLE;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import it.evnebex.lemconfig.R;

/**
 * Scans for BLE devices for SCAN_TIME ms and lists them. Tapping one returns RESULT_OK with the
 * extras BLE_SCAN_DEVICE_ADDRESS, BLE_SCAN_DEVICE_NAME and BLE_SCAN_AUTO_CONNECT (the check box).
 */
public class MldpBluetoothScanActivity extends Activity {
    /**
     * Scan length in milliseconds: 10000 gives a 10-second scan before stopScan runs.
     */
    private static final long SCAN_TIME = 10000;

    /**
     * Kept in step with listAdapter: entry i here is row i of the list, which the click listener
     * relies on.
     */
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * activity.
     */
    private final Handler handler = new Handler();
    private ArrayAdapter<String> listAdapter;
    private CheckBox autoConnect;
    /**
     * Non-null only while a scan is running; stopScan sets it back to null so a second stop does
     * nothing.
     */
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices keep advertising during the scan, so a result whose address is already
            // listed is dropped; otherwise the same device would get a new row each time.
            for (BluetoothDevice d : devices) {
                if (d.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            devices.add(device);
            String name = device.getName();
            // Row text is the name, or the unknown-device string when the name is null, then a
            // newline and the address, e.g. "FL4 BLE\n00:1E:C0:12:34:56".
            listAdapter.add((name != null ? name : getString(R.string.ble_unknown_device)) + "\n" + device.getAddress());
        }
    };

    private final Runnable stopScan = new Runnable() {
        public void run() {
            // Guards against stopping twice, since the timer and onDestroy can both run this.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
                scanner = null;
            }
            // Restores the title that startScan replaced with the scanning text.
            setTitle(R.string.ble_devices);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_scan);
        autoConnect = (CheckBox) findViewById(R.id.ble_auto_connect);
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.ble_device_list);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in devices because rows are only ever added together with
                // an entry there.
                BluetoothDevice device = devices.get(position);
                Intent result = new Intent();
                result.putExtra("BLE_SCAN_DEVICE_ADDRESS", device.getAddress());
                // getName can be null; the extra is then stored as null.
                result.putExtra("BLE_SCAN_DEVICE_NAME", device.getName());
                result.putExtra("BLE_SCAN_AUTO_CONNECT", autoConnect.isChecked());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        // From Android 6 a BLE scan finds nothing without the location permission.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the scan then starts from onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the request code and the grant results and scans in every case.
        startScan();
    }

    private void startScan() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getBluetoothLeScanner gives null when Bluetooth is off, and the method then returns
        // without changing the title or scheduling a stop.
        scanner = manager.getAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        setTitle(R.string.ble_scanning);
        scanner.startScan(scanCallback);
        // The same Runnable is removed in onDestroy, so the two must stay one object.
        handler.postDelayed(stopScan, SCAN_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending stop first keeps it from running after the activity is gone;
        // running it now ends a scan that is still in progress.
        handler.removeCallbacks(stopScan);
        stopScan.run();
        super.onDestroy();
    }
}
