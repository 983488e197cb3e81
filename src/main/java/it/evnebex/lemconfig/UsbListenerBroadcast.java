/*
 * Reacts to a USB device being detached and to the app's own attach broadcast. On detach it stops
 * UsbService and posts a DISCONNECT DeviceEvent with the product id. On attach it starts
 * UsbService with the device, opens the screen that matches the device type, and posts a sticky
 * CONNECT event.
 */
package it.evnebex.lemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import de.greenrobot.event.EventBus;

import it.evnebex.lemconfig.event.DeviceEvent;
import it.evnebex.lemconfig.model.LemDevice;

public class UsbListenerBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // "device" is the extra key used by the system's USB intents and by
        // UsbListenerFakeActivity.
        UsbDevice usbDevice = intent.getParcelableExtra("device");
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                context.stopService(new Intent(context, UsbService.class));

                EventBus.getDefault().post(new DeviceEvent(usbDevice.getProductId(), DeviceEvent.DISCONNECT));
        }
        else if (intent.getAction().equals(UsbListenerFakeActivity.USB_DEVICE_ATTACHED)) {
                Intent usbService = new Intent(context, UsbService.class);
                usbService.putExtra("device", usbDevice);
                context.startService(usbService);


                Intent activity;
                // The type is derived from the product id. M opens the modulator screen, S the
                // IfSat screen and D the DSP screen; F, E and any other type open the filter
                // screen.
                switch (LemDevice.parseTypeDevice(context, usbDevice.getProductId())) {
                    case M:
                        activity = new Intent(context, DeviceActivityModulator.class);
                        break;
                    case F:
                        activity = new Intent(context, DeviceActivityFilter.class);
                        break;
                    case E:
                        activity = new Intent(context, DeviceActivityFilter.class);
                        break;
                    case S:
                        activity = new Intent(context, DeviceActivityIfSat.class);
                        break;
                    case D:
                        activity = new Intent(context, DeviceActivityDSP.class);
                        break;
                    default:
                        activity = new Intent(context, DeviceActivityFilter.class);
                }
                // NEW_TASK is needed because a receiver's context is not an activity. If that
                // screen is already in the task, CLEAR_TOP closes the screens above it.
                activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.putExtra(LemDevice.ID_PRODUCT, usbDevice.getProductId());

                context.startActivity(activity);
                // Sticky: the screen started above registers only after
                // UsbService has run, and takes it then (DeviceActivity.onResume).
                EventBus.getDefault().postSticky(new DeviceEvent(usbDevice.getProductId(), DeviceEvent.CONNECT));

        }
    }

}
