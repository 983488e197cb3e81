/*
 * Keeps one modulated output's settings (source, aspect ratio, frame rate, audio mode and bitrate,
 * LCN, SID, name and color) and moves them to and from a shared device byte frame. Each instance
 * owns an 8-byte block of that frame chosen by its 1-based id, which readFromDevice decodes and
 * writeToDevice encodes at the same offsets. The bitrate index always points into whichever of the
 * two bitrate lists is current, and setCurrentAudioIndex swaps lists and translates the index when
 * the audio mode crosses AUDIO_POSITION_CHANGE_BR. Setting the LCN on id 1 also updates the
 * device's network-modulator object, so setLemDevice must come first.
 */
package it.evnebex.lemconfig.model;

import android.graphics.Color;
import android.util.Log;

import it.evnebex.lemconfig.LemApplication;
import it.evnebex.lemconfig.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageModulator {

    private static final String TAG = "ImageModulator";

    private static final int DEFAULT_SOURCE_INDEX = 1, DEFAULT_ASPECT_RATIO_INDEX = 2, DEFAULT_FRAMERATE_INDEX = 0, DEFAULT_AUDIO_INDEX = 0;
    private static final int DEFAULT_AUDIO_BR_ALL_INDEX = 5, DEFAULT_AUDIO_BR_SINGLE_INDEX = 9;
    /**
     * Indexed by id - 1 in the constructor, so ids outside 1 to 4 throw
     * ArrayIndexOutOfBoundsException there.
     */
    private static final String COLOR_ARRAY[] = {"#ffff00", "#00ff00", "#ff8800", "#ff33ff"};


    /**
     * These lists are loaded once during static initialization, so the application context must
     * already be available when this class is first used.
     */
    public static final String[] SOURCE_ARRAY = LemApplication.getContext().getResources().getStringArray(R.array.source_array_value);
    public static final String[] ASPECT_RATIO_ARRAY = LemApplication.getContext().getResources().getStringArray(R.array.aspect_ratio_array_value);
    public static final String[] FRAMERATE_ARRAY = LemApplication.getContext().getResources().getStringArray(R.array.framerate_array_value);
    public static final String[] AUDIO_ARRAY = LemApplication.getContext().getResources().getStringArray(R.array.audio_array_value);
    public static final ArrayList<String> AUDIO_BR_ALL_ARRAY = new ArrayList<>(Arrays.asList(LemApplication.getContext().getResources().getStringArray(R.array.audio_br_all_array_value)));
    public static final ArrayList<String> AUDIO_BR_SINGLE_ARRAY = new ArrayList<>(Arrays.asList(LemApplication.getContext().getResources().getStringArray(R.array.audio_br_single_array_value)));

    /**
     * The audio mode that uses AUDIO_BR_SINGLE_ARRAY; every other mode uses AUDIO_BR_ALL_ARRAY.
     */
    public static final int AUDIO_POSITION_CHANGE_BR = 3;


    private int currentSourceIndex = DEFAULT_SOURCE_INDEX, currentAspectRationIndex = DEFAULT_ASPECT_RATIO_INDEX;
    private int currentFramerateIndex = DEFAULT_FRAMERATE_INDEX, currentAudioIndex = DEFAULT_AUDIO_INDEX;
    private int currentAudioBrIndex = DEFAULT_AUDIO_BR_ALL_INDEX;
    private int id, color, lcnValue, sidValue;
    private String nameString, nameDevice;
    /**
     * Holds a reference to one of the two shared static lists rather than a copy, so
     * currentAudioBrIndex is only meaningful together with this reference.
     */
    private ArrayList<String> audioBrArray = AUDIO_BR_ALL_ARRAY;


    private LemDeviceModulator lemDevice;

    /*
     *  Constructor
     */
    public ImageModulator(int id, String nameDevice) {

        this.id = id;
        this.nameDevice = nameDevice;
        // The LCN, name and SID defaults below are rebuilt the same way by reset, so the two must
        // stay in step; id 2 gives LCN 102 and SID 12.
        this.color = Color.parseColor(COLOR_ARRAY[id - 1]);
        this.lcnValue = this.id + 100;
        this.nameString = this.nameDevice + " CH" + this.id;
        this.sidValue = this.id + 10;

        Log.d("TAG", AUDIO_BR_SINGLE_ARRAY.size()+" - "+AUDIO_BR_ALL_ARRAY.size());
    }

    /*
     *  id Getter and Setter
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /*
     *  Source channel name Getter and Setter
     */
    public int getCurrentSourceIndex() {
        return currentSourceIndex;
    }

    public void setCurrentSourceIndex(int currentSourceIndex) {
        this.currentSourceIndex = currentSourceIndex;
    }


    /*
     *  Aspect Ratio Getter and Setter
     */
    public int getCurrentAspectRationIndex() {
        return currentAspectRationIndex;
    }

    public void setCurrentAspectRationIndex(int currentAspectRationIndex) {
        this.currentAspectRationIndex = currentAspectRationIndex;
    }

    /*
     *  Framerate Aspect Getter and Setter
     */
    public int getCurrentFramerateIndex() {
        return currentFramerateIndex;
    }

    public void setCurrentFramerateIndex(int currentFramerateIndex) {
        this.currentFramerateIndex = currentFramerateIndex;
    }

    /*
     *  Audio Index Getter and Setter
     */
    public int getCurrentAudioIndex() {
        return currentAudioIndex;
    }

    /**
     * Returns true when the bitrate list was swapped, so the caller knows to rebuild the spinner
     * that shows it.
     */
    public boolean setCurrentAudioIndex(int currentAudioIndex) {
        boolean redraw = false;
        // The old mode is still in the field here, which is why the new value is stored only at
        // the end; leaving mode 3 switches to the full list.
        if (this.currentAudioIndex == AUDIO_POSITION_CHANGE_BR && currentAudioIndex != AUDIO_POSITION_CHANGE_BR) {
            setAudioBrArray(AUDIO_BR_ALL_ARRAY);
            // Runs before setCurrentAudioBrIndex, so currentAudioBrIndex still indexes the old
            // list; the same text is searched in the new list and -1 means it is not there, which
            // falls back to the default.
            int newIndex = convertAudioBrIndex(AUDIO_BR_SINGLE_ARRAY, AUDIO_BR_ALL_ARRAY);
            if (newIndex < 0)
                setCurrentAudioBrIndex(DEFAULT_AUDIO_BR_ALL_INDEX);
            else setCurrentAudioBrIndex(newIndex);
            redraw = true;
        }
        else if (this.currentAudioIndex != AUDIO_POSITION_CHANGE_BR && currentAudioIndex == AUDIO_POSITION_CHANGE_BR) {
            setAudioBrArray(AUDIO_BR_SINGLE_ARRAY);
            int newIndex = convertAudioBrIndex(AUDIO_BR_ALL_ARRAY, AUDIO_BR_SINGLE_ARRAY);
            if (newIndex < 0)
                setCurrentAudioBrIndex(DEFAULT_AUDIO_BR_SINGLE_INDEX);
            else setCurrentAudioBrIndex(newIndex);
            redraw = true;
        }
        this.currentAudioIndex = currentAudioIndex;
        return redraw;
    }

    /*
     *  Audio Bitrate Getter and Setter
     */
    public String getCurrentAudioBrString() {
        // Takes the second space-separated token of the current entry and keeps the text before
        // its first 'k'; an entry without a second token throws ArrayIndexOutOfBoundsException.
        return getAudioBrArray().get(getCurrentAudioBrIndex()).split(" ")[1].split("k")[0];
    }

    public int getCurrentAudioBrIndex() {
        return currentAudioBrIndex;
    }

    public void setCurrentAudioBrIndex(int currentAudioBrIndex) {
        this.currentAudioBrIndex = currentAudioBrIndex;
    }

    /**
     * Looks up the string at the current index of source and returns its position in dest, or -1
     * if dest lacks it.
     */
    private int convertAudioBrIndex(ArrayList<String> source, ArrayList<String> dest) {
        return dest.indexOf(source.get(currentAudioBrIndex));
    }

    /*
     *  LCN Getter and Setter
     */
    public int getLcnValue() {
        return lcnValue;
    }

    /**
     * Clamps to 0 to 999, so a 16-bit value read from the device above 999 is stored as 999.
     */
    public void setLcnValue(int lcnValue) {
        if (lcnValue < 0) {
            lcnValue = 0;
        } else if (lcnValue > 999) {
            lcnValue = 999;
        }
        this.lcnValue = lcnValue;

        // Only the first modulator passes its LCN on as the network modulator's TSID and refreshes
        // that view; lemDevice must be set or this throws NullPointerException.
        if (id == 1) {
            if (lemDevice.getmNetMod() != null)
                lemDevice.getmNetMod().setCurrentTSID(lcnValue);
            if (lemDevice.getmNetModView() != null)
                lemDevice.getmNetModView().updateView();
        }
    }

    /*
     *  Custom name Getter and Setter
     */
    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    /*
     *  SID Getter and Setter
     */
    public int getSidValue() {
        return sidValue;
    }

    /**
     * Clamps to 1 to 65535, the range of an unsigned 16-bit value.
     */
    public void setSidValue(int sidValue) {
        if (sidValue < 1) {
            sidValue = 1;
        } else if (sidValue > 65535) {
            sidValue = 65535;
        }
        this.sidValue = sidValue;
    }

    /*
     *  Color Getter and Setter
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /*
     *  Reset
     */
    public void reset() {
        // Restores the same defaults as the constructor and resets the bitrate list along with its
        // index, keeping the pair consistent; color is left as it is.
        this.lcnValue = id + 100;
        this.nameString = nameDevice + " CH" + id;
        this.sidValue = id + 10;
        this.currentSourceIndex = DEFAULT_SOURCE_INDEX;
        this.currentAspectRationIndex = DEFAULT_ASPECT_RATIO_INDEX;
        this.currentFramerateIndex = DEFAULT_FRAMERATE_INDEX;
        this.currentAudioIndex = DEFAULT_AUDIO_INDEX;
        this.currentAudioBrIndex = DEFAULT_AUDIO_BR_ALL_INDEX;
        this.audioBrArray = AUDIO_BR_ALL_ARRAY;
    }


    /*
     *  LemDevice setter
     */
    public void setLemDevice(LemDeviceModulator lemDevice) {
        this.lemDevice = lemDevice;
    }

    /*
     *  Audio BR array to pass to the spinner
     */
    public ArrayList<String> getAudioBrArray() {
        return audioBrArray;
    }

    public void setAudioBrArray(ArrayList<String> audioBrArray) {
        this.audioBrArray = audioBrArray;
    }


    /*
     *  Data exchange methods
     */
    //read from device from byte array
    public void readFromDevice(byte[] dataReceived) {
        // Each modulator's fields sit at offsets 14 to 21 inside its own 8-byte stride; for id 2,
        // i is 8, so the LCN comes from bytes 23 and 24.
        int i = (this.getId() - 1) * 8;
        // Little-endian 16-bit LCN; masking with 0xFF turns each signed byte into 0 to 255, so low
        // 44 and high 1 give 44 + 256 = 300.
        setLcnValue((0x000000FF & dataReceived[i + 15]) + (0x000000FF & dataReceived[i + 16]) * 256);
        setCurrentFramerateIndex(dataReceived[i + 17]);
        // The device sends the aspect ratio 1-based while the index here is 0-based; writeToDevice
        // adds the 1 back.
        setCurrentAspectRationIndex((0x000000FF & dataReceived[i + 18]) - 1);

        // The frame's audio mode is applied first, so it picks the bitrate list matched below.
        setCurrentAudioIndex((0x000000FF & dataReceived[i + 20]));
        setCurrentSourceIndex((0x000000FF & (dataReceived[i + 21])));

        int audioBrIndex = -1;
        for (int j = 0; j < this.getAudioBrArray().size(); j++) {  // Check every item present in the array
            String[] pair = this.getAudioBrArray().get(j).split(" ");
            StringBuilder comp = new StringBuilder();
            for (int k = 1; k < pair[0].length() - 1; k++) {    // Drop the first and last character of the first token
                comp.append(pair[0].charAt(k));
            }
            // The received bitrate byte is masked to 0 to 255 and compared with the number parsed
            // from the inside of each entry's first token; a token whose inner text is not digits
            // makes Integer.valueOf throw NumberFormatException.
            if ((0x000000FF & dataReceived[i + 19]) == Integer.valueOf(comp.toString())) { // Compare the two integers (extracted one and received one)
                audioBrIndex = j;   //save the index
                break;      // stop searching
            }
        }
        // On no match the bitrate index keeps the one translated by setCurrentAudioIndex.
        if (audioBrIndex < 0) {
            // An unmatched bitrate stops the method here, after all other fields have already been
            // applied.
            Log.d(TAG, "BITRATE INDEX ERROR");
            return;
        }
        setCurrentAudioBrIndex(audioBrIndex);
    }

    //write to device to byte array
    public void writeToDevice(byte[] dataToSend) {

        int i = (this.getId() - 1) * 8;
        // The byte just before this modulator's fields is always written as 0.
        dataToSend[i + 14] = 0;
        dataToSend[i + 15] = (byte) (this.getLcnValue() & 0xff); // 0xff because array of BYTE (signed) so negative number for >127
        // The high byte of the LCN; since setLcnValue caps at 999, this byte is at most 3.
        dataToSend[i + 16] = (byte) ((this.getLcnValue() >> 8) & 0xff);
        dataToSend[i + 17] = (byte) this.getCurrentFramerateIndex();
        dataToSend[i + 18] = (byte) (this.getCurrentAspectRationIndex() + 1);
        // Uses the same first-token parsing as readFromDevice, so an entry must round-trip through
        // both; a bitrate above 127 is written as a negative byte and read back correctly through
        // the mask.
        String[] pair = this.getAudioBrArray().get(this.getCurrentAudioBrIndex()).split(" ");
        StringBuilder comp = new StringBuilder();
        for (int j = 1; j < pair[0].length() - 1; j++) {    // Drop the first and last character of the first token
            comp.append(pair[0].charAt(j));
        }
        dataToSend[i + 19] = (byte) (int) Integer.valueOf(comp.toString());
        dataToSend[i + 20] = (byte) this.getCurrentAudioIndex();
        dataToSend[i + 21] = (byte) this.getCurrentSourceIndex();
    }
}
