/*
 * Wraps an open USB device connection that reads from an interrupt IN endpoint and writes to an
 * interrupt OUT endpoint. createConnection builds an instance from interface 0 of a device and
 * claims that interface. rx and tx each move at most one packet of the endpoint's maximum size,
 * and close ends the connection. createConnection returns null unless the interface has exactly
 * two endpoints.
 */
package it.evnebex.lemconfig;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Utility class
 * Create a connection given a Handle, ep_read and ep_write
*/
public class UsbConnection {

    private  UsbEndpoint mEpRead = null;
    private  UsbEndpoint mEpWrite = null;
    private  UsbDeviceConnection mHandle = null;

    public UsbConnection(UsbDeviceConnection handle, UsbEndpoint epRead, UsbEndpoint epWrite){
        this.mEpRead = epRead;
        this.mEpWrite = epWrite;
        this.mHandle = handle;
    }

    /**
     * Reads one packet with a blocking bulkTransfer and waits up to timeout milliseconds. The loop
     * body runs only once, because running is cleared after the first transfer. A negative status,
     * such as on a timeout, gives an empty array; otherwise the whole packet-sized buffer is
     * returned, for example 64 bytes on a 64-byte endpoint.
     */
    public byte[] rx(int timeout){
        boolean running = true;
        int status;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int packet_size = mEpRead.getMaxPacketSize();
        while (running)
        {
            try
            {
                byte[] buf = new byte[packet_size];
                status = mHandle.bulkTransfer(mEpRead, buf, packet_size, timeout);

                Log.d("RX", "Status " + status);

                if (status >= 0)
                {
                    b.write(buf);
                }
                running = false;
            }
            catch (Exception e)
            {
                Log.d("RX", e.toString());
                break;
            }
        }

        return b.toByteArray();
    }

    /**
     * Sends data as one asynchronous request whose length is exactly the endpoint's maximum packet
     * size, then blocks in requestWait. Shorter data is padded with zeros: 3 bytes on a 64-byte
     * endpoint are sent as those 3 bytes followed by 61 zeros. Returns 0 after the wait, or -1 if
     * the wait or the close throws.
     */
    public int tx(byte[] data)
    {
        int packet_size = mEpWrite.getMaxPacketSize();
        ByteBuffer buf = ByteBuffer.allocate(packet_size);
        UsbRequest request = new UsbRequest();

        ((Buffer) buf).clear();
        buf.put(data);
        // Rewind before queueing the buffer
        ((Buffer) buf).rewind();

        request.initialize(mHandle, mEpWrite);
        request.queue(buf, packet_size);

        try
        {
            request.equals(mHandle.requestWait());
            request.close();
            Log.d("TX", "TX data");
        }
        catch (Exception e)
        {
            Log.d("TX", e.toString());
            return -1;
        }

        return 0;
    }

    /**
     * Closes the device connection, which also releases the interface createConnection claimed.
     */
    public void close()
    {
        mHandle.close();
    }

    public static UsbConnection createConnection(UsbManager manager, UsbDevice device)
    {
        UsbEndpoint epRead = null;
        UsbEndpoint epWrite = null;
        UsbEndpoint ep0 = null;
        UsbEndpoint ep1 = null;
        UsbInterface intf = device.getInterface(0);

        // Check endpoints number
        if (intf.getEndpointCount() == 2)
        {
            ep0 = intf.getEndpoint(0);
            ep1 = intf.getEndpoint(1);
        }

        if (ep0 != null && ep1 != null)
        {
            // Check endpoints type
            if (ep0.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
            {
                if (ep0.getDirection() == UsbConstants.USB_DIR_IN)
                    epRead = ep0;
                else if (ep0.getDirection() == UsbConstants.USB_DIR_OUT)
                    epWrite = ep0;
            }

            // ep1 is checked after ep0, so if both endpoints have the same direction, ep1 takes
            // that role.
            if (ep1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
            {
                if (ep1.getDirection() == UsbConstants.USB_DIR_IN)
                    epRead = ep1;
                else if (ep1.getDirection() == UsbConstants.USB_DIR_OUT)
                    epWrite = ep1;
            }

            UsbDeviceConnection handle = manager.openDevice(device);
            // Passing true makes Android detach any kernel driver bound to the interface, so this
            // connection can use it.
            handle.claimInterface(intf, true);

            return new UsbConnection(handle, epRead, epWrite);
        }
        else
        {
            return null;
        }
    }

}
