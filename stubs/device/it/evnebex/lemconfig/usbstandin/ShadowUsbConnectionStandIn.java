// Stand-in for USB hardware under Robolectric: replaces Robolectric's UsbDeviceConnection shadow.
// Transfers go to the SimDevice attached for the connection's UsbDevice: OUT packets are handed
// to it, IN reads take its replies. requestWait returns queued requests in completion order; an
// IN request completes when the device has a reply. A closed connection fails every call, as on
// Android. Used with ShadowUsbRequestStandIn.
package it.evnebex.lemconfig.usbstandin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbConnectionStandIn {
    @RealObject private UsbDeviceConnection real;
    private final List<UsbRequest> pendingIn = new ArrayList<>();
    private final ArrayDeque<UsbRequest> done = new ArrayDeque<>();
    private boolean closed;
    private SimDevice device;

    synchronized SimDevice device() {
        if (device == null) device = UsbStandIn.deviceOf((UsbDevice) ReflectionHelpers.getField(real, "mDevice"));
        return device;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        SimDevice d = device();
        if (closed || d == null) return false;
        d.open.add(this);
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return !closed;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return closed ? -1 : length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        SimDevice d = device();
        if (closed || !d.attached) return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            d.out(Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }
        byte[] packet;
        try {
            packet = d.take(timeout);
        } catch (InterruptedException e) {
            return -1;
        }
        if (packet == null) return -1;
        int n = Math.min(length, packet.length);
        System.arraycopy(packet, 0, buffer, offset, n);
        return n;
    }

    /** Called by UsbRequest.queue: an OUT request completes at once, an IN one waits for a reply. */
    boolean queue(UsbRequest request, UsbEndpoint endpoint, ByteBuffer buffer, int length) {
        SimDevice d = device();
        synchronized (d) {
            if (closed || !d.attached) return false;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                byte[] packet = new byte[length];
                buffer.duplicate().get(packet);
                d.out(packet);
                done.add(request);
            } else if (!pendingIn.contains(request)) {
                pendingIn.add(request);
            }
            d.notifyAll();
            return true;
        }
    }

    boolean cancel(UsbRequest request) {
        SimDevice d = device();
        synchronized (d) {
            done.remove(request);
            return pendingIn.remove(request);
        }
    }

    @Implementation
    protected UsbRequest requestWait() {
        return await(-1);
    }

    @Implementation
    protected UsbRequest requestWait(long timeout) throws TimeoutException {
        UsbRequest r = await(timeout);
        if (r == null && !closed) throw new TimeoutException();
        return r;
    }

    /**
     * Waits for a completed request (timeout < 0: no limit). A closed connection gives null; a
     * detached device ends the wait with an exception, so no task thread spins on after a test.
     */
    private UsbRequest await(long timeout) {
        SimDevice d = device();
        long end = System.currentTimeMillis() + timeout;
        synchronized (d) {
            while (true) {
                while (!pendingIn.isEmpty()) {
                    byte[] packet = d.poll();
                    if (packet == null) break;
                    UsbRequest r = pendingIn.remove(0);
                    Shadow.<ShadowUsbRequestStandIn>extract(r).complete(packet);
                    done.add(r);
                }
                if (!done.isEmpty()) return done.poll();
                if (closed) return null;
                if (!d.attached) throw new IllegalStateException("device detached");
                long left = end - System.currentTimeMillis();
                if (timeout >= 0 && left <= 0) return null;
                try {
                    d.wait(timeout >= 0 ? left : 0);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    @Implementation
    protected void close() {
        SimDevice d = device();
        synchronized (d) {
            closed = true;
            d.open.remove(this);
            d.notifyAll();
        }
    }
}
