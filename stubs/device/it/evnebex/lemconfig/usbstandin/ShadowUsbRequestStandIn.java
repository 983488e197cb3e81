// Stand-in for USB hardware under Robolectric: replaces Robolectric's UsbRequest shadow. queue on
// an OUT endpoint hands the packet to the simulated device; queue on an IN endpoint waits, in
// ShadowUsbConnectionStandIn.requestWait, for the device's next reply, which lands at the start of
// the buffer.
package it.evnebex.lemconfig.usbstandin;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;

@Implements(UsbRequest.class)
public class ShadowUsbRequestStandIn {
    @RealObject private UsbRequest real;
    private ShadowUsbConnectionStandIn connection;
    private UsbEndpoint endpoint;
    private ByteBuffer buffer;
    private int length;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.connection = Shadow.extract(connection);
        this.endpoint = endpoint;
        return true;
    }

    @Implementation
    protected UsbEndpoint getEndpoint() {
        return endpoint;
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        if (connection == null) return false;
        this.buffer = buffer;
        this.length = length;
        return connection.queue(real, endpoint, buffer, length);
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer) {
        return queue(buffer, buffer.remaining());
    }

    void complete(byte[] packet) {
        int n = Math.min(length, packet.length);
        for (int i = 0; i < n; i++) buffer.put(i, packet[i]);
        buffer.position(n);
    }

    @Implementation
    protected boolean cancel() {
        return connection != null && connection.cancel(real);
    }

    @Implementation
    protected void close() {
        cancel();
        connection = null;
    }
}
