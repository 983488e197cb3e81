// Stand-in for USB hardware under Robolectric: a DSP unit (type D). It keeps the 643-byte image.
// Read, `40 07 02 00 84 02`: the image in 12 IN packets. Write: `40 06 84 02`, then 11 packets
// whose first 643 bytes become the image, `40 0B`, `40 11`; each packet is answered with its echo,
// the last one twice (the replies ConnectionDSPBulkTask counts). Code, `40 09 00 02 lsb msb`:
// stores the local code, answered with the echo. The first image follows the product's asset
// JSON: versions, serial number, the defaults of inputs, output, LTE, threshold and user bands,
// no code set.
package it.evnebex.lemconfig.usbstandin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class DspDevice extends SimDevice {
    public static final int HW_VERSION = 12;
    public static final int SW_VERSION = 16;
    public static final int IMAGE = 643;
    private static final int SLOT_BYTES = 18;

    public final byte[] image = new byte[IMAGE];
    /** Image bytes received so far by a write, or -1 when no write is under way. */
    private int received = -1;

    public DspDevice(int productId) {
        super(productId);
        JSONObject core = json.optJSONObject("Core");
        image[core.optInt("hwNumberByte")] = HW_VERSION;
        image[core.optInt("swNumberByte")] = SW_VERSION;
        JSONArray sn = core.optJSONArray("snNumberByte");
        // Two bytes, low first: serial number 4660.
        for (int i = 0; i < sn.length(); i++) image[sn.optInt(i)] = (byte) (0x1234 >> (8 * i));
        JSONObject supply = json.optJSONObject("RemoteSupply");
        image[supply.optInt("supplyByteNumber")] = (byte) supply.optInt("supplyDefaultIndex");
        JSONArray inputs = json.optJSONArray("inputs");
        for (int i = 0; i < inputs.length(); i++) {
            JSONObject in = inputs.optJSONObject(i);
            JSONObject sup = in.optJSONObject("supply");
            JSONObject type = in.optJSONObject("type");
            String band = type.optString("band");
            image[in.optInt("enabledByte")] = 1;
            image[sup.optInt("byteNumber")] = (byte) (sup.optBoolean("default") ? 1 : 0);
            putDefault(in.optJSONObject("attenuation"));
            image[type.optInt("byteNumber")] = (byte) (band.equals("VHF") ? 0 : band.equals("LB") ? 4 : 1);
        }
        JSONObject lte = json.optJSONObject("LTE");
        JSONArray lteBytes = lte.optJSONArray("bytes");
        for (int i = 0; i < lteBytes.length(); i++) {
            image[lteBytes.optInt(i)] = (byte) lte.optJSONArray("values").optInt(lte.optInt("defaultIndex"));
        }
        JSONObject output = json.optJSONObject("Output");
        putDefault(output.optJSONObject("interstage"));
        putDefault(output.optJSONObject("slope"));
        putDefault(output.optJSONObject("VHFUB"));
        putDefault(json.optJSONObject("AutoTuning"));
        JSONObject ubOffsets = json.optJSONObject("userbandbytestart");
        JSONArray bands = json.optJSONArray("userbands");
        for (int i = 0; i < bands.length(); i++) {
            JSONObject ub = bands.optJSONObject(i);
            int base = i * SLOT_BYTES;
            image[base + ubOffsets.optInt("byteEnabled")] = (byte) (ub.optBoolean("enabled") ? 1 : 0);
            image[base + ubOffsets.optInt("byteInputNbr")] = (byte) ub.optInt("inputNbr");
            image[base + ubOffsets.optInt("byteOutputNbr")] = (byte) ub.optInt("outputNbr");
            image[base + ubOffsets.optInt("byteProtocol")] = (byte) ub.optInt("protocol");
            put(base, ubOffsets.optJSONArray("byteInputFreq"), ub.optLong("inputFreq"));
            put(base, ubOffsets.optJSONArray("byteOutputFreq"), ub.optLong("outputFreq"));
            put(base, ubOffsets.optJSONArray("byteBW"), ub.optLong("bandwidth"));
            put(base, ubOffsets.optJSONArray("byteAgc"), ub.optLong("agc"));
        }
    }

    private void putDefault(JSONObject field) {
        image[field.optInt("byteNumber")] = (byte) field.optInt("default");
    }

    /** Little-endian: the first listed offset holds the low byte. */
    private void put(int base, JSONArray offsets, long value) {
        for (int i = 0; i < offsets.length(); i++) image[base + offsets.optInt(i)] = (byte) (value >> (8 * i));
    }

    /** Sets the local code the app asks for before a read or a write (0: none). */
    public synchronized void setLocalCode(int code) {
        JSONArray psw = json.optJSONObject("Password").optJSONArray("pswLocalByte");
        image[psw.optInt(0)] = (byte) code;
        image[psw.optInt(1)] = (byte) (code >> 8);
    }

    @Override
    protected void onOut(byte[] packet) {
        if (received >= 0) {
            System.arraycopy(packet, 0, image, received, Math.min(PACKET, IMAGE - received));
            received += PACKET;
            if (received >= IMAGE) received = -1;
            reply(packet);
        } else if (packet[0] != 0x40) {
            return;
        } else if (packet[1] == 0x07) {
            reply(Arrays.copyOf(image, 12 * PACKET));
        } else if (packet[1] == 0x06) {
            received = 0;
            reply(packet);
        } else if (packet[1] == 0x09) {
            setLocalCode((packet[4] & 0xFF) | (packet[5] & 0xFF) << 8);
            reply(packet);
        } else if (packet[1] == 0x0B) {
            reply(packet);
        } else if (packet[1] == 0x11) {
            reply(packet);
            reply(packet);
        }
    }
}
