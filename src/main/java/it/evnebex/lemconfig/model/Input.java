/*
 * Models one signal input with a name, color, on/off state, attenuation level and, if the hardware
 * supports it, a power-supply switch. readFromDevice and writeToDevice copy the attenuation and
 * supply state between the object and a shared device frame at the byte positions given to the
 * constructor. Equality and hashing use only the name, so a name-only instance can find a matching
 * full input in a collection.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class Input {

    private int id, color;
    private String name;
    /**
     * Left at false by the name-only constructor and set to true by the full one.
     */
    boolean state, powerSupplySupport, powerSupplyState;
    private int currentAttenuation, minAttenuation, maxAttenuation;
    private boolean UHFsupport;
    private int attByte, supplyByte;


    /**
     * Leaves every other field at its default; such an instance is enough for name-based equality
     * lookups.
     */
    public Input(String name) {
        this.name = name;
    }

    public Input(int id, String name, int color, boolean powerSupplySupport, int maxAttenuation, int minAttenuation, int attByte, int supplyByte, boolean UHFsupport) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.powerSupplySupport = powerSupplySupport;
        this.maxAttenuation = maxAttenuation;
        this.minAttenuation = minAttenuation;
        this.state = true;
        this.attByte = attByte;
        this.supplyByte = supplyByte;
        this.UHFsupport = UHFsupport;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getAttenuation() {
        return currentAttenuation;
    }

    /**
     * Stores the value without clamping to the min and max used by getAttenuationList.
     */
    public void setAttenuation(int attenuation) {
        this.currentAttenuation = attenuation;
    }

    public boolean getUHFsupport() {
        return UHFsupport;
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public int getColor() {
        return color;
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

    /**
     * Lists every whole step from min to max inclusive; min 0 and max 3 give 0, 1, 2, 3, and min
     * above max gives an empty list.
     */
    public ArrayList<Integer> getAttenuationList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = minAttenuation; i <= maxAttenuation; i++) {
            list.add(i);
        }
        return list;
    }


    public void readFromDevice(byte[] dataReceived){
        // The byte is taken as signed, so a device value above 127 comes out negative.
        this.currentAttenuation = dataReceived[this.attByte];
        if (this.powerSupplySupport){
            // Only exactly 0x01 counts as on; any other value reads as off, and the byte is
            // ignored when supply is unsupported.
            if(dataReceived[this.supplyByte]  == (byte)0x01){
                this.powerSupplyState = true;
            }else{
                this.powerSupplyState  = false;
            }
        }

    }

    public void writeToDevice(byte [] dataToSend){
        dataToSend[this.attByte] = (byte)this.currentAttenuation;
        if (this.powerSupplySupport){
            if (this.powerSupplyState){
                dataToSend[this.supplyByte] = (byte)0x01;
            }else{
                dataToSend[this.supplyByte] = (byte)0x00;
            }
        }
    }
        /**
         * Clears attenuation and supply state but leaves state, id and name unchanged.
         */
        public void reset(){
        this.currentAttenuation = 0;
        this.powerSupplyState = false;
        }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the name, matching equals; a null name gives 31.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Input other = (Input) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

}
