/*
 * Keeps the current resolution and bitrate indexes of an encoder and moves them to and from bytes
 * 12 and 13 of a device data buffer, so any buffer passed in needs at least 14 bytes. The three
 * string arrays load from app resources when the class is first initialised, so LemApplication's
 * context must exist by then. The indexes become display strings through the bitrate array or a
 * fixed resolution table.
 */
package it.evnebex.lemconfig.model;

import it.evnebex.lemconfig.LemApplication;
import it.evnebex.lemconfig.R;

public class EncoderSetting {

    public static final String[] BITRATE_ARRAY = LemApplication.getContext().getResources().getStringArray(R.array.bitrate_array_value);
    public static final String[] RESOLUTION_ARRAY = LemApplication.getContext().getResources().getStringArray(R.array.resolution_array_value);
    public static final String[] RESOLUTION_INFO_ARRAY = LemApplication.getContext().getResources().getStringArray(R.array.resolution_note_array_value);

    /**
     * The defaults are compile-time constants, so using them before their declaration still gives
     * 0.
     */
    private int currentBitrateIndex = DEFAULT_BITRATE_INDEX;
    private int currentResolutionIndex = DEFAULT_RESOLUTION_INDEX;

    private static final int DEFAULT_BITRATE_INDEX = 0;
    private static final int DEFAULT_RESOLUTION_INDEX = 0;

    public void reset() {
        currentBitrateIndex=DEFAULT_BITRATE_INDEX;
        currentResolutionIndex=DEFAULT_RESOLUTION_INDEX;
    }

    public void readFromDevice(byte[] dataToParse) {
        // Masks with 0xff so that a byte such as 0x80 reads as 128 rather than -128.
        setCurrentResolutionIndex(dataToParse[12] & 0xff);
        setCurrentBitrateIndex(dataToParse[13] & 0xff);
    }

    public void writeToDevice(byte[] dataToFill) {
        // The cast keeps only the low 8 bits, so an index of 256 would be written as 0.
        dataToFill[12] = (byte)getCurrentResolutionIndex();
        dataToFill[13] = (byte)getCurrentBitrateIndex();
    }

    public String getCurrentBitrateString() {
        if(getCurrentBitrateIndex() == 0)
            return "0";

        // Returns the second space-separated word of the array entry; index 0 returns "0" without
        // reading the array.
        return EncoderSetting.BITRATE_ARRAY[getCurrentBitrateIndex()].split(" ")[1];
    }

    public int getCurrentBitrateIndex() {
        return currentBitrateIndex;
    }

    public void setCurrentBitrateIndex(int currentBitrateIndex) {
        this.currentBitrateIndex = currentBitrateIndex;
    }

    public String getCurrentResolutionString() {

        // Indexes 4 and 5 map to "5" and "6", skipping "4", and any index outside 0 to 5 falls
        // back to "0".
        switch (getCurrentResolutionIndex()) {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "5";
            case 5:
                return "6";
        }
        return "0";
    }

    public int getCurrentResolutionIndex() {
        return currentResolutionIndex;
    }

    public void setCurrentResolutionIndex(int currentResolutionIndex) {
        this.currentResolutionIndex = currentResolutionIndex;
    }
}
