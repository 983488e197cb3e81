// Stand-in for USB hardware under Robolectric: plugs simulated devices in and out, and on attach
// and detach plays Android's part (the attach activity, the broadcast, the started UsbService and
// the screen the app asks for). Needs the shadows named in src/test/resources/robolectric.properties.
package it.evnebex.lemconfig.usbstandin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import de.greenrobot.event.EventBus;

import it.evnebex.lemconfig.UsbListenerFakeActivity;
import it.evnebex.lemconfig.UsbService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class UsbStandIn {
    private static final Map<String, SimDevice> devices = new ConcurrentHashMap<>();
    private static int address = 1;
    private static int startId;
    private static ServiceController<UsbService> service;
    private static ActivityController<? extends Activity> screen;

    private UsbStandIn() {
    }

    /** A new simulated device of the family the product's JSON "type" names. */
    public static SimDevice create(int productId) {
        switch (json(productId).optString("type")) {
            case "F":
            case "E":
                return new FilterDevice(productId);
            case "S":
                return new SatIfDevice(productId);
            case "D":
                return new DspDevice(productId);
            case "M":
                return new ModulatorDevice(productId);
            default:
                throw new IllegalArgumentException("no simulated device for product " + productId);
        }
    }

    /** The asset <productId>.json, as the app reads it. */
    public static JSONObject json(int productId) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(productId + ".json")) {
            return new JSONObject(new String(in.readAllBytes()));
        } catch (Exception e) {
            throw new IllegalArgumentException("asset " + productId + ".json", e);
        }
    }

    /** The attached simulated device of a product, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends SimDevice> T device(int productId) {
        for (SimDevice d : devices.values()) {
            if (d.productId == productId) return (T) d;
        }
        return null;
    }

    static SimDevice deviceOf(UsbDevice usbDevice) {
        return devices.get(usbDevice.getDeviceName());
    }

    /**
     * Plugs the device in without telling the app: a UsbDevice whose interface 0 holds interrupt
     * endpoints IN 0x81 and OUT 0x01 of 64 bytes, listed by UsbManager with permission granted.
     */
    public static UsbDevice plug(SimDevice d) {
        UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_HID, 0, 0);
        intf.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, SimDevice.PACKET, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, SimDevice.PACKET, 1)});
        UsbConfiguration conf = new UsbConfiguration(1, null, 0x80, 50);
        conf.setInterfaces(new Parcelable[] {intf});
        String name = String.format("/dev/bus/usb/001/%03d", address++);
        d.usbDevice = new UsbDevice.Builder(name, d.vendorId, d.productId, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] {conf}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return null;
                    }
                });
        d.attached = true;
        devices.put(name, d);
        usbManager().addOrUpdateUsbDevice(d.usbDevice, true);
        return d.usbDevice;
    }

    /** Pulls the device out without telling the app; transfers to it fail from now on. */
    public static void unplug(SimDevice d) {
        devices.remove(d.usbDevice.getDeviceName());
        usbManager().removeUsbDevice(d.usbDevice);
        synchronized (d) {
            d.attached = false;
            d.notifyAll();
        }
    }

    /**
     * Plugs the device in as Android does: UsbListenerFakeActivity, started with
     * ACTION_USB_DEVICE_ATTACHED, comes over the screen opened last (which pauses) and re-sends the
     * broadcast; the receiver runs, then the UsbService it started, then the screen it started
     * (CLEAR_TOP: a screen of the same class is destroyed, another one stopped). Returns that
     * screen, or null.
     */
    public static Activity attach(SimDevice d) {
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attached.putExtra(UsbManager.EXTRA_DEVICE, plug(d));
        ActivityController<? extends Activity> last = screen != null && !screen.get().isDestroyed() ? screen : null;
        if (last != null) last.pause();
        Robolectric.buildActivity(UsbListenerFakeActivity.class, attached).create().destroy();
        idle();
        runServices();
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            if (last != null) last.resume();
            return null;
        }
        if (last != null) last.stop();
        if (last != null && last.get().getClass().getName().equals(next.getComponent().getClassName())) last.destroy();
        try {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        runServices();
        return screen.get();
    }

    /** Pulls the device out as Android does: ACTION_USB_DEVICE_DETACHED, then stops UsbService. */
    public static void detach(SimDevice d) {
        UsbDevice usbDevice = d.usbDevice;
        unplug(d);
        Intent detached = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
        detached.putExtra(UsbManager.EXTRA_DEVICE, usbDevice);
        app().sendBroadcast(detached);
        idle();
        runServices();
    }

    /**
     * Plays Android's part for the services the app stopped or started since the last call:
     * UsbService is created and its onStartCommand run, or destroyed. Other services are dropped.
     */
    public static void runServices() {
        ShadowApplication app = shadowOf(app());
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            if (isUsbService(i) && service != null) {
                service.destroy();
                service = null;
            }
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            if (!isUsbService(i)) continue;
            if (service == null) service = Robolectric.buildService(UsbService.class, i).create();
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    private static boolean isUsbService(Intent i) {
        return i.getComponent() != null && i.getComponent().getClassName().equals(UsbService.class.getName());
    }

    /** Runs the main looper until done holds or timeoutMs passes; background tasks go on meanwhile. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For test setup: pulls every device out and clears the statics that outlive a test. */
    public static void reset() {
        for (SimDevice d : devices.values()) {
            synchronized (d) {
                d.attached = false;
                d.notifyAll();
            }
        }
        devices.clear();
        service = null;
        screen = null;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(UsbService.class, "isRunning", false);
        ReflectionHelpers.setStaticField(UsbService.class, "idDevice", -1);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowUsbManager usbManager() {
        return Shadow.extract(app().getSystemService(UsbManager.class));
    }
}
