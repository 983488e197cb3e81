/*
 * Holds the modulator's network identity: a transport stream id, a network name, and a country
 * whose three-entry table supplies ONID, NID and PDSD. The country is exchanged with the device as
 * a single code in byte 11 of a bus array. setCurrentCountry is the hub: readFromDevice decodes
 * the byte and calls it, and it reloads the identity values, switches the channel array of the
 * device's SettingModulator and asks the device's view to refresh. reset and setCurrentCountry
 * both reach through the LemDeviceModulator given to setLemDevice, so it must be set before either
 * is called; the constructor does not touch it.
 */
package it.evnebex.lemconfig.model;

import it.evnebex.lemconfig.R;

public class NetworkModulator {
    /**
     * Back reference to the owning device, null until setLemDevice is called.
     */
    private LemDeviceModulator lemDevice;

    //IT
    public static int IT_VALUE[] = {0x217C,    // ONID
            0x3001,    // NID
            0x28       // PDSD
    };

    //UK
    public static int UK_VALUE[] = {0x233A,
            0x3002,
            0x233A
    };

    //FR
    public static int FR_VALUE[] = {0x20FA,
            0x20FA,
            0x28
    };

    //AU
    public static int AU_VALUE[] = {0x000A,
            0x0064,
            0x233A
    };

    //FI
    public static int FI_VALUE[] = {0x233A,
            0x3002,
            0x29
    };


    // default
    private static int TSID = 0x0065;
    private static String NETNAME = "LEMNET";

    /**
     * The country is tracked by the id of its radio-button choice, and this default is paired with
     * IT_VALUE by the constructor and reset.
     */
    private static int DEFAULT_COUNTRY = R.id.radioIT;

    private int currentTSID;
    /**
     * The active country table: entries 0, 1 and 2 feed currentONID, currentNID and currentPDSD,
     * which are copies that their setters can later change on their own.
     */
    private int[] currentCountryValue;
    private int currentONID;
    private int currentNID;
    private int currentPDSD;
    private String currentNetName;
    private int currentCountry;


    /**
     * Sets the same defaults as reset except the channel array, since lemDevice is still null at
     * this point.
     */
    public NetworkModulator() {
        currentCountry = DEFAULT_COUNTRY;
        currentTSID = TSID;
        currentCountryValue = IT_VALUE;
        currentONID = IT_VALUE[0];
        currentNID = IT_VALUE[1];
        currentPDSD = IT_VALUE[2];
        currentNetName = NETNAME;
    }

    /**
     * Restores the defaults directly, with the default channel array. Unlike setCurrentCountry(),
     * it leaves the view untouched.
     */
    public void reset() {
        // Puts back the standard channel array, because an earlier AU selection may have installed
        // the AU one.
        lemDevice.getmSetMod().setChArray(SettingModulator.CH_ARRAY);
        this.currentCountry = DEFAULT_COUNTRY;
        this.currentTSID = TSID;
        this.currentCountryValue = IT_VALUE;
        this.currentONID = IT_VALUE[0];
        this.currentNID = IT_VALUE[1];
        this.currentPDSD = IT_VALUE[2];
        this.currentNetName = NETNAME;
    }

    /******************************/
    /********* Read Write *********/
    /******************************/

    public void readFromDevice(byte[] busArray) {
        // The nation code sits in byte 11, and masking with 0xFF reads it as 0..255 rather than as
        // a signed value.
        int nation = busArray[11] & 0xFF;
        // Any code outside 0..4 falls back to Italy; for example, 7 ends up as radioIT.
        int countryId =  R.id.radioIT;

        switch(nation){
            case 0:
                countryId = R.id.radioIT;
                break;
            case 1:
                countryId = R.id.radioUK;
                break;
            case 2:
                countryId = R.id.radioFR;
                break;
            case 3:
                countryId = R.id.radioAU;
                break;
            case 4:
                countryId = R.id.radioFI;
                break;
        }

        // Calling the setter instead of assigning currentCountry also reloads ONID, NID and PDSD,
        // the channel array and the view.
        setCurrentCountry(countryId);
    }

    public void writeToDevice(byte[] busArray) {
        // A country id matching no case writes code 0, the same as Italy; the mapping mirrors
        // readFromDevice, so reading back a written buffer gives the same country.
        int nation = 0;
        int country = getCurrentCountry();

        switch(country) {
            case R.id.radioIT:
                nation = 0;
                break;
            case R.id.radioUK:
                nation = 1;
                break;
            case R.id.radioFR:
                nation = 2;
                break;
            case R.id.radioAU:
                nation = 3;
                break;
            case R.id.radioFI:
                nation = 4;
                break;
        }

        // Only byte 11 is written, so the buffer must be at least 12 bytes long and the rest of it
        // is left as the caller filled it.
        busArray[11] = (byte) (nation);
    }


    /******************************/
    /******** Get Set Utils *******/
    /******************************/

    public String getCurrentNetName() {
        return currentNetName;
    }
    public void setCurrentNetName(String currentNetName) {
        this.currentNetName = currentNetName;
    }

    public int getCurrentCountry() {
        return currentCountry;
    }
    public void setCurrentCountry(int currentCountry) {
        this.currentCountry = currentCountry;
        //update channel array based on nation
        lemDevice.getmSetMod().setChArray(SettingModulator.CH_ARRAY);

        // An id matching no case keeps the previous table, and the three values below are then
        // reloaded from it.
        switch (currentCountry) {
            case R.id.radioIT:
                this.currentCountryValue = IT_VALUE;
                break;
            case R.id.radioUK:
                this.currentCountryValue = UK_VALUE;
                break;
            case R.id.radioFR:
                this.currentCountryValue = FR_VALUE;
                break;
            case R.id.radioAU:
                this.currentCountryValue = AU_VALUE;
                // AU is the only country with its own channel list; it overrides the standard
                // array set just above.
                lemDevice.getmSetMod().setChArray(SettingModulator.CH_AU_ARRAY);
                break;
            case R.id.radioFI:
                this.currentCountryValue = FI_VALUE;
                break;


        }
        // Any ONID, NID or PDSD set by hand is overwritten here with the chosen country's table
        // values.
        this.currentONID = currentCountryValue[0];
        this.currentNID = currentCountryValue[1];
        this.currentPDSD = currentCountryValue[2];

        // Requires the device's modulator view to exist, because this runs on every country
        // change, including through readFromDevice.
        this.lemDevice.getmSetModView().updateView();
    }

    public int getCurrentTSID() {
        return currentTSID;
    }
    public void setCurrentTSID(int currentTSID) {
        // Clamps to 1..0xFFFF, so 0 becomes 1 and 70000 becomes 0xFFFF; the ONID, NID and PDSD
        // setters use the same range.
        if (currentTSID < 1) {
            currentTSID = 1;
        } else if (currentTSID > 0xFFFF) {
            currentTSID = 0xFFFF;
        }
        this.currentTSID = currentTSID;
    }

    public int[] getCurrentCountryValue() {
        return currentCountryValue;
    }
    /**
     * Replaces only the table; currentONID, currentNID and currentPDSD keep their values until
     * setCurrentCountry reloads them.
     */
    public void setCurrentCountryValue(int[] currentCountryValue) {
        this.currentCountryValue = currentCountryValue;
    }

    public int getCurrentONID() {
        return currentONID;
    }
    public void setCurrentONID(int currentONID) {
        if (currentONID < 1) {
            currentONID = 1;
        } else if (currentONID > 0xFFFF) {
            currentONID = 0xFFFF;
        }
        this.currentONID = currentONID;
    }

    public int getCurrentNID() {
        return currentNID;
    }
    public void setCurrentNID(int currentNID) {
        if (currentNID < 1) {
            currentNID = 1;
        } else if (currentNID > 0xFFFF) {
            currentNID = 0xFFFF;
        }
        this.currentNID = currentNID;
    }

    public int getCurrentPDSD() {
        return currentPDSD;
    }
    public void setCurrentPDSD(int currentPDSD) {
        if (currentPDSD < 1) {
            currentPDSD = 1;
        } else if (currentPDSD > 0xFFFF) {
            currentPDSD = 0xFFFF;
        }
        this.currentPDSD = currentPDSD;
    }

    public void setLemDevice(LemDeviceModulator lemDevice) {
        this.lemDevice = lemDevice;
    }

}
