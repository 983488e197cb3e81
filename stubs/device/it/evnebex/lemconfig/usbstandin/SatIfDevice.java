// Stand-in for USB hardware under Robolectric: a Sat-IF unit (type S). Every frame is
// `A0 cmd p1 p2 p3` and gets exactly one IN reply. A read (0x02..0x07) answers `A0 cmd p1 r0 r1`
// from the register of (cmd, p1); a write (read opcode + 0x20) stores p2 p3 there and is echoed.
// Slot s (p1 = s+1): 0x03 output frequency, 0x05 routing (p3), 0x04 bandwidth (p3), 0x02 IF
// frequency; input i (p1 = i): 0x07 (p3); output o (p1 = o<<4): 0x06 slope+128, attenuation.
// 0x08 answers serial number and global code, 0x09 local code, hardware and software version;
// 0x29 sets the local code (p1 low byte, p2 high). Send all: after 0x14 the packets are raw
// 8-byte slot records (id, id+1, output MHz, bandwidth, IF MHz, routing) until `A0 33`.
// The first state follows the product's asset JSON, with no code set.
package it.evnebex.lemconfig.usbstandin;

import it.evnebex.lemconfig.model.InputSettingSatIf;
import it.evnebex.lemconfig.model.SatIfSlot;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SatIfDevice extends SimDevice {
    private static final int HW_VERSION = 10;
    private static final int SW_VERSION = 23;
    private static final int SERIAL = 0x1234;

    /** Codes as numbers (0: not set); the local one makes the app ask for a code. */
    public int localCode, globalCode;
    /** A read opcode the unit leaves unanswered (0: none), as a unit that misses a reply. */
    public int silentCmd;
    private final Map<Integer, byte[]> registers = new HashMap<>();
    private boolean slotRecords;

    public SatIfDevice(int productId) {
        super(productId);
        JSONArray inputs = json.optJSONArray("inputsSat");
        int[] ol = new int[inputs.length()];
        for (int i = 0; i < inputs.length(); i++) {
            JSONObject in = inputs.optJSONObject(i);
            int band = in.optInt("bandType"), sub = in.optInt("subUnivId");
            ol[i] = band == 2 ? InputSettingSatIf.OL_WB_LOW : sub % 2 == 0 ? InputSettingSatIf.OL_LOW : InputSettingSatIf.OL_HIGH;
            reg(0x07, i)[1] = (byte) ((band == 0 ? 0x10 : band == 2 ? 0x20 : 0) + sub + (in.optBoolean("enabled") ? 0x80 : 0));
        }
        JSONObject outs = json.optJSONObject("outputsSat");
        JSONArray list = outs.optJSONArray("list");
        for (int o = 0; o < list.length(); o++) {
            byte[] r = reg(0x06, o << 4);
            r[0] = (byte) (outs.optInt("minSlope") + list.optJSONObject(o).optInt("slopeId") * outs.optInt("stepSlope") + 128);
            r[1] = (byte) (outs.optInt("minAtt") + list.optJSONObject(o).optInt("attId") * outs.optInt("stepAtt"));
        }
        JSONArray slots = json.optJSONArray("slotsSat");
        for (int s = 0; s < slots.length(); s++) {
            JSONObject sl = slots.optJSONObject(s);
            int in = sl.optInt("inId");
            setSlot(s, sl.optInt("outFreq"), sl.optInt("satFreq") - ol[in],
                    in + (sl.optInt("outId") << 3) + (sl.optBoolean("enabled") ? 0x80 : 0), SatIfSlot.BW_ARRAY[sl.optInt("bw")]);
        }
    }

    /** The two bytes of register (read opcode, p1), made on first use. */
    public byte[] reg(int cmd, int p1) {
        return registers.computeIfAbsent(cmd << 8 | p1 & 0xFF, k -> new byte[2]);
    }

    /** Slot s (0-based): frequencies in MHz, routing byte (input, output << 3, 0x80 enabled), bandwidth in MHz. */
    public void setSlot(int s, int freqOut, int freqIf, int routing, int bw) {
        int n = s + 1;
        reg(0x03, n)[0] = (byte) ((freqOut - 200) >> 8 & 7 | n << 3);
        reg(0x03, n)[1] = (byte) (freqOut - 200);
        reg(0x05, n)[0] = reg(0x04, n)[0] = (byte) (s << 3);
        reg(0x05, n)[1] = (byte) routing;
        reg(0x04, n)[1] = (byte) bw;
        reg(0x02, n)[0] = (byte) ((freqIf - 300) >> 8 & 7 | n << 3);
        reg(0x02, n)[1] = (byte) (freqIf - 300);
    }

    @Override
    protected void onOut(byte[] p) {
        int cmd = p[1] & 0xFF;
        if (slotRecords && !(p[0] == (byte) 0xA0 && cmd == 0x33)) {
            for (int i = 0; i + 8 <= PACKET; i += 8) {
                setSlot(p[i], (p[i + 2] & 0xFF) << 8 | p[i + 3] & 0xFF, (p[i + 5] & 0xFF) << 8 | p[i + 6] & 0xFF, p[i + 7], p[i + 4] & 0xFF);
            }
            reply(p);
            return;
        }
        byte[] r = p.clone();
        if (cmd == 0x08) {
            r = new byte[] {p[0], p[1], (byte) SERIAL, SERIAL >> 8, (byte) globalCode, (byte) (globalCode >> 8)};
        } else if (cmd == 0x09) {
            r = new byte[] {p[0], p[1], (byte) localCode, (byte) (localCode >> 8), 0, 0, 0, HW_VERSION, SW_VERSION};
        } else if (cmd == 0x29) {
            localCode = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
        } else if (cmd == 0x14 || cmd == 0x33) {
            slotRecords = cmd == 0x14;
        } else if (cmd >= 0x02 && cmd <= 0x07) {
            System.arraycopy(reg(cmd, p[2]), 0, r, 3, 2);
        } else if (cmd >= 0x22 && cmd <= 0x27) {
            System.arraycopy(p, 3, reg(cmd - 0x20, p[2]), 0, 2);
        }
        if (cmd == silentCmd) return;
        reply(r);
    }
}
