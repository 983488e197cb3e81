// Stand-in for USB hardware under Robolectric: a modulator device (type M). It keeps a 64-byte
// block ('R' answers it with byte 0 'R'; 'W' stores bytes 1..62 and is acknowledged with the block
// marked 'W'; its last byte is the prompt '>'; 'E' stores the 1-based standard [1] at [1] and is
// acknowledged with the block marked 'E'; an empty packet answers the prompt alone), a 64-byte
// image adjustment block ('B' answers it marked 'B'; 'A' stores value [3] at
// slot [4]), and the fields of the text commands "Pname f1,f2,...\r". A command with fields stores
// the non-empty ones (the first field of an encoder command is the encoder, 0-based) and answers
// "Pname\rOK\r>"; a command without fields answers "Pname\rOK\r", one line per stored field (per
// encoder for the encoder commands), then ">". Every command received is logged in commands. The
// first state: versions at 57/58, serial number 4660 at 59/60, no code set, factory settings for
// the asset JSON's numberEncoder encoders.
package it.evnebex.lemconfig.usbstandin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModulatorDevice extends SimDevice {
    public static final int HW_VERSION = 11;
    public static final int SW_VERSION = 23;
    private static final List<String> ENCODER_COMMANDS =
            Arrays.asList("Pserviceparms", "Pencaudioparms", "Pencvideostandard");

    public final int encoders;
    /** The binary block; byte 0 is always 'R'. */
    public final byte[] block = new byte[PACKET];
    /** Image adjustments: 7 slots per encoder from 1 (contrast, Cb/Cr saturation, Cb/Cr offset, brightness, color). */
    public final byte[] image = new byte[PACKET];
    /** Fields of the text commands, by name, or "name encoder" for the encoder commands. */
    public final Map<String, String[]> text = new ConcurrentHashMap<>();
    /** Every packet received, as text up to '\r' (the binary ones by their first character). */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    public ModulatorDevice(int productId) {
        super(productId);
        encoders = json.optInt("numberEncoder");
        byte[] settings = {1, 21, 64, 8, 78, 32, 8, 0, 0, 0, 0, 0, 0};
        System.arraycopy(settings, 0, block, 1, settings.length);
        for (int i = 0; i < encoders; i++) {
            byte[] enc = {0, (byte) (101 + i), 0, 0, 3, 10, 0, 1};
            System.arraycopy(enc, 0, block, 14 + 8 * i, enc.length);
            byte[] adjust = {(byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, 0, 0};
            System.arraycopy(adjust, 0, image, 1 + 7 * i, adjust.length);
            text.put("Pserviceparms " + i, new String[] {"" + (11 + i), "" + (101 + i), json.optString("name") + " CH" + (i + 1)});
        }
        block[57] = HW_VERSION;
        block[58] = SW_VERSION;
        block[59] = 0x34;
        block[60] = 0x12;
        block[0] = 'R';
        block[PACKET - 1] = '>';
        text.put("Ponid", new String[] {"8572"});
        text.put("Ptsid", new String[] {"101"});
        text.put("Pnitparms", new String[] {"LEMNET", "12289"});
        text.put("Pprivspec", new String[] {"1", "40"});
    }

    @Override
    protected void onOut(byte[] packet) {
        String line = new String(packet).split("[\r\0]", -1)[0];
        commands.add(packet[0] == 'P' ? line : "" + (char) packet[0]);
        if (packet[0] == 'R') {
            reply(block);
        } else if (packet[0] == 'W') {
            System.arraycopy(packet, 1, block, 1, PACKET - 2);
            reply(marked(block, 'W'));
        } else if (packet[0] == 'E') {
            block[1] = packet[1];
            reply(marked(block, 'E'));
        } else if (packet[0] == 0) {
            reply(">".getBytes());
        } else if (packet[0] == 'B') {
            reply(marked(image, 'B'));
        } else if (packet[0] == 'A') {
            image[packet[4] & 0xFF] = packet[3];
            reply(marked(image, 'A'));
        } else if (packet[0] == 'P') {
            reply(command(line).getBytes());
        }
    }

    private static byte[] marked(byte[] data, char mark) {
        byte[] copy = data.clone();
        copy[0] = (byte) mark;
        return copy;
    }

    private String command(String line) {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String args = space < 0 ? "" : line.substring(space + 1).trim();
        boolean perEncoder = ENCODER_COMMANDS.contains(name);
        StringBuilder answer = new StringBuilder(name).append("\rOK\r");
        if (args.isEmpty()) {
            for (int e = 0; e < (perEncoder ? encoders : 1); e++) {
                for (String f : text.getOrDefault(perEncoder ? name + " " + e : name, new String[0])) {
                    answer.append(f).append('\r');
                }
            }
        } else {
            List<String> fields = new ArrayList<>(Arrays.asList(args.split(",", -1)));
            String key = perEncoder ? name + " " + fields.remove(0) : name;
            String[] stored = text.getOrDefault(key, new String[0]);
            stored = Arrays.copyOf(stored, Math.max(stored.length, fields.size()));
            for (int i = 0; i < fields.size(); i++) {
                if (!fields.get(i).isEmpty() || stored[i] == null) stored[i] = fields.get(i);
            }
            text.put(key, stored);
        }
        return answer.append('>').toString();
    }
}
