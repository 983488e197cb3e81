package it.evnebex.lemconfig;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

/**
 * Receives the system USB attach intent, re-sends it as USB_DEVICE_ATTACHED with the same device,
 * and finishes. Any other launch action leaves it open.
 */
public class UsbListenerFakeActivity extends Activity {
    /**
     * Must equal the action UsbListenerBroadcast compares against.
     */
    final static String USB_DEVICE_ATTACHED = "it.extensys.usb.action.USB_DEVICE_ATTACHED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get intent used to start this activity
        Intent intent = getIntent();
        //if we come from USB_DEVICE_ATTACHED act as broadcast for device activity
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            //get usb device extra and send a broadcast message
            UsbDevice usbDevice = intent.getParcelableExtra("device");
            Intent usbDeviceIntent = new Intent();
            usbDeviceIntent.setAction(USB_DEVICE_ATTACHED);
            usbDeviceIntent.putExtra("device", usbDevice);
            sendBroadcast(usbDeviceIntent);
            //finish the activity to return to the one already active
            finish();
        }
    }
}
