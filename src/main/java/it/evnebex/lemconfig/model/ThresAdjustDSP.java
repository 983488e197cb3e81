/*
 * Holds one adjustable threshold with its minimum, maximum, default and current values, and moves
 * the current value to and from a single byte of the device buffer. The byte read from the device
 * is sign-extended, so values above 127 come back negative.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class ThresAdjustDSP {

    private int id;
    private boolean support;

    /* [dBuV] */
    private int max;
    private int min;
    private int defaultVal;
    private int currentVal;

    /* [byte] */
    private int byteNumber;

    public ThresAdjustDSP(int id, boolean support, int maxThres, int minThres, int defaultVal, int byteNumber) {
        this.id = id;
        this.support = support;
        this.max = maxThres;
        this.min = minThres;
        this.byteNumber = byteNumber;
        this.currentVal = defaultVal;
        this.defaultVal = defaultVal;
    }

    public int getThres() {
        return this.currentVal;
    }

    public void setThres(int val) {
        this.currentVal = val;
    }

    public int getMaxThres() {
        return this.max;
    }

    public int getMinThres() {
        return this.min;
    }

    public boolean getThresSupport() {
        return this.support;
    }

    public ArrayList<Integer> getThresList() {
        ArrayList<Integer> list = new ArrayList<>();
        // Both bounds are included, so min 30 and max 35 give six entries; if min is greater than
        // max, the list is empty.
        for (int i = min; i<=max; i++) {
            list.add(i);
        }

        return list;
    }

    public int getId() {
        return this.id;
    }

    /* byte messaging */
    public void readFromDevice(byte[] b) {
        /* fill data from data stream received */
        setThres(b[byteNumber]);
    }

    /**
     * The cast keeps only the low 8 bits, so 300 is written as 44.
     */
    public void writeToDevice(byte[] b) {
        /* fill a data stream out of data */
        b[byteNumber] = (byte)(currentVal);
    }

    /**
     * Restores the default given to the constructor; min, max and support are not changed.
     */
    public void reset() {
        this.currentVal = this.defaultVal;
    }
}
