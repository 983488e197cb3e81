/*
 * Models one channel slot that takes a satellite frequency from one input and places it on one
 * output at an output frequency, with a chosen bandwidth. The satellite frequency is clamped to a
 * band picked from the input's settings, and the IF frequency is derived from it by subtracting
 * that input's OL value. Because of that, inputList and the input id must be in place before any
 * satellite frequency is set. getCfgToSend packs the slot into six bytes and readCfgFromDevice
 * unpacks the same layout; isOverlap compares the output frequency windows of two slots, and the
 * defaults given to the constructor are kept for reset.
 */
package it.evnebex.lemconfig.model;

import it.evnebex.lemconfig.LemApplication;
import it.evnebex.lemconfig.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class SatIfSlot {
    private int id;
    private String name;

    private int inputId;
    private int freqSat;
    private int freqIf;
    private int bwId;
    private int freqOut;
    private int outputId;
    private boolean enabled;
    private boolean alertState;

    private final int inputIdDefault;
    private final int freqSatDefault;
    private final int bwIdDefault;
    private final int freqOutDefault;
    private final int outputIdDefault;
    private final boolean enabledDefault;

    private ArrayList<InputSettingSatIf> inputList;

    /**
     * Bandwidth values addressed by bwId; the value itself, not its index, is sent in byte 3 of
     * the config.
     */
    public static final int[] BW_ARRAY = {30, 36, 38, 40, 42, 44, 46, 50, 60, 80};
    /**
     * Maps the input field to an input id one to one; with four entries it limits that field to
     * 0..3.
     */
    private static final int[] INPUT_REMAP = {0, 1, 2, 3};

    /**
     * Output frequency range used by setFreqOut; the satellite range splits at 11700/11701 into a
     * low band and a high band.
     */
    private int MAX_FREQ_OUT = 2150;
    private int MIN_FREQ_OUT = 950;
    private int MAX_FREQ_SAT = 12750;
    private int MIN_SUB_FREQ_SAT = 11701;
    private int MAX_SUB_FREQ_SAT = 11700;
    private int MIN_FREQ_SAT = 10700;

    public SatIfSlot(int mId,
                     int mInputIdDefault,
                     int mFreqSatDefault,
                     int mBwIdDefault,
                     int mFreqOutDefault,
                     int mOutputIdDefault,
                     boolean mEnabledDefault,
                     ArrayList<InputSettingSatIf> mInputList) {
        this.freqSat = 0;
        this.freqIf = 0;
        this.bwId = 0;
        this.freqOut = 0;

        // Assigned before the setters below because setFreqSat looks up the input here, and
        // setInputId likewise runs before setFreqSat.
        this.inputList = mInputList;

        setId(mId);
        // Id 0 gives the name "1"; getDialogName prefixes it with the slot_header string.
        this.name = "" + (id + 1);

        setInputId(mInputIdDefault);
        this.inputIdDefault = mInputIdDefault;

        setFreqSat(mFreqSatDefault);
        this.freqSatDefault = mFreqSatDefault;

        setBwId(mBwIdDefault);
        this.bwIdDefault = mBwIdDefault;

        setFreqOut(mFreqOutDefault);
        this.freqOutDefault = mFreqOutDefault;

        setOutputId(mOutputIdDefault);
        this.outputIdDefault = mOutputIdDefault;

        setEnabled(mEnabledDefault);
        this.enabledDefault = mEnabledDefault;

        setAlertState(false);
    }

    public static String[] getBwArrayString() {
        // Arrays.toString yields "[30, 36, ..., 80]"; splitting on the brackets leaves the inner
        // text at index 1, and splitting that on ", " gives {"30", "36", ..., "80"}.
        return Arrays.toString(BW_ARRAY).split("[\\[\\]]")[1].split(", ");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDialogName() {
        return LemApplication.getContext().getString(R.string.slot_header) + name;
    }

    public int getInputId() {
        return inputId;
    }

    public void setInputId(int inputId) {
        this.inputId = inputId;
    }

    public int getFreqSat() {
        return freqSat;
    }

    public void setFreqSat(int freqSat) {

        int max;
        int min;

        // The limits depend on the currently selected input, so the input should be changed before
        // the frequency.
        InputSettingSatIf actualInput = this.inputList.get(this.getInputId());

        // select limits
        if (actualInput.getFirstSetId() != R.id.radioWideBand) {
            // For a non-wideband input, sub-setting ids 0 and 2 select the low band 10700..11700
            // and any other id selects the high band 11701..12750, while wideband allows
            // 10700..12750. For example, id 1 with 11000 is raised to 11701.
            if (actualInput.getSubUnivSetId() != 0 && actualInput.getSubUnivSetId() != 2) {
                max = MAX_FREQ_SAT;
                min = MIN_SUB_FREQ_SAT;
            } else {
                max = MAX_SUB_FREQ_SAT;
                min = MIN_FREQ_SAT;
            }
        } else {
            max = MAX_FREQ_SAT;
            min = MIN_FREQ_SAT;
        }

        // assign limits if necessary
        if (freqSat > max) {
            freqSat = max;
        } else if (freqSat < min ) {
            freqSat = min;
        }

        this.freqSat = freqSat;

        // freqIf always follows the clamped value; for example, 11000 with an OL of 10000 gives
        // 1000.
        this.freqIf = this.freqSat - this.inputList.get(getInputId()).getOl();
    }

    public int getFreqIf() {
        return freqIf;
    }

    public int getBwId() {
        return bwId;
    }

    public void setBwId(int bwId) {
        this.bwId = bwId;
    }

    public int getFreqOut() {
        return freqOut;
    }

    /**
     * Clamps to 950..2150 and returns whether the value was taken as given; for example, 900
     * stores 950 and returns false.
     */
    public boolean setFreqOut(int freqOut) {

        if (freqOut < MIN_FREQ_OUT) {
            this.freqOut = MIN_FREQ_OUT;
            return false;
        } else if (freqOut > MAX_FREQ_OUT) {
            this.freqOut = MAX_FREQ_OUT;
            return false;
        } else {
            this.freqOut = freqOut;
            return true;
        }

    }

    public int getOutputId() {
        return outputId;
    }

    public void setOutputId(int outputId) {
        this.outputId = outputId;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAlertState() {
        return alertState;
    }

    public void setAlertState(boolean alertState) {
        this.alertState = alertState;
    }


    /**
     * True when either slot's output frequency lies in the other's window [freqOut - bw/2, freqOut
     * + bw/2), with the half bandwidth taken by integer division. For example, 1000 against 1010
     * with bandwidth 30 lies in [995, 1025), so the slots overlap.
     */
    public boolean isOverlap(SatIfSlot sb) {
        //check overlap
        if ( ((this.getFreqOut()             >= sb.getFreqOut() - SatIfSlot.BW_ARRAY[sb.getBwId()]/2)
                && (this.getFreqOut()        <  sb.getFreqOut() + SatIfSlot.BW_ARRAY[sb.getBwId()]/2))
                ||
                ((sb.getFreqOut()            >= this.getFreqOut() - SatIfSlot.BW_ARRAY[this.getBwId()]/2)
                        && (sb.getFreqOut()  <  this.getFreqOut() + SatIfSlot.BW_ARRAY[this.getBwId()]/2))
                ) {

            return true;
        }
        return false;
    }

    public byte[] getCfgToSend() {

        ByteArrayOutputStream bus = new ByteArrayOutputStream();
        bus.reset();
        int tempF;

        //freq
        tempF = this.getFreqOut() -200;
        // Byte 0 carries the top bits of freqOut-200 in bits 0-2 and id+1 from bit 3 up. For
        // freqOut 1200 and id 0, 1000>>8 = 3 plus 1<<3 = 8 gives 11, and byte 1 is 1000 & 0xFF =
        // 232.
        bus.write((byte) (tempF >> 8) + (byte)((this.getId() + 1) << 3));
        bus.write((byte) tempF);

        //input and output
        tempF = (byte) (INPUT_REMAP[this.getInputId()] + (this.getOutputId() << 3));

        // Bit 7 marks the slot enabled; the input takes bits 0-2 and the output bits 3-5.
        if (this.isEnabled()) {
            tempF = tempF + 0x80;
            tempF = (byte) tempF;
        }

        bus.write(tempF);

        //bw
        bus.write( (byte) BW_ARRAY[this.getBwId()] );

        //freq if
        tempF = this.getFreqIf() -300;
        // Same packing for freqIf-300 in bytes 4 and 5.
        bus.write((byte) (tempF >> 8) + (byte)((this.getId() + 1) << 3));
        bus.write((byte) tempF);

        return bus.toByteArray();
    }


    public void readCfgFromDevice(byte[] busArray) {

        // Anything but a six-byte array is ignored, and the slot keeps its current values.
        if (busArray == null) return;
        if (busArray.length != 6) return;

        //freq
        int tempF;
        int tempOutput;

        //bw
        this.setBwId(0);
        // A bandwidth byte matching no entry leaves bwId at 0; every entry is below 128, so the
        // signed byte compares directly.
        for (int i = 0; i <= BW_ARRAY.length - 1; i++) {
            if (busArray[3] == BW_ARRAY[i]) {
                this.setBwId(i);
                break;
            }
        }

        //freq
        tempF = ( (busArray[0] & 7) <<8) + (busArray[1] & 0xFF) + 200;

        // Only bits 0-2 of byte 0 are used, dropping the slot id: bytes 11 and 232 give
        // (3<<8)+232+200 = 1200, and setFreqOut still clamps the result.
        this.setFreqOut(tempF);

        //input
        this.setInputId(INPUT_REMAP[busArray[2] & 0x07]);

        //output
        tempOutput = (busArray[2] & 0x38) >> 3;
        this.setOutputId(tempOutput);

        //enabled
        if((busArray[2] & 0x80) == 0x80) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }

        //freqIF
        this.freqIf = ( (busArray[4] & 7) <<8) + (busArray[5] & 0xFF) + 300;
        // freqIf and freqSat are assigned directly rather than through setFreqSat, so no band
        // limits apply; the input id is read first so that the matching OL is used.
        this.freqSat = this.freqIf + this.inputList.get(this.getInputId()).getOl();
    }


    public void reset() {
        this.setInputId(inputIdDefault);
        // The input is restored before the frequency so that setFreqSat clamps against the default
        // input's band.
        this.setFreqSat(freqSatDefault);
        this.setBwId(bwIdDefault);
        this.setFreqOut(freqOutDefault);
        this.setOutputId(outputIdDefault);
        this.setEnabled(enabledDefault);
        this.setAlertState(false);
    }
}
