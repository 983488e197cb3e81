/*
 * Models one slot of a device configuration: enabled flag, input and output numbers, input and
 * output frequencies, bandwidth, AGC and protocol, along with where each field sits in a shared
 * device byte buffer. The constructor shifts every buffer offset by id times an 18-byte stride, so
 * slots with different ids address separate regions of one buffer. readFromDevice and
 * writeToDevice then decode and encode the slot at those offsets. Channel numbers are converted to
 * and from frequencies through fixed UHF and VHF grids, and isOverlap compares two slots' channels
 * to flag conflicts. BW must be set before the channel setters, because they shift the frequency
 * for wide bandwidths.
 */
package it.evnebex.lemconfig.model;

import android.util.Log;

import java.util.ArrayList;

public class TerIfSlot {

    /**
     * Size of one slot's block in the device buffer; slot id n starts n*18 bytes after slot 0, so
     * base offset 3 for id 2 becomes 39.
     */
    private static final int PROTOCOL_TOTAL_BYTES = 18;

    public static int UHF_CH_START   = 21;
    public static int UHF_CH_0G_END  = 69;
    public static int UHF_CH_4G_END  = 60;
    public static int UHF_CH_5G_END  = 48;
    /**
     * UHF channel n maps to UHF_FREQ_START + (n - 21) * UHF_FREQ_STEP; channel 21 gives 474000 and
     * channel 69 gives 474000 + 48*8000 = 858000.
     */
    public static int UHF_FREQ_START = 474000;
    public static int UHF_FREQ_STEP  = 8000;

    public static int VHF_CH_START   = 5;
    public static int VHF_CH_END     = 13;
    /**
     * VHF channel n maps to VHF_FREQ_START + (n - 5) * VHF_FREQ_STEP, so channel 13 gives 177500 +
     * 8*7000 = 233500.
     */
    public static int VHF_FREQ_START = 177500;
    public static int VHF_FREQ_STEP  = 7000;

    public static int [] listofchVHF = {5, 6, 7, 8, 9, 10, 11 ,12, 13};
    /**
     * Channel number one past the last VHF channel; through the VHF formula it converts to 177500
     * + 9*7000 = 240500 and back to 14.
     */
    public static int DAB_VHF = 14;
    public static String DAB_VHF_LABEL = "DAB";
    /**
     * The three UHF lists all start at 21 and end at the matching _END constant: 69, 60 and 48
     * respectively.
     */
    public static int [] listofchUHF0G = {21, 22, 23, 24, 25, 26, 27 ,28, 29, 30, 31, 32, 33 ,34, 35, 36, 37, 38, 39, 40,
            41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,59, 60, 61,62, 63, 64, 65, 66, 67, 68, 69};
    public static int [] listofchUHF4G = {21, 22, 23, 24, 25, 26, 27 ,28, 29, 30, 31, 32, 33 ,34, 35, 36, 37, 38, 39, 40,
            41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,59, 60};
    public static int [] listofchUHF5G = {21, 22, 23, 24, 25, 26, 27 ,28, 29, 30, 31, 32, 33 ,34, 35, 36, 37, 38, 39, 40,
            41, 42, 43, 44, 45, 46, 47, 48};

    private boolean enabled;

    private int id;

    private boolean alertState;

    private String name;
    private byte inputNbr;
    private long inputFreq;
    private byte outputNbr;
    private long outputFreq;
    private long agc;
    private int BW;
    private byte protocol;

    private int byteEnabled;
    private int byteInNbr;
    private int byteOutNbr;
    private int byteProtocol;
    private ArrayList<Integer> byteArrayInputFreq;
    private ArrayList<Integer> byteArrayOutputFreq;
    private ArrayList<Integer> byteArrayAGC;
    private ArrayList<Integer> byteArrayBW;

    /**
     * Not set by the constructor, copyEx or the byte messaging methods, so it stays false until
     * setDabSet is called.
     */
    private boolean dabSet;

    public TerIfSlot(int id,
                        String name,
                        boolean enabled,
                        byte inputNbr,
                        long inputFreq,
                        long outputFreq,
                        byte outputNbr,
                        int BW,
                        long agc,
                        byte protocol,
                        int byteEnabled,
                        int byteInputNbr,
                        int byteOutputNbr,
                        int byteProtocol,
                        ArrayList<Integer> byteArrayInputFreq,
                        ArrayList<Integer> byteArrayOutputFreq,
                        ArrayList<Integer> byteArrayAGC,
                        ArrayList<Integer> byteArrayBW) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.inputNbr = inputNbr;
        this.inputFreq = inputFreq;
        this.outputFreq = outputFreq;
        this.outputNbr = outputNbr;
        this.BW = BW;
        this.agc = agc;
        this.protocol = protocol;
        this.alertState = false;
        // Each offset passed in is relative to slot 0 and is shifted here by this slot's id, so
        // callers can pass the same base offsets for every slot.
        this.byteEnabled = byteEnabled + id*PROTOCOL_TOTAL_BYTES;
        this.byteInNbr = byteInputNbr + id*PROTOCOL_TOTAL_BYTES;
        this.byteOutNbr = byteOutputNbr + id*PROTOCOL_TOTAL_BYTES;
        this.byteProtocol = byteProtocol + id*PROTOCOL_TOTAL_BYTES;

        // The offset lists are rebuilt as new lists with shifted values, so later changes to the
        // caller's lists do not reach this slot.
        this.byteArrayInputFreq = new ArrayList<Integer>();
        for(int i = 0; i < byteArrayInputFreq.size(); i++) {
            this.byteArrayInputFreq.add(byteArrayInputFreq.get(i) + this.id*PROTOCOL_TOTAL_BYTES);
        }
        this.byteArrayOutputFreq = new ArrayList<Integer>();
        for(int i = 0; i < byteArrayOutputFreq.size(); i++) {
            this.byteArrayOutputFreq.add(byteArrayOutputFreq.get(i) + this.id*PROTOCOL_TOTAL_BYTES);
        }
        this.byteArrayBW = new ArrayList<Integer>();
        for(int i = 0; i < byteArrayBW.size(); i++) {
            this.byteArrayBW.add(byteArrayBW.get(i) + this.id*PROTOCOL_TOTAL_BYTES);
        }
        this.byteArrayAGC = new ArrayList<Integer>();
        for(int i = 0; i < byteArrayAGC.size(); i++) {
            this.byteArrayAGC.add(byteArrayAGC.get(i) + this.id*PROTOCOL_TOTAL_BYTES);
        }
    }

    /* method to obtain a deep copy */
    public TerIfSlot cloneEx() {
        // alertState is not passed on, so the copy starts with alertState false. dabSet also
        // starts false. The offsets here are already shifted by the id, so the copy is built
        // with id 0, which shifts nothing, and then takes this slot's id.
        TerIfSlot t = new TerIfSlot(0,
                this.name,
                this.enabled,
                this.inputNbr,
                this.inputFreq,
                this.outputFreq,
                this.outputNbr,
                this.BW,
                this.agc,
                this.protocol,
                this.byteEnabled,
                this.byteInNbr,
                this.byteOutNbr,
                this.byteProtocol,
                this.byteArrayInputFreq,
                this.byteArrayOutputFreq,
                this.byteArrayAGC,
                this.byteArrayBW);
        t.id = this.id;
        return t;
    }

    /**
     * Copies the value fields and alertState from s, but keeps this slot's buffer offsets and
     * dabSet, so the copied values are written to this slot's own buffer positions.
     */
    public void copyEx(TerIfSlot s) {
        this.id = s.getId();
        this.name = s.getName();
        this.enabled = s.getEnabled();
        this.inputNbr = s.getInputNbr();
        this.inputFreq = s.getInputFreq();
        this.outputFreq = s.getOutputFreq();
        this.outputNbr = s.getOutputNbr();
        this.BW = s.getBW();
        this.agc = s.getAGC();
        this.protocol = s.getProtocol();
        this.alertState = s.isAlertState();
    }

    public int getId() {
        return id;
    }

    public boolean isAlertState() {
        return alertState;
    }

    public void setAlertState(boolean alertState) {
        this.alertState = alertState;
    }

    /* set frequency from channel */
    public void setInputFreqFromCH(byte ch) {
        // Any channel below 21, including DAB_VHF, is converted through the VHF grid.
        if (ch >= UHF_CH_START) {
            inputFreq = UHF_FREQ_START + (ch - UHF_CH_START)*UHF_FREQ_STEP;
            if (this.BW>9000) {
                inputFreq+=4000;
            }
        } else {
            inputFreq = VHF_FREQ_START + (ch - VHF_CH_START)*VHF_FREQ_STEP;
            if (this.BW > 9000) {
                inputFreq += 3500;
            }
        }
        Log.d("FREQ","CH IN " + ch + " Freq IN " + inputFreq + " BW " + BW );
    }

    /**
     * Wide bandwidth lowers the output frequency by half a channel, so UHF channel 22 becomes
     * 478000, which getOutputCH reads back as 21, the lower of the channel pair.
     */
    public void setOutputFreqFromCH(byte ch) {
        if (ch >= UHF_CH_START) {
            outputFreq = UHF_FREQ_START + (ch - UHF_CH_START)*UHF_FREQ_STEP;
            if (this.BW>9000) {
                outputFreq-=4000;
            }
        } else {
            outputFreq = VHF_FREQ_START + (ch - VHF_CH_START)*VHF_FREQ_STEP;
            if (this.BW>9000) {
                outputFreq-=3500;
            }
        }
        Log.d("FREQ","CH OUT " + ch + " Freq OUT " + outputFreq + " BW " + BW );
    }

    public void setInputFreq(long freq) {
        inputFreq = freq;
    }

    public void setOutputFreq(long freq) {
        outputFreq = freq;
    }

    public byte getInputCH() {
        byte ch;
        // Integer division drops any remainder, so a frequency between grid points maps to the
        // channel at or below it, for example 481999 gives channel 21.
        if (inputFreq >= UHF_FREQ_START) {
            ch = (byte)( UHF_CH_START + (inputFreq - UHF_FREQ_START)/UHF_FREQ_STEP);
        } else {
            // Java division truncates toward zero, so a VHF frequency slightly below 177500, such
            // as 174000 from a wide output on channel 5, still maps to 5.
            ch = (byte)( VHF_CH_START + (inputFreq - VHF_FREQ_START)/VHF_FREQ_STEP);
        }

        return ch;
    }

    public byte getOutputCH() {
        byte ch;
        // Same mapping as getInputCH, applied to the output frequency.
        if (outputFreq >= UHF_FREQ_START) {
            ch = (byte)( UHF_CH_START + (outputFreq - UHF_FREQ_START)/UHF_FREQ_STEP);
        } else {
            ch = (byte)( VHF_CH_START + (outputFreq - VHF_FREQ_START)/VHF_FREQ_STEP);
        }
        return ch;
    }

    public long getInputFreq() {
        return inputFreq;
    }

    public long getOutputFreq() {
        return outputFreq;
    }

    public int getBW() {
        return BW;
    }

    public void setBW(int BW) {
        this.BW = BW;
    }

    public long getAGC() {
        return agc;
    }

    public void setAGC(long agc) {
        this.agc = agc;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean isDabSet() {
        return dabSet;
    }

    public void setDabSet(boolean dabSet) {
        this.dabSet = dabSet;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public byte getInputNbr() {
        return inputNbr;
    }

    public void setInputNbr(byte inputNbr) {
        this.inputNbr = inputNbr;
    }

    public byte getOutputNbr() {
        return outputNbr;
    }

    public void setOutputNbr(byte outputNbr) {
        this.outputNbr = outputNbr;
    }

    public void setProtocol(byte protocol) {
        this.protocol = protocol;
    }

    public byte getProtocol (){
        return this.protocol;
    }

    public void reset() {
        setEnabled(false);
    }

    public String getName() {
        return name;
    }

    /**
     * Checks run in order and the first match returns; because wide output frequencies read back
     * as the lower channel, a wide slot covers its output channel and the next one up.
     */
    public boolean isOverlap(TerIfSlot other) {
        /* a slot never overlaps itself */
        if (this.getId() == other.getId())
            return false;

        /* check slots on the same output channel */
        if (this.getOutputCH() == other.getOutputCH())
            return true;

        /* check for DAB_VHF and output channel <= DAB_VHF */
        if (this.getInputCH() == DAB_VHF && other.getOutputCH() <= DAB_VHF) {
            return true;
        }
        if (other.getInputCH() == DAB_VHF && this.getOutputCH() <= DAB_VHF) {
            return true;
        }

        /* wide-band slots occupy two adjacent output channels */
        if (this.getBW() > 9000 && (this.getOutputCH() == other.getOutputCH() || this.getOutputCH()+1 == other.getOutputCH()) ) {
            return true;
        }

        if (other.getBW() > 9000 && (other.getOutputCH() == this.getOutputCH() || other.getOutputCH()+1 == this.getOutputCH()) ) {
            return true;
        }

        return false;
    }

    /* byte messaging */
    public void readFromDevice(byte[] b) {
        /* fill data from data stream received */

        if (b[this.byteEnabled] == 1) {
            this.enabled = true;
        } else {
            this.enabled = false;
        }
        this.setProtocol(b[this.byteProtocol]);
        this.setOutputNbr(b[this.byteOutNbr]);
        this.setInputNbr(b[this.byteInNbr]);
        // Multi-byte fields are read only when their offset list has the expected length, so an
        // empty list leaves that field unchanged.
        if (this.byteArrayInputFreq.size() == 4) {
            // Little-endian order: the byte at offset 0 is the least significant, so the bytes
            // 0x90, 0x3B, 0x07, 0x00 decode to 0x00073B90 = 474000.
            this.setInputFreq(((b[this.byteArrayInputFreq.get(3)]&0xFF)<<24) + ((b[this.byteArrayInputFreq.get(2)]&0xFF)<<16) + ((b[this.byteArrayInputFreq.get(1)]&0xFF)<<8) + (b[this.byteArrayInputFreq.get(0)]&0xFF));
        }
        if (this.byteArrayOutputFreq.size() == 4) {
            this.setOutputFreq(((b[this.byteArrayOutputFreq.get(3)]&0xFF)<<24) + ((b[this.byteArrayOutputFreq.get(2)]&0xFF)<<16) + ((b[this.byteArrayOutputFreq.get(1)]&0xFF)<<8) + (b[this.byteArrayOutputFreq.get(0)]&0xFF));
        }
        if (this.byteArrayBW.size() == 2) {
            this.setBW(((b[this.byteArrayBW.get(1)]&0xFF)<<8)+(b[this.byteArrayBW.get(0)]&0xFF));
        }
    }

    /**
     * Mirror of readFromDevice: writes each field at the same shifted offsets and in the same byte
     * order, so a written buffer reads back to the same values.
     */
    public void writeToDevice(byte[] b) {
        /* fill a data stream out of data */

        if (this.enabled) {
            b[this.byteEnabled] = 1;
        } else {
            b[this.byteEnabled] = 0;
        }

        b[this.byteProtocol] = this.protocol;
        b[this.byteOutNbr] = this.outputNbr;
        b[this.byteInNbr] = this.inputNbr;

        if (this.byteArrayInputFreq.size() == 4) {
            // The frequency is narrowed to int and split into four bytes, least significant first,
            // for example 474000 writes 0x90, 0x3B, 0x07, 0x00.
            int inFreq = (int)this.getInputFreq();
            b[this.byteArrayInputFreq.get(0)] = (byte)(inFreq & 0xFF);
            b[this.byteArrayInputFreq.get(1)] = (byte)((inFreq >> 8) & 0xFF);
            b[this.byteArrayInputFreq.get(2)] = (byte)((inFreq >> 16) & 0xFF);
            b[this.byteArrayInputFreq.get(3)] = (byte)((inFreq >> 24) & 0xFF);
        }
        if (this.byteArrayOutputFreq.size() == 4) {
            int outFreq = (int)this.getOutputFreq();
            b[this.byteArrayOutputFreq.get(0)] = (byte)(outFreq & 0xFF);
            b[this.byteArrayOutputFreq.get(1)] = (byte)((outFreq >> 8) & 0xFF);
            b[this.byteArrayOutputFreq.get(2)] = (byte)((outFreq >> 16) & 0xFF);
            b[this.byteArrayOutputFreq.get(3)] = (byte)((outFreq >> 24) & 0xFF);
        }
        // The bandwidth is written as two bytes, low byte first, using the same length guard as on
        // reading.
        if (this.byteArrayBW.size() == 2) {
            int BW = this.getBW();
            b[this.byteArrayBW.get(0)] = (byte)(BW & 0xFF);
            b[this.byteArrayBW.get(1)] = (byte)((BW >> 8) & 0xFF);
        }
    }

}
