/*
 * Holds one satellite input's attenuation, its optional power supply state and its selected band,
 * and copies them to and from a shared device byte array at positions fixed per instance. attByte,
 * supplyByte and bandByte are offsets given at construction, so several Sat objects can each read
 * and write their own fields of one buffer. The power supply byte is written only when the input
 * supports it. The band is stored as a position in bandList.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class Sat {
    boolean powerSupplySupport;
    boolean powerSupplyState;

    private int id;

    private int maxAttenuation;
    private int minAttenuation;
    private int currentAttenuation;
    private boolean isOut;

    private ArrayList<String> bandList;
    private int currentSatBandIndex = 0;
    private int attByte, supplyByte, bandByte;   // byte identifiers in the message according to the protocol

    public Sat(
            int id,
            boolean powerSupport,
            int maxAtt,
            int minAtt,
            boolean _isOut,
            ArrayList<String> _bandList,
            int att_byte,
            int power_byte,
            int band_byte
    ){
        this.id = id;
        this.powerSupplySupport = powerSupport;
        this.maxAttenuation = maxAtt;
        this.minAttenuation = minAtt;
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // change the bands offered.
        this.bandList = _bandList;
        this.isOut = _isOut;

        this.attByte = att_byte;
        this.supplyByte = power_byte;
        this.bandByte = band_byte;
    }

    public int getAttenuation() {
        return this.currentAttenuation;
    }

    public void setAttenuation(int currentAttenuation) {
        this.currentAttenuation = currentAttenuation;
    }

    public int getId() {
        return id;
    }

    public boolean isPowerSupplySupport() {
        return powerSupplySupport;
    }

    public boolean getPowerSupplyState() {
        return powerSupplyState;
    }

    public void setPowerSupplyState(boolean powerSupplyState) {
        this.powerSupplyState = powerSupplyState;
    }

    public int getMaxAttenuation() {
        return maxAttenuation;
    }

    public int getMinAttenuation() {
        return minAttenuation;
    }

    public ArrayList<Integer> getAttenuationList() {
        ArrayList<Integer> list= new ArrayList<>();

        // Builds a fresh list on every call, with one entry per whole number from min to max
        // inclusive; for example, 0..3 gives 0,1,2,3.
        for (int i = minAttenuation; i <= maxAttenuation; i++) {
            list.add(i);
        }

        return list;
    }

    public ArrayList<String> getBandList() {
        return bandList;
    }


    public boolean isOut() {
        return isOut;
    }


    public int getCurrentSatBandIndex() {
        return currentSatBandIndex;
    }

    public void setCurrentSatBandIndex(int currentSatBandIndex) {
        // An index outside 0..size-1, such as -1 or bandList.size(), is ignored and the previous
        // band stays selected.
        if (currentSatBandIndex < bandList.size() && currentSatBandIndex >=0) {
            this.currentSatBandIndex = currentSatBandIndex;
        }
    }

    /******************************/
    /********* Read Write *********/
    /******************************/

    public void readFromDevice(byte[] busArray){

        // Taken as a signed byte value.
        currentAttenuation = busArray[attByte];  //attenuation

        //power supply state - 1 byte
        if (busArray[supplyByte] == 1){
            // Only the exact value 1 means on; 0 and every other value mean off.
            powerSupplyState = true;
        } else {
            powerSupplyState = false;
        }

        //sat band selection
        currentSatBandIndex = busArray[bandByte];
    }

    /**
     * Writes to the same offsets that readFromDevice reads, so a round trip restores the
     * attenuation and the band; the array must reach the highest of the three offsets.
     */
    public void writeToDevice(byte[] busArray){

        //attenuation
        busArray[attByte] = (byte) currentAttenuation;

        //power supply
        if(powerSupplySupport) {
            // Without support, the supply byte is left as the caller's buffer had it.
            if (powerSupplyState) {
                busArray[supplyByte] = 1;
            } else {
                busArray[supplyByte] = 0;
            }
        }

        //bandSelection
        busArray[bandByte] = (byte) currentSatBandIndex; //1 byte each
    }

    /**
     * Clears the current values only; the power support flag, the limits, the band list and the
     * byte offsets stay.
     */
    public void reset() {
        currentSatBandIndex = 0;
        currentAttenuation = 0;
        powerSupplyState = false;
    }

}
