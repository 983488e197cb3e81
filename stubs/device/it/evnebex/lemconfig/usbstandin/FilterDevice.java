// Stand-in for USB hardware under Robolectric: a filter device (types F and E). It keeps one
// 64-byte frame: 'R' and 'g' are answered with the frame (byte 0 'R'), each 'g' counted in
// levelings (no signal levels are simulated); 'W' stores bytes 1..63 and is acknowledged with the
// stored frame marked 'W' (the app waits for one reply to every packet and skips frames starting
// with 'W'). The first frame follows the product's asset JSON:
// versions, serial number, configuration 1, filters off, no code set.
package it.evnebex.lemconfig.usbstandin;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterDevice extends SimDevice {
    public static final int HW_VERSION = 12;
    public static final int SW_VERSION = 40;

    /** The stored frame; byte 0 is always 'R'. */
    public final byte[] frame = new byte[PACKET];
    /** Auto-leveling runs asked for with 'g'. */
    public volatile int levelings;

    public FilterDevice(int productId) {
        super(productId);
        frame[json.optInt("hwNumberByte")] = HW_VERSION;
        frame[json.optInt("swNumberByte")] = SW_VERSION;
        JSONArray sn = json.optJSONArray("snNumberByte");
        for (int i = 0; sn != null && i < sn.length(); i++) {
            // Two bytes are read as a number (low byte first: 4660), more as characters ("1234...").
            frame[sn.optInt(i)] = (byte) (sn.length() == 2 ? 0x1234 >> (8 * i) : '1' + i % 9);
        }
        frame[json.optInt("configByteNumber")] = 1;
        JSONArray filters = json.optJSONArray("filters");
        for (int i = 0; filters != null && i < filters.length(); i++) {
            JSONObject f = filters.optJSONObject(i);
            JSONObject att = f.optJSONObject("attenuation");
            frame[f.optInt("startByteNumber")] = (byte) f.optInt("offValue");
            frame[f.optInt("stopByteNumber")] = (byte) f.optInt("offValue");
            if (att != null) frame[att.optInt("byteNumber")] = (byte) att.optInt("offValue");
        }
        frame[0] = 'R';
    }

    @Override
    protected void onOut(byte[] packet) {
        if (packet[0] == 'R' || packet[0] == 'g') {
            if (packet[0] == 'g') levelings++;
            reply(frame);
        } else if (packet[0] == 'W') {
            System.arraycopy(packet, 1, frame, 1, PACKET - 1);
            byte[] ack = frame.clone();
            ack[0] = 'W';
            reply(ack);
        }
    }
}
