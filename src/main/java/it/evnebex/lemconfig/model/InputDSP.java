/*
 * Models one DSP input: its attenuation, power-supply switch and band type, each kept at its own
 * byte index in a device buffer. The full constructor records those indices and defaults and
 * builds the list of selectable attenuations. readFromDevice fills the fields from a buffer, and
 * writeToDevice puts them back at the same indices. reset restores the constructor defaults, and
 * equality and hashing look only at the name.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class InputDSP {

    private int id;
    private String name;
    private int color;
    boolean state;
    boolean powerSupplyState;
    boolean powerSupplySupport;
    private int maxAttenuation;
    private int minAttenuation;
    private int currentAttenuation;

    /**
     * Byte indices into the buffers passed to readFromDevice and writeToDevice; each setting uses
     * the same index for reading and for writing.
     */
    private int attByte;
    private int supplyByte;
    private int typeByte;
    private int enabledByte;
    private int LteByte;
    private int DefaultAttenuation;
    private int Reference;

    //support for VHF LNB Type
    private boolean VHFsupport;
    private String type;
    private int typeValue;

    private String typeReset;
    private int typeValueReset;

    private static final int TYPE_VHF = 0;
    private static final int TYPE_UHF = 1;
    private static final int TYPE_LB = 4;

    private boolean DefaultPS;
    private boolean UHFsupport;
    private boolean AttenSupport;
    private String AttenType;
    private int AttenStep;
    private ArrayList<Integer> Attenuationlist;

    /**
     * Builds an instance with only a name: every other field keeps its Java default and the
     * attenuation list stays null. Because equals and hashCode use only the name, it still equals
     * a fully built input with that name.
     */
    public InputDSP(String name) {
        this.name = name;

    }

    public InputDSP(int id, String name, int color, boolean powerSupplySupport, int maxAttenuation, int minAttenuation, int byteAtt, int byteSupply,
                    boolean VHFsupport, String type, int byteType, int byteEnable, int LteByte, int reference, int default_att, boolean defaultPS, boolean uhf, boolean AttenSupport,
                    String AttenType, int AttenStep) {
        super();
        this.id = id;
        this.name = name;
        this.color = color;
        this.powerSupplySupport = powerSupplySupport;
        this.maxAttenuation = maxAttenuation;
        this.minAttenuation = minAttenuation;
        // Inputs start enabled, and reset does not touch this flag.
        state = true;
        this.attByte = byteAtt;
        this.supplyByte = byteSupply;
        this.VHFsupport = VHFsupport;
        this.type = type;
        // The numeric type code is derived from the label, and both are saved so reset can restore
        // them.
        this.typeValue = getTypeValueFromType(this.type);
        this.typeReset = this.type;
        this.typeValueReset = this.typeValue;
        this.typeByte = byteType;
        this.enabledByte = byteEnable;
        this.LteByte = LteByte;
        this.DefaultAttenuation = default_att;
        this.currentAttenuation = default_att;
        this.Reference = reference;
        this.DefaultPS = defaultPS;
        this.powerSupplyState = defaultPS;
        this.UHFsupport = uhf;
        this.AttenSupport = AttenSupport;
        this.AttenType = AttenType;
        this.AttenStep = AttenStep;

        //INIT ATTENUATION LIST
        this.Attenuationlist = new ArrayList<>();
        // AttenType must be non-null. For "atten" the list runs upward from min, otherwise
        // downward from max: min 0, max 20, step 5 gives [0, 5, 10, 15, 20] or [20, 15, 10, 5, 0].
        // An end the step does not reach exactly is left out, so min 0, max 7, step 5 gives [0,
        // 5].
        if (this.AttenType.equals("atten")) {
            for (int i = minAttenuation; i <= maxAttenuation; i += AttenStep)
                Attenuationlist.add(i);
        } else {
            for (int i = maxAttenuation; i >= minAttenuation; i -= AttenStep)
                Attenuationlist.add(i);
        }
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

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getAttenuation() {
        return currentAttenuation;
    }

    public void setAttenuation(int attenuation) {
        currentAttenuation = attenuation;
    }

    public boolean getUHFsupport() {
        return UHFsupport;
    }

    public boolean getVHFsupport() {
        return VHFsupport;
    }

    public boolean getAttensupport() {
        return AttenSupport;
    }

    public String getAttenType() {
        return AttenType;
    }

    public int getAttenStep() {
        return AttenStep;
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

        return Attenuationlist;
    }

    public void readFromDevice(byte[] data) {
        // The buffer byte is read as a signed Java byte, which matches the (byte) cast in
        // writeToDevice.
        currentAttenuation = data[attByte];
        if (powerSupplySupport) {
            // Only a byte equal to 1 turns the supply on; any other value turns it off. Inputs
            // without supply support leave this byte unread and the state unchanged.
            if (data[supplyByte] == 1)
                powerSupplyState = true;
            else
                powerSupplyState = false;
        }

        //LNB VHF TYPE
        setTypeValue(data[typeByte]);

    }

    public void writeToDevice(byte[] data) {
        // Every value is written unconditionally; the type byte is written even when the input has
        // no VHF support.
        data[attByte] = (byte) currentAttenuation;
        if (powerSupplySupport) {
            if (powerSupplyState)
                data[supplyByte] = 1;
            else
                data[supplyByte] = 0;
        }

        //LNB VHF TYPE
        data[typeByte] = (byte) getTypeValue();

    }

    public void reset() {
        // Restores attenuation, supply state and type from the constructor values, and keeps the
        // enabled state. The type is assigned directly rather than through setTypeValue's LB
        // guard, so an input can leave LB or return to it here.
        currentAttenuation = DefaultAttenuation;
        powerSupplyState = DefaultPS;

        //LNB VHF TYPE
        type = typeReset;
        typeValue = typeValueReset;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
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
        InputDSP other = (InputDSP) obj;
        // Two inputs are equal when their names are equal or both null; ids and settings are
        // ignored.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    //LNB VHF TYPE FUNCTIONS
    public String getType() {
        return type;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public int getTypeValueFromType(String type) {
        // Any unrecognised label maps to the UHF code, and a null label throws
        // NullPointerException.
        if (type.equals("VHF"))
            return TYPE_VHF;
        else if (type.equals("UHF"))
            return TYPE_UHF;
        else if (type.equals("LB"))
            return TYPE_LB;
        else
            return TYPE_UHF;

    }

    public void setType(String type) {
        this.type = type;
        // The label is stored as given, so setType("X") keeps type "X" while typeValue becomes the
        // UHF code 1.
        if (type.equals("VHF"))
            typeValue = TYPE_VHF;
        else if (type.equals("UHF"))
            typeValue = TYPE_UHF;
        else if (type.equals("LB"))
            typeValue = TYPE_LB;
        else
            typeValue = TYPE_UHF;

    }

    // an LB input keeps its type regardless of the value read from the device
    public void setTypeValue(int typeValue) {
        if (this.typeValue == TYPE_LB)
            return;

        // Unknown codes are stored as they are but labelled "UHF": reading 7 gives typeValue 7 and
        // type "UHF", and writeToDevice then writes 7 back.
        this.typeValue = typeValue;
        switch (typeValue) {
            case TYPE_VHF:
                type = "VHF";
                break;
            case TYPE_UHF:
                type = "UHF";
                break;
            case TYPE_LB:
                type = "LB";
                break;
            default:
                type = "UHF";
                break;
        }


    }

    public int getReference() {
        return Reference;
    }

}
