/*
 * Holds modulator settings as indexes into option tables: standard, carriers, constellation, FEC,
 * guard interval, band and attenuation tables loaded from app resources, plus channel tables built
 * in code. readFromDevice decodes bytes 1 to 8 of a frame into these indexes, and writeToDevice
 * encodes them back into the same offsets through the getCurrent...Value conversions. Changing the
 * standard swaps the constellation table between DVB-T and DVB-C and remaps the selection.
 * Changing the channel or the channel table recomputes the band index from the channel's frequency
 * step. The static tables read LemApplication's context, so that context must exist before this
 * class is first loaded.
 */
package it.evnebex.lemconfig.model;

import android.util.Log;

import it.evnebex.lemconfig.LemApplication;
import it.evnebex.lemconfig.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingModulator {

    private final static String TAG="SETTING MOD";

    public final static String STANDARD_ARRAY[] = LemApplication.getContext().getResources().getStringArray(R.array.standard_array_value);
    public final static String CARRIERS_ARRAY[] = LemApplication.getContext().getResources().getStringArray(R.array.carriers_array_value);
    public final static ArrayList<String> CONSTELLATION_DVBT_ARRAY = new ArrayList<String>( Arrays.asList( LemApplication.getContext().getResources().getStringArray(R.array.constellation_dvb_t_array_value)));
    public final static ArrayList<String> CONSTELLATION_DVBC_ARRAY = new ArrayList<String>( Arrays.asList( LemApplication.getContext().getResources().getStringArray(R.array.constellation_dvb_c_array_value)));
    public final static String FEC_ARRAY[] = LemApplication.getContext().getResources().getStringArray(R.array.fec_array_value);
    public final static String GUARD_INTERVAL_ARRAY[] = LemApplication.getContext().getResources().getStringArray(R.array.guard_interval_array_value);
    public final static int BAND_ARRAY[] = LemApplication.getContext().getResources().getIntArray(R.array.band_array_value);
    /**
     * CH_ARRAY holds channels 5 to 12 as Channel7 followed by 21 to 69 as Channel, giving 57
     * entries; CH_AU_ARRAY holds 5 to 12 and 21 to 75, all as Channel7 in AU mode, giving 63
     * entries.
     */
    public final static ArrayList<AbstractChannel> CH_ARRAY = createCHList();
    public final static ArrayList<AbstractChannel> CH_AU_ARRAY = createCHListAUMode();
    /**
     * Attenuation steps 0 to 15, so an index equals its value.
     */
    public final static ArrayList<Integer> ATTENUATION_ARRAY = createAttList();

    //DEFAULT
    private static final int DEFAULT_CH_INDEX = 8;
    private static final int DEFAULT_ATTENUATION_INDEX = 0;
    private static final int DEFAULT_CARRIERS_INDEX = 1;
    private static final int DEFAULT_CONSTELLATION_INDEX = 2;
    private static final int DEFAULT_FEC_INDEX = 4;
    private static final int DEFAULT_GUARD_INTERVAL_INDEX = 3;
    private static final int DEFAULT_BAND_INDEX = 1;
    private static final int DEFAULT_STANDARD_INDEX = 0;


    /**
     * Index 8 selects channel 21 in both channel tables, because indexes 0 to 7 hold channels 5 to
     * 12.
     */
    private int  currentChIndex = DEFAULT_CH_INDEX;
    private int  currentAttenuationIndex = DEFAULT_ATTENUATION_INDEX;
    private int  currentCarriersIndex = DEFAULT_CARRIERS_INDEX;
    private int  currentConstellationIndex = DEFAULT_CONSTELLATION_INDEX;
    private int  currentFecIndex = DEFAULT_FEC_INDEX;
    private int  currentGuardIntervalIndex = DEFAULT_GUARD_INTERVAL_INDEX;
    private int  currentBandIndex = DEFAULT_BAND_INDEX;
    /**
     * Instances start on the shared DVB-T constellation table and the CH_ARRAY table; the static
     * lists are referenced, not copied.
     */
    private ArrayList<String> constellationArray = SettingModulator.CONSTELLATION_DVBT_ARRAY;
    private ArrayList<AbstractChannel> chArray = SettingModulator.CH_ARRAY;
    private int  currentStandardIndex = DEFAULT_STANDARD_INDEX;

    public static final int DVB_T_INDEX = 0;
    public static final int DVB_C_INDEX = 1;


    /**
     * Restores the defaults, including the DVB-T constellation table. The channel table is left as
     * set, and the standard is assigned directly, so no constellation remapping happens.
     */
    public void reset(){
        currentStandardIndex = DEFAULT_STANDARD_INDEX;
        currentChIndex = DEFAULT_CH_INDEX;
        currentAttenuationIndex =  DEFAULT_ATTENUATION_INDEX;
        currentCarriersIndex =   DEFAULT_CARRIERS_INDEX;
        currentConstellationIndex =  DEFAULT_CONSTELLATION_INDEX;
        currentFecIndex =   DEFAULT_FEC_INDEX;
        currentGuardIntervalIndex = DEFAULT_GUARD_INTERVAL_INDEX;
        currentBandIndex = DEFAULT_BAND_INDEX;
        constellationArray = CONSTELLATION_DVBT_ARRAY;
    }

    public void readFromDevice(byte[] data){
        // Byte 1 carries the standard plus one, so 1 gives DVB-T (0) and 2 gives DVB-C (1). The
        // standard is applied first because setCurrentStandard remaps the constellation index, and
        // the decoded constellation below must overwrite that.
        int sIndex = data[1] - 1;
        int chNum = data[2];
        int constellation = data[3];
        this.setCurrentStandard(sIndex & 0xFF);
        Channel channel =  new Channel(chNum & 0xFF);
        // The channel is located by equality in the current table, and setting it also resets the
        // band index from that channel's frequency step.
        this.setCurrentChIndex(this.getChArray().indexOf(channel));
        // Converts the device's constellation code to a table index: 4→0, 16→1, 64→2, 28→3, 56→4;
        // any other code becomes 0. This is the inverse of getCurrentConstellationValue.
        switch (constellation & 0xFF){
            case 4:
                constellation=0;
                break;
            case 16:
                constellation=1;
                break;
            case 64:
                constellation=2;
                break;
            case 56:
                constellation=4;
                break;
            case 28:
                constellation=3;
                break;
            default:
                constellation=0;
                break;
        }
        this.setCurrentConstellationIndex(constellation);
        int carriers = data[4] & 0xFF;
        // The carriers byte becomes a label such as 8 → "8K", and that label's position in
        // CARRIERS_ARRAY becomes the index; indexOf gives -1 when the label is absent.
        this.setCurrentCarriersIndex(Arrays.asList(SettingModulator.CARRIERS_ARRAY).indexOf(carriers + "K"));
        String stringFEC = (data[5] & 0xFF) + "";
        StringBuilder fec = new StringBuilder();
        // The FEC byte is read as two decimal digits, so 23 becomes "2/3". Any value without
        // exactly two digits logs and returns early, leaving the FEC, guard, band and attenuation
        // settings as they were.
        if (stringFEC.length()==2){
            fec.append(stringFEC.charAt(0)).append("/").append(stringFEC.charAt(1));
        }else{
            Log.d(TAG,"FEC STRING ERROR");
            return;
        }
        this.setCurrentFecIndex(Arrays.asList(SettingModulator.FEC_ARRAY).indexOf(fec.toString()));
        int guard = data[6] & 0xFF;
        // The guard byte is the denominator: 4 is looked up as "1/4".
        this.setCurrentGuardIntervalIndex(Arrays.asList(SettingModulator.GUARD_INTERVAL_ARRAY).indexOf("1/" + guard));
        int band = data[7] & 0xFF;
        // A raw band of 8 selects index 1 and anything else selects 0. This overrides the band
        // already set from the channel above.
        if(band == 8) currentBandIndex=1;
        else currentBandIndex=0;
        this.setCurrentAttenuationIndex(data[8] & 0xFF);

    }

    /**
     * Mirrors readFromDevice over offsets 1 to 8, so data needs at least 9 bytes, and byte 0 is
     * left untouched. For example, DVB-C writes 2, FEC "2/3" writes 23, and guard "1/8" writes 8.
     */
    public void writeToDevice(byte[] data){
        data[1] = (byte) (getCurrentStandard()+1);
        data[2] = (byte) (getChArray().get(getCurrentChIndex())).getNumber();
        data[3] = (byte) getCurrentConstellationValue();
        data[4] = (byte) getCurrentCarriersValue();
        data[5] = (byte) getCurrentFecValue();
        data[6] = (byte) getCurrentGuardIntervalValue();
        data[7] = (byte) getCurrentBandValue();
        data[8] = (byte) getCurrentAttenuationIndex();
    }

    public long getCurrentChFreq(){
      AbstractChannel channel;
      channel = this.getChArray().get(this.getCurrentChIndex());
      // Channels numbered above 12 report a fixed 300000000; lower channels report freq × 100000.
      return channel.number>12 ? 300000000 : channel.freq * 100000;
    }

    public int getCurrentChSpect(){
        AbstractChannel channel;
        channel = this.getChArray().get(this.getCurrentChIndex());
        // Uses the same threshold as getCurrentChFreq: 1 for channel numbers above 12, 0
        // otherwise.
        return channel.number>12 ? 1 : 0;
    }

    // region Getter e Setter
    public int getCurrentChIndex() {
        return currentChIndex;
    }

    public void setCurrentChIndex(int currentChIndex) {
        this.currentChIndex = currentChIndex;
        // A channel with a frequency step of 70 selects band index 0; any other step selects 1.
        // The index must be valid in the current table, or get throws.
        if (getChArray().get(currentChIndex).getFreqStep()== 70){
            setCurrentBandIndex(0);
        }else{
            setCurrentBandIndex(1);
        }
    }

    public int getCurrentAttenuationIndex() {
        return currentAttenuationIndex;
    }

    public void setCurrentAttenuationIndex(int currentAttenuationIndex) {
        this.currentAttenuationIndex = currentAttenuationIndex;
    }

    public int getCurrentCarriersValue() {
        StringBuilder carr = new StringBuilder();
        // Only the label's first character is parsed, so "8K" gives 8; labels must begin with a
        // single digit.
        carr.append(CARRIERS_ARRAY[getCurrentCarriersIndex()].charAt(0));
        return Integer.valueOf(carr.toString());
    }

    public int getCurrentCarriersIndex() {
        return currentCarriersIndex;
    }

    public void setCurrentCarriersIndex(int currentCarriersIndex) {
        this.currentCarriersIndex = currentCarriersIndex;
    }

    public int getCurrentConstellationValue() {
        switch (getCurrentConstellationIndex()){
            case 0:
                return 4;
            case 1:
                return 16;
            case 2:
                return 64;
            case 3:
                return 28;
            case 4:
                return 56;
            default:
                return 4;
        }
    }

    public int getCurrentConstellationIndex() {
        return currentConstellationIndex;
    }

    public void setCurrentConstellationIndex(int currentConstellationIndex) {
        this.currentConstellationIndex = currentConstellationIndex;
    }
    /**
     * Finds the selected constellation's label in the old table and returns that label's position
     * in the new table, or -1 when the new table lacks it. It must run before
     * currentConstellationIndex is replaced.
     */
    private int convertConstellationIndex(ArrayList<String> oldList, ArrayList<String> newList){

        String currentConstellationString = oldList.get(currentConstellationIndex);
        return newList.indexOf(currentConstellationString);
    }

    public int getCurrentFecValue() {
        // Drops the slash and parses the digits, so "3/4" gives 34, matching the two-digit form
        // readFromDevice decodes.
        String fView[] = FEC_ARRAY[getCurrentFecIndex()].split("/");
        StringBuilder sB = new StringBuilder();
        for(int i=0;i<fView.length;i++){
            sB.append(fView[i]);
        }
        return Integer.valueOf(sB.toString());
    }

    public int getCurrentFecIndex() {
        return currentFecIndex;
    }

    public void setCurrentFecIndex(int currentFecIndex) {
        this.currentFecIndex = currentFecIndex;
    }

    public int getCurrentGuardIntervalValue() {
        String gView[] = GUARD_INTERVAL_ARRAY[getCurrentGuardIntervalIndex()].split("/");
        // Returns the denominator, so "1/8" gives 8; each label needs a part after the slash.
        return Integer.valueOf(gView[1]);
    }

    public int getCurrentGuardIntervalIndex() {
        return currentGuardIntervalIndex;
    }

    public void setCurrentGuardIntervalIndex(int currentGuardIntervalIndex) {
        this.currentGuardIntervalIndex = currentGuardIntervalIndex;
    }

    public int getCurrentBandValue() {
        return BAND_ARRAY[getCurrentBandIndex()];
    }

    public int getCurrentBandIndex() {
        return currentBandIndex;
    }

    public void setCurrentBandIndex(int currentBandIndex) {
        this.currentBandIndex = currentBandIndex;
    }

    public ArrayList<String> getConstellationArray() {
        return constellationArray;
    }

    public void setConstellationArray(ArrayList<String> constellationArray) {
        this.constellationArray = constellationArray;
    }

    public ArrayList<AbstractChannel> getChArray() {
        return chArray;
    }

    public void setChArray(ArrayList<AbstractChannel> chArray) {
        this.chArray = chArray;
        // If the current index does not fit the new table, it falls back to index 8. For example,
        // index 60 from the 63-entry AU table becomes 8 when switching to the 57-entry CH_ARRAY.
        // Either way, the index is reapplied so the band is recomputed from the new table's
        // channel.
        if(this.currentChIndex >= chArray.size()) this.setCurrentChIndex(DEFAULT_CH_INDEX);
        else this.setCurrentChIndex(currentChIndex);
    }
    public int getCurrentStandard() {
        return currentStandardIndex;
    }

    /**
     *
     * @param currentStandardIndex
     * @return: true if the constellation list was switched between DVB-T and DVB-C
     */

    public boolean setCurrentStandard(int currentStandardIndex) {
        // Only a switch between DVB_T_INDEX and DVB_C_INDEX swaps the table and remaps the
        // constellation by label; a label missing from the new table falls back to index 2. Any
        // other pair only stores the index and returns false.
        boolean changeConst;
        if( this.currentStandardIndex==DVB_T_INDEX && currentStandardIndex==DVB_C_INDEX ){
            this.setConstellationArray(CONSTELLATION_DVBC_ARRAY);
            int newCIndex = this.convertConstellationIndex(CONSTELLATION_DVBT_ARRAY,CONSTELLATION_DVBC_ARRAY);
            if(newCIndex<0) this.setCurrentConstellationIndex(DEFAULT_CONSTELLATION_INDEX);
            else this.setCurrentConstellationIndex(newCIndex);
            changeConst = true;
        }
        else if( this.currentStandardIndex==DVB_C_INDEX && currentStandardIndex==DVB_T_INDEX ){
            this.setConstellationArray(CONSTELLATION_DVBT_ARRAY);
            int newCIndex = this.convertConstellationIndex(CONSTELLATION_DVBC_ARRAY,CONSTELLATION_DVBT_ARRAY);
            if(newCIndex<0) this.setCurrentConstellationIndex(DEFAULT_CONSTELLATION_INDEX);
            else this.setCurrentConstellationIndex(newCIndex);
            changeConst = true;
        }else{
            changeConst = false;
        }

        // The new index is stored last because both comparisons above need the previous standard.
        this.currentStandardIndex = currentStandardIndex;
        return changeConst;
    }
    // endregion




    // region Creazione Array Canali
    private static ArrayList<AbstractChannel> createCHList(){
        ArrayList<AbstractChannel> chArray = new ArrayList<>();
        for( int i=5; i<13; i++ ) {
            chArray.add(new Channel7(i));
        }
        for( int i=21; i<70; i++ ) {
            chArray.add(new Channel(i));
        }
        return chArray;
    }

    private static ArrayList<AbstractChannel> createCHListAUMode(){
        ArrayList<AbstractChannel> chArray = new ArrayList<>();
        for( int i=5; i<13; i++ ) {
            chArray.add(new Channel7(i,true));
        }
        for( int i=21; i<76; i++ ) {
            chArray.add(new Channel7(i,true));
        }
        return chArray;
    }

    /**
     * Builds 16 entries, 0 through 15.
     */
    private static ArrayList<Integer> createAttList(){
        ArrayList<Integer> attArray = new ArrayList<>();
        for( int i=0; i<16; i++ ) {
            attArray.add(i);
        }
        return attArray;
    }
    // endregion
}
