// Stand-in for USB hardware under Robolectric: the firmware bootloader a device re-enumerates as
// (same vendor and product id) when it is replugged for an upgrade. It first sends a packet whose
// first 4 bytes are the product's upgradeCheck; when the app echoes them it answers "OK", then
// echoes every packet and keeps it in firmware.
package it.evnebex.lemconfig.usbstandin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class BootloaderDevice extends SimDevice {
    private final byte[] check;
    private boolean ready;
    /** Every packet received after "OK", in order. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    public BootloaderDevice(int productId) {
        this(productId, null);
    }

    /** upgradeCheck null: taken from the asset JSON (top level, or in "USB" for the DSP). */
    public BootloaderDevice(int productId, String upgradeCheck) {
        super(productId);
        if (upgradeCheck == null) {
            JSONObject usb = json.optJSONObject("USB");
            upgradeCheck = (usb != null ? usb : json).optString("upgradeCheck");
        }
        check = Arrays.copyOf(upgradeCheck.getBytes(), 4);
        reply(check);
    }

    @Override
    protected void onOut(byte[] packet) {
        if (ready) {
            firmware.write(packet, 0, packet.length);
            reply(packet);
        } else {
            ready = Arrays.equals(Arrays.copyOf(packet, 4), check);
            reply((ready ? "OK" : "KO").getBytes());
        }
    }
}
