/*
 * Holds an LTE selection as an index into a list of raw device values, and mirrors that value at
 * one or more byte positions of a device buffer. readFromDevice maps a buffer byte back to an
 * index, writeToDevice writes the indexed value to every listed position, and reset returns to the
 * default index. The string and channel-end lookups read the index as 0 = off, 1 = 4G and 2 = 5G.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class LTEAdjustDSP {

    private int id;
    /**
     * This is an index into values, not a raw value. setIndex does no range check, and
     * writeToDevice needs a valid index.
     */
    private int currentIndex;
    private ArrayList<Integer> values;
    private ArrayList<Integer> byteNumber;
    private int defaultIndex;
    private boolean Support0G;
    private boolean Support4G;
    private boolean Support5G;
    private boolean support;

    public LTEAdjustDSP(int id, boolean sup, ArrayList<Integer> values, ArrayList<Integer> byteNumber, int defaultIndex, boolean n0G, boolean n4G, boolean n5G) {
        super();
        this.id = id;
        this.support = sup;
        this.values = values;
        this.byteNumber = byteNumber;
        this.defaultIndex = defaultIndex;
        this.currentIndex = this.defaultIndex;
        this.Support0G = n0G;
        this.Support4G = n4G;
        this.Support5G = n5G;
    }

    public int getIndex() {
        return currentIndex;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public String getLTEString() {
        String s;
        switch (currentIndex)
        {
            case 0: s="OFF (21-69)";break;
            case 1: s="4G (21-60)";break;
            case 2: s="5G (21-48)";break;
            default: s="OFF (21-69)";break;
        }
        return s;
    }

    public int getLTEEnd() {
        int ret;
        switch (currentIndex)
        {
            case 0: ret=TerIfSlot.UHF_CH_0G_END;break;
            case 1: ret=TerIfSlot.UHF_CH_4G_END;break;
            case 2: ret=TerIfSlot.UHF_CH_5G_END;break;
            default: ret=TerIfSlot.UHF_CH_0G_END;break;
        }
        return ret;
    }
    public void setIndex(int index) {
        currentIndex = index;
    }

    public int getId() {
        return id;
    }

    public boolean get0Gsupport() {
        return Support0G;
    }

    public boolean get4Gsupport() {
        return Support4G;
    }

    public boolean get5Gsupport() {
        return Support5G;
    }

    public boolean getLTESupport() {
        return support;
    }

    public ArrayList<Integer> getLTEList() {
        return values;
    }

    public void readFromDevice(byte[] data) {
        //il primo che trovo all'interno dei byteNumber, tanto sono uguali per tutti
        int val = data[byteNumber.get(0)];
        // A byte that matches no entry keeps defaultIndex: with values [0, 4, 5], byte 4 gives
        // index 1 and byte 7 gives the default. If values repeat, the first match wins. An empty
        // byteNumber list throws here.
        int idx = defaultIndex;
        for (int i=0;i<values.size();i++)
        {
            if (val == values.get(i))
            {
                idx = i;
                break;
            }

        }
        this.setIndex(idx);
    }

    public void writeToDevice(byte[] data) {
        // The value is cut to its low 8 bits and written at every position, so afterwards they all
        // hold the same byte; with no positions, nothing is written.
        for (int k=0;k<byteNumber.size();k++)
            data[byteNumber.get(k)] = (byte) ((values.get(currentIndex)) & 0xFF);
    }

    public void reset() {
        setIndex(defaultIndex);
    }
}
