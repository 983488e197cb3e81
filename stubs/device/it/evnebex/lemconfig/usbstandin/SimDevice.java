// Stand-in for USB hardware under Robolectric: the base of a simulated device. A family subclass
// answers each 64-byte OUT packet in onOut by queueing IN replies with reply(); the shadows of
// UsbDeviceConnection and UsbRequest hand it the app's OUT packets and serve IN reads from its
// replies. UsbStandIn binds it to a UsbDevice.
package it.evnebex.lemconfig.usbstandin;

import android.hardware.usb.UsbDevice;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SimDevice {
    public static final int PACKET = 64;

    public final int productId;
    public final int vendorId;
    /** The asset JSON of the product, as the app reads it. */
    public final JSONObject json;
    UsbDevice usbDevice;
    volatile boolean attached;
    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();
    /** Connections that claimed an interface of this device and are not closed yet. */
    final Set<Object> open = ConcurrentHashMap.newKeySet();

    protected SimDevice(int productId) {
        this.productId = productId;
        this.json = UsbStandIn.json(productId);
        JSONObject usb = json.optJSONObject("USB");
        this.vendorId = (usb != null ? usb : json).optInt("idVendor");
    }

    /** One OUT packet from the app (interrupt OUT, or bulkTransfer OUT); runs with the device locked. */
    protected abstract void onOut(byte[] packet);

    /** Queues data as IN packets of 64 bytes, the last one zero-padded. */
    protected synchronized void reply(byte[] data) {
        for (int i = 0; i == 0 || i < data.length; i += PACKET) {
            replies.add(Arrays.copyOfRange(data, i, i + PACKET));
        }
        notifyAll();
    }

    /** How many connections to this device the app has opened and not closed. */
    public int openConnections() {
        return open.size();
    }

    public UsbDevice usbDevice() {
        return usbDevice;
    }

    synchronized void out(byte[] packet) {
        onOut(packet);
        notifyAll();
    }

    synchronized byte[] poll() {
        return replies.poll();
    }

    /** Next IN packet, waiting up to timeoutMs (0 or less: no limit); null on timeout or detach. */
    synchronized byte[] take(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (replies.isEmpty() && attached) {
            long left = end - System.currentTimeMillis();
            if (timeoutMs > 0 && left <= 0) return null;
            wait(timeoutMs > 0 ? left : 0);
        }
        return replies.poll();
    }
}
