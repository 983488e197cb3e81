/*
 * Models one configurable filter device whose settings live at fixed byte positions in a device
 * data buffer. lemDeviceFromJson builds it from a bundled JSON asset that lists inputs, filters,
 * configurations and supply voltages, plus optional intersection, level, LTE and satellite blocks.
 * The UI then attaches spinners and views, and those attachments decide which parts readByte and
 * writeByte exchange with the device. readByte decodes a buffer into the model objects and
 * refreshes the views, and writeByte encodes the models back into a buffer that starts with 'W'.
 * writeConfigFile and readConfigFile save and restore that buffer as '#'-separated decimal text,
 * so a saved file goes back through readByte.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import it.evnebex.lemconfig.pdf.LemPdfPage;
import it.evnebex.lemconfig.view.FilterView;
import it.evnebex.lemconfig.view.InputView;
import it.evnebex.lemconfig.view.IntersectionView;
import it.evnebex.lemconfig.view.LTEAdjustView;
import it.evnebex.lemconfig.view.LevelAdjustView;
import it.evnebex.lemconfig.view.SatView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LemDevice, whose inherited fields (name, password and version byte positions, version
 * text views, bleSupport, fileExtension) are filled by the constructor, and whose version readers
 * are used by readByte.
 */
public class LemDeviceFilter extends LemDevice {
    static String TAG = "LemDeviceFilter.java";

    //words specified for configuration file
    public final static String FILE_HEADER ="CONFIG AT40v1.0#\r\n";

    /**
     * Zero-based position in deviceConfigList; the byte at configByteNumber carries this value
     * plus one, and readByte ignores a byte of zero or less.
     */
    private int currentDeviceConfigIndex = 0;
    /**
     * Zero-based position in deviceSupplyList, sent to the device as is, without the plus-one
     * offset used for configurations.
     */
    private int currentDeviceSupplyIndex = 0;

    /**
     * Copied from the JSON key autoLevelingSupport and only reported through
     * hasAutolevelingSupport; nothing in this class acts on it.
     */
    private boolean autolevelingSupport = false;

    /**
     * Supply voltages in the spinner's order, so a spinner position, currentDeviceSupplyIndex and
     * the device byte all share one index.
     */
    private ArrayList<Integer> deviceSupplyList;
    private ArrayList<DeviceConfig> deviceConfigList;

    /**
     * Filter i is drawn by entry i of filterViewList; checkFilterOverlap pairs the two lists by
     * index, so they must keep the same order.
     */
    private ArrayList<Filter> filterList;
    private ArrayList<FilterView> filterViewList;

    /**
     * Besides holding the top inputs, this list is indexed by the input ids in configuration
     * relations, so each input's id must equal its position here.
     */
    private ArrayList<Input> inputListTop;
    private ArrayList<Input> inputListBottom;

    /**
     * Covers the inputs of both lists; updateInputViews walks it and must not run before it is
     * set.
     */
    private ArrayList<InputView> inputViewList;

    private ArrayList<Output> outputList;

    /**
     * Set only when the UI shows a configuration spinner; while null, readByte and writeByte leave
     * the configuration byte untouched.
     */
    private Spinner configView;
    /**
     * Set only when the UI shows a supply spinner; while null, the supply byte is neither read nor
     * written.
     */
    private Spinner deviceSupplyView;
    /**
     * The optional blocks below are null when the JSON leaves them out, and each is read and
     * written only while its matching view is attached.
     */
    private Intersection intersection;
    private IntersectionView intersectionView;

    private LevelAdjust leveladjust;
    private LevelAdjustView leveladjustView;

    private LTEAdjust lteadjust;
    private LTEAdjustView lteadjustView;

    private Sat sat;
    private SatView satView;

    //the byte location of deviceConfig in byte array
    private int configByteNumber;

    //the byte location of supply in byte array
    private int supplyByteNumber;

    //device can send the test data
    private boolean testOut;

    //check string to upgrade the firmware
    private String upgradeCheckString;

    /**
     * Leaves every list null, so the setters must fill them before any method that walks a list is
     * called.
     */
    public LemDeviceFilter(){

    }

    /**
     * Stores the lists and objects by reference, so changes made through the getters act on the
     * same lists this device reads and writes.
     */
    public LemDeviceFilter(int idDevice, String name, int idVendor, int idProduct,
                           ArrayList<DeviceConfig> deviceConfigList, int configByteNumber,
                           ArrayList<Integer> deviceSupplyList, int supplyByteNumber,
                           Intersection intersection, ArrayList<Filter> filterList,
                           ArrayList<Input> inputListTop, ArrayList<Input> inputListBottom, ArrayList<Output> outputList,
                           Sat sat, boolean testOut, boolean pswSupport, boolean autolevelingSupport, String fileExtension,
                           int pswNumberByteLocalHight, int pswNumberByteLocalLow, int pswNumberByteGlobalHight, int pswNumberByteGlobalLow,
                           int swNumberByte, int hwNumberByte, ArrayList<Integer> snNumberByte, String upgradeCheckString,
                           LevelAdjust leveladjust, LTEAdjust lteadjust, boolean jBLEsupport) {
        this.setId(idDevice);
        this.name = name;
        this.deviceConfigList = deviceConfigList;
        this.configByteNumber = configByteNumber;
        this.deviceSupplyList = deviceSupplyList;
        this.supplyByteNumber = supplyByteNumber;
        this.intersection = intersection;
        this.setVendorId(idVendor);
        this.setProductId(idProduct);
        this.setFilterList(filterList);
        this.setInputListTop(inputListTop);
        this.setInputListBottom(inputListBottom);
        this.setOutputList(outputList);
        this.sat = sat;
        this.testOut = testOut;
        this.pswSupport = pswSupport;
        this.pswNumberByteLocalHight = pswNumberByteLocalHight;
        this.pswNumberByteLocalLow = pswNumberByteLocalLow;
        this.pswNumberByteGlobalHight = pswNumberByteGlobalHight;
        this.pswNumberByteGlobalLow = pswNumberByteGlobalLow;
        this.autolevelingSupport = autolevelingSupport;
        this.fileExtension = fileExtension;
        this.swNumberByte = swNumberByte;
        this.hwNumberByte = hwNumberByte;
        this.snNumberByte = snNumberByte;
        this.upgradeCheckString = upgradeCheckString;
        this.leveladjust = leveladjust;
        this.lteadjust = lteadjust;
        this.bleSupport = jBLEsupport;

    }

    /**
     * Returns null when the asset is missing or unreadable, or when a required JSON key is absent
     * or of the wrong type, so a caller never gets a partly filled device.
     */
    public static LemDeviceFilter lemDeviceFromJson(Context context, int idDispositivo){
        String json = null;
        try {
            // The asset name is the product id, for example id 12 opens "12.json"; the same id
            // becomes the device's product id.
            InputStream is = context.getAssets().open(idDispositivo+".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
            Log.d("JSON", ex.getMessage());
            // The IOException path returns null before any parsing starts.
            return null;
        }
        String name, upgradeCheckString;
        int pswLocalHight, pswLocalLow, pswGlobalHight, pswGlobalLow;
        int idVendor;
        String fileExtension;
        int swNumberByte, hwNumberByte;
        ArrayList<Integer> snNumberByte = new ArrayList<>();
        boolean pswSupport;
        boolean autoLevelingSupport;
        boolean testOut;
        int configByteNumber, supplyByteNumber;
        ArrayList<DeviceConfig> deviceConfigList = new ArrayList<>();
        ArrayList<Integer> deviceSupplyList = new ArrayList<>();
        ArrayList<Filter> filterList = new ArrayList<>();
        ArrayList<Input> inputListTop = new ArrayList<>();
        ArrayList<Input> inputListBottom = new ArrayList<>();
        LevelAdjust leveladjust;
        LTEAdjust lteadjust;
        Intersection intersection;
        Sat sat;
        JSONObject jRoot;

        // Every value read with a get method is required: a missing key throws JSONException and
        // the catch below turns the whole load into null.
        try{
            jRoot = new JSONObject(json);
            name = jRoot.getString("name");
            upgradeCheckString = jRoot.getString("upgradeCheck");
            idVendor = jRoot.getInt("idVendor");
            fileExtension = jRoot.getString("extension");
            pswSupport = jRoot.getBoolean("passwordSupport");
            pswLocalHight = jRoot.getInt("pswLocalHight");
            pswLocalLow = jRoot.getInt("pswLocalLow");
            pswGlobalHight = jRoot.getInt("pswGlobalHight");
            pswGlobalLow = jRoot.getInt("pswGlobalLow");
            swNumberByte = jRoot.getInt("swNumberByte");
            hwNumberByte = jRoot.getInt("hwNumberByte");

            JSONArray jsnNumber = jRoot.getJSONArray("snNumberByte");
            for (int i=0; i<jsnNumber.length(); i++) {
                snNumberByte.add(jsnNumber.getInt(i));
            }

            autoLevelingSupport = jRoot.getBoolean("autoLevelingSupport");
            configByteNumber = jRoot.getInt("configByteNumber");
            supplyByteNumber = jRoot.getInt("supplyByteNumber");
            testOut = jRoot.getBoolean("testOut");

            // isNull is true both for a missing key and for an explicit JSON null, so either form
            // marks the intersection block as absent.
            if (!jRoot.isNull("intersection")){
                JSONObject jIntersection = jRoot.getJSONObject("intersection");
                intersection = new Intersection(0, jIntersection.getInt("max"), jIntersection.getInt("min"), jIntersection.getInt("byteNumber"));
            }else {
                intersection = null;
            }

            if (!jRoot.isNull("jLevelAdjust")) {
                JSONObject jLevelAdjust = jRoot.getJSONObject("jLevelAdjust");
                leveladjust = new LevelAdjust(0, jLevelAdjust.getBoolean("support"), jLevelAdjust.getInt("max"),
                        jLevelAdjust.getInt("min"), jLevelAdjust.getInt("byteNumber"), jLevelAdjust.getInt("default"));
            }else {
                leveladjust = null;
            }

            if (!jRoot.isNull("jLteAdjust")) {
                JSONObject jLTEAdjust = jRoot.getJSONObject("jLteAdjust");
                lteadjust = new LTEAdjust(0, jLTEAdjust.getBoolean("support"), jLTEAdjust.getInt("max"),
                        jLTEAdjust.getInt("min"), jLTEAdjust.getInt("byteNumber"), jLTEAdjust.getInt("defaultIndex"),
                        jLTEAdjust.getBoolean("Support0G"), jLTEAdjust.getBoolean("Support4G"), jLTEAdjust.getBoolean("Support5G"));
            }else {
                lteadjust = null;
            }

            // Get Inputs
            JSONArray jInputs = jRoot.getJSONArray("inputs");
            for (int i = 0; i < jInputs.length(); i++) {
                JSONObject jInput = jInputs.getJSONObject(i);
                int idInput = jInput.getInt("id");
                String nameInput = jInput.getString("name");
                int colorInput = Color.parseColor(jInput.getString("color"));
                boolean phantomSupport = jInput.getBoolean("powerSupplySupport");
                int attenuationMin = jInput.getJSONObject("attenuation").getInt("min");
                int attenuationMax = jInput.getJSONObject("attenuation").getInt("max");
                int phantomByteNumber = jInput.getInt("supplyByteNumber");
                int attenuationByteNumber = jInput.getJSONObject("attenuation").getInt("byteNumber");

                boolean fullUHF;
                // fullUHF is the only optional input key; an absent or null value means false.
                if (!jInput.isNull("fullUHF")) {
                    fullUHF = jInput.getBoolean("fullUHF");
                }else {
                    fullUHF = false;
                }

                Input input = new Input(idInput, nameInput, colorInput, phantomSupport,
                        attenuationMax, attenuationMin, attenuationByteNumber, phantomByteNumber, fullUHF);

                // Position Input Top
                if (jInput.getString("position").equals("top")) {
                    inputListTop.add(input);
                }

                // Position Input Bottom
                else if (jInput.getString("position").equals("bottom")) {
                    inputListBottom.add(input);
                }
            }

            // Get device configuration
            JSONArray jConfigs = jRoot.getJSONArray("configs");
            for (int i = 0; i < jConfigs.length(); i++) {
                JSONObject jConfig = jConfigs.getJSONObject(i);
                int idConfig = jConfig.getInt("id");
                String nameConfig = jConfig.getString("name");
                // Maps each input id to the ids of the filters it feeds; a repeated inputId inside
                // one config keeps only its last filter list, since HashMap.put replaces the
                // entry.
                Map<Integer, Integer[]> relations = new HashMap<>();
                JSONArray jRelations = jConfig.getJSONArray("relations");
                for (int j=0; j<jRelations.length(); j++){
                    JSONObject jRelation = jRelations.getJSONObject(j);
                    int idInput = jRelation.getInt("inputId");
                    ArrayList<Integer> filters = new ArrayList<>();
                    JSONArray jFilters = jRelation.getJSONArray("filters");
                    for (int k=0; k<jFilters.length(); k++){
                        filters.add(jFilters.getInt(k));
                    }
                    relations.put(idInput, filters.toArray(new Integer[filters.size()]));
                }
                DeviceConfig deviceConfig = new DeviceConfig(idConfig, nameConfig, relations);
                deviceConfigList.add(deviceConfig);
            }

            // Get device supply
            JSONArray jSupplies = jRoot.getJSONArray("supply");
            // Supply values keep their JSON order, which becomes the spinner order.
            for (int i=0; i<jSupplies.length(); i++){
                deviceSupplyList.add(jSupplies.getInt(i));
            }

            // Get Filters
            JSONArray jFilters = jRoot.getJSONArray("filters");
            for (int i=0; i<jFilters.length(); i++){
                JSONObject jFilter = jFilters.getJSONObject(i);
                int idFilter = jFilter.getInt("id");
                String nameFilter = jFilter.getString("name");
                int limitLow = jFilter.getInt("min");
                int limitHigh = jFilter.getInt("max");
                int offPosition = jFilter.getInt("offValue");
                int maxRange = jFilter.getInt("maxRange");
                int attenuationMin = jFilter.getJSONObject("attenuation").getInt("min");
                int attenuationMax = jFilter.getJSONObject("attenuation").getInt("max");
                int attenuationOffValue = jFilter.getJSONObject("attenuation").getInt("offValue");
                int startChannelByteNumber = jFilter.getInt("startByteNumber");
                int stopChannelByteNumber = jFilter.getInt("stopByteNumber");
                int attenuationByteNumber = jFilter.getJSONObject("attenuation").getInt("byteNumber");
                // Each filter's channel and attenuation byte positions come straight from its JSON
                // entry; the two boolean arguments are the same for every filter.
                Filter filter = new Filter(idFilter, nameFilter,
                        false, true, maxRange,
                        attenuationMin, attenuationMax, attenuationOffValue,
                        limitLow, limitHigh, offPosition,
                        attenuationByteNumber, startChannelByteNumber, stopChannelByteNumber);

                filterList.add(filter);
            }

            // Get Sat
            if (!jRoot.isNull("sat")) {
                JSONObject jSat = jRoot.getJSONObject("sat");
                boolean phantomSupport = jSat.getJSONObject("input").getBoolean("powerSupplySupport");
                boolean currentOutput = jSat.getJSONObject("output").getBoolean("current");
                int attenuationMin = jSat.getJSONObject("attenuation").getInt("min");
                int attenuationMax = jSat.getJSONObject("attenuation").getInt("max");
                int phantomByteNumber = jSat.getJSONObject("input").getInt("supplyByteNumber");
                int attenuationByteNumber = jSat.getJSONObject("attenuation").getInt("byteNumber");
                int satBandByteNumber = jSat.getInt("bandByteNumber");

                // Band names keep their JSON order.
                ArrayList<String> satList = new ArrayList<>();
                JSONArray jBands = jSat.getJSONArray("band");
                for (int j=0; j<jBands.length(); j++){
                    JSONObject jBand = jBands.getJSONObject(j);
                    satList.add(jBand.getString("name"));
                }
                sat = new Sat(0, phantomSupport, attenuationMax, attenuationMin, currentOutput,
                        satList, attenuationByteNumber, phantomByteNumber, satBandByteNumber);
            }else{
                sat = null;
            }

        } catch (JSONException e) {
            Log.d("JSON", e.getMessage());
            return null;
        }

        // Read outside the main try, so a missing jBLEsupport key falls back to false instead of
        // rejecting the whole description.
        boolean jBLEsupport;
        try {
            jBLEsupport = jRoot.getBoolean("jBLEsupport");
        } catch (JSONException e) {
            jBLEsupport = false;
        }

        // The device id is always 1 and the output list is always null here; the asset id is
        // passed as the product id.
        return new LemDeviceFilter(1, name, idVendor, idDispositivo, deviceConfigList, configByteNumber,
                deviceSupplyList, supplyByteNumber,
                intersection, filterList,
                inputListTop, inputListBottom,
                null, sat, testOut, pswSupport,
                autoLevelingSupport, fileExtension,
                pswLocalHight, pswLocalLow,
                pswGlobalHight, pswGlobalLow, swNumberByte, hwNumberByte, snNumberByte, upgradeCheckString,
                leveladjust, lteadjust, jBLEsupport);
    }


    /**
     * True when the JSON listed at least one configuration; with none, no configuration byte value
     * is valid.
     */
    public boolean thereAreDeviceConfig(){
        if (deviceConfigList.size()>0){
            return true;
        }
        return false;
    }

    /**
     * True when the JSON listed at least one supply voltage.
     */
    public boolean thereAreDeviceSupply(){
        if (deviceSupplyList.size()>0){
            return true;
        }
        return false;
    }

    public ArrayList<Integer> getDeviceSupplyList() {
        return deviceSupplyList;
    }

    /**
     * Turns each voltage into a label in the same order, for example [12, 24] gives ["12 V", "24
     * V"], so label positions match supply indexes.
     */
    public ArrayList<String> getDeviceSupplyNameList(){
        ArrayList <String> supply = new ArrayList<>();
        for (int s: deviceSupplyList){
            supply.add(s+" V");
        }
        return supply;
    }

    public ArrayList<DeviceConfig> getDeviceConfigList() {
        return deviceConfigList;
    }

    /**
     * Names in list order; spinner position i is configuration index i, which the device sees as
     * i+1.
     */
    public ArrayList<String> getDeviceConfigNameList(){
        ArrayList <String> config = new ArrayList<>();
        for (DeviceConfig c: deviceConfigList){
            config.add(c.getName());
        }
        return config;
    }

    public ArrayList<Filter> getFilterList() {
        return filterList;
    }

    public void setFilterList(ArrayList<Filter> filterList) {
        this.filterList = filterList;
    }

    public ArrayList<FilterView> getFilterViewList() {
        return filterViewList;
    }

    public void setFilterViewList(ArrayList<FilterView> filterViewList) {
        this.filterViewList = filterViewList;
    }

    public ArrayList<Input> getInputListTop() {
        return inputListTop;
    }

    public void setInputListTop(ArrayList<Input> inputListTop) {
        this.inputListTop = inputListTop;
    }

    public ArrayList<Input> getInputListBottom() {
        return inputListBottom;
    }

    public void setInputListBottom(ArrayList<Input> inputListBottom) {
        this.inputListBottom = inputListBottom;
    }

    public ArrayList<InputView> getInputViewList() {
        return inputViewList;
    }

    public void setInputViewList(ArrayList<InputView> inputViewList) {
        this.inputViewList = inputViewList;
    }

    public ArrayList<Output> getOutputList() {
        return outputList;
    }

    public void setOutputList(ArrayList<Output> outputList) {
        this.outputList = outputList;
    }



    public Intersection getIntersection() {
        return intersection;
    }

    public void setIntersection(Intersection intersection) {
        this.intersection = intersection;
    }

    public IntersectionView getIntersectionView() {
        return intersectionView;
    }

    public void setIntersectionView(IntersectionView intersectionView) {
        this.intersectionView = intersectionView;
    }



    public LevelAdjust getLevelAdjust() {
        return leveladjust;
    }

    public void setLevelAdjust(LevelAdjust leveladjust) {
        this.leveladjust = leveladjust;
    }

    public LevelAdjustView getLevelAdjustView() {
        return leveladjustView;
    }

    public void setLevelAdjustView(LevelAdjustView leveladjustView) {
        this.leveladjustView = leveladjustView;
    }

    /**
     * leveladjust is null when the JSON has no jLevelAdjust block, so this may only be called when
     * that block was present.
     */
    public boolean getSupportLevelAdjustView(){
        return leveladjust.getLevelSupport();
    }



    public LTEAdjust getLTEAdjust() {
        return lteadjust;
    }

    public void setLTEAdjust(LTEAdjust lteadjust) {
        this.lteadjust = lteadjust;
    }

    public LTEAdjustView getLTEAdjustView() {
        return lteadjustView;
    }

    public void setLTEAdjustView(LTEAdjustView lteadjustView) {
        this.lteadjustView = lteadjustView;
    }

    /**
     * lteadjust is null when the JSON has no jLteAdjust block, so this may only be called when
     * that block was present.
     */
    public boolean getSupportLTEAdjustView(){
        return lteadjust.getLTESupport();
    }



    public Sat getSat() {
        return sat;
    }

    public void setSat(Sat sat) {
        this.sat = sat;
    }

    public SatView getSatView() {
        return satView;
    }

    public void setSatView(SatView satView) {
        this.satView = satView;
    }




    public void setConfigView(Spinner configView) {
        this.configView = configView;
    }

    public int getCurrentDeviceConfigIndex() {
        return currentDeviceConfigIndex;
    }

    public void setDeviceSupplyView(Spinner deviceSupplyView) {
        this.deviceSupplyView = deviceSupplyView;
    }

    public int getCurrentDeviceSupplyIndex() {
        return currentDeviceSupplyIndex;
    }

    /**
     * An index outside the supply list is ignored and the previous selection stays; with two
     * voltages, 5 or -1 changes nothing.
     */
    public void setCurrentDeviceSupplyIndex(int currentDeviceSupplyIndex){
        if (currentDeviceSupplyIndex<deviceSupplyList.size() && currentDeviceSupplyIndex>=0){
            this.currentDeviceSupplyIndex = currentDeviceSupplyIndex;
        }
    }

    /**
     * Besides storing the index, this applies the chosen configuration's relations to inputs and
     * filters; an out-of-range index changes nothing at all.
     */
    public void setCurrentDeviceConfigIndex(int currentDeviceConfigIndex){
        if (currentDeviceConfigIndex<deviceConfigList.size() && currentDeviceConfigIndex>=0){
            this.currentDeviceConfigIndex = currentDeviceConfigIndex;

            int idInput;
            Integer[] relationFilter;
            int color;
            // Only inputs named in this configuration's relations are touched; other inputs keep
            // their state and filters not listed keep their previous colour.
            for (Map.Entry<Integer, Integer[]> entry : deviceConfigList.get(currentDeviceConfigIndex).getRelations().entrySet()) {
                idInput = entry.getKey();
                relationFilter = entry.getValue();
                // The input id indexes inputListTop directly, so relations can only refer to top
                // inputs by position.
                color = inputListTop.get(idInput).getColor();
                // An input feeding at least one filter is switched on and paints those filters its
                // colour; for {0:[0,1], 1:[]}, input 0 turns on and filters 0 and 1 take its
                // colour, while input 1 turns off.
                if (relationFilter.length > 0){
                    inputListTop.get(idInput).setState(true);
                    for (Integer idFilter: relationFilter){
                        // Filter ids index filterList directly; if two inputs list the same
                        // filter, the one visited later wins, and HashMap iteration order is not
                        // fixed.
                        filterList.get(idFilter).setColor(color);
                    }
                }else {
                    inputListTop.get(idInput).setState(false);
                }
            }
        }
    }

    public boolean hasTestOut() {
        return testOut;
    }

    public boolean hasAutolevelingSupport() {
        return autolevelingSupport;
    }

    public boolean hasBLESupport() {
        return bleSupport;
    }


    /**
     * Requires filterViewList to be set; it redraws every filter view from its model.
     */
    public void updateFilterViews(){
        for (FilterView f: filterViewList){
            f.updateView();
        }
    }

    /**
     * Recomputes every overlap warning from scratch, so a warning from an earlier overlap
     * disappears once the filters no longer clash.
     */
    public void checkFilterOverlap(){
        for (FilterView f: filterViewList){
            f.setAlertVisibility(false);
        }
        // Compares each unordered pair once; with zero or one filter the loop never runs. If
        // filters 0 and 2 overlap among three, views 0 and 2 show the alert and view 1 stays
        // clear.
        for (int i=0; i<filterList.size()-1; i++){
            Filter f1 = filterList.get(i);
            for (int j=i+1; j<filterList.size(); j++){
                Filter f2 = filterList.get(j);
                if (f1.isOverlap(f2)){
                    filterViewList.get(i).setAlertVisibility(true);
                    filterViewList.get(j).setAlertVisibility(true);
                }
            }
        }
    }

    /**
     * Requires inputViewList to be set; it redraws each input view from its model.
     */
    public void updateInputViews(){
        for (InputView i: inputViewList){
            i.updateView();
        }
    }

    public void updateSatView(){
        if (satView!=null){
            satView.updateView();
        }
    }

    public void updateIntersectionView(){
        if (intersectionView!=null){
            intersectionView.updateView();
        }
    }

    public void updateLevelAdjustView(){
        if (leveladjustView!=null){
            leveladjustView.updateView();
        }

    }

    /**
     * Hides the level view only when one is attached; resetDataAndView shows it again.
     */
    public void setInvisibleLevelAdjustView(){
        if (leveladjustView!=null){
            leveladjustView.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisibleLevelAdjustView(){
        if (leveladjustView!=null){
            leveladjustView.setVisibility(View.VISIBLE);
        }
    }

    public void updateLTEAdjustView(){
        if (lteadjustView!=null){
            lteadjustView.updateView();
        }

    }

    public void setInvisibleLTEAdjustView(){
        if (lteadjustView!=null){
            lteadjustView.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisibleLTEAdjustView(){
        if (lteadjustView!=null){
            lteadjustView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a new LTE channel limit and off channel to every filter and resets each filter that
     * falls outside the new limit.
     */
    public void setLTEChannel(int ch, int off){
        for (Filter f: filterList){
            // Start and stop channels are read before the new limits are applied, so the range
            // check below tests the filter as it was.
            int startChannel = f.getStartChannel().number;
            int stopChannel = f.getStopChannel().number;
            f.setMaxChLTE(ch);
            f.setOffChLTE(off);
            f.changeLTEcutoff();

            // An enabled filter survives only if both ends stay at or below ch; for ch 48, a
            // filter over 40 to 50 is reset and one over 21 to 30 is kept.
            if (f.getStateChannel()) {
                if (startChannel > ch || stopChannel > ch) {
                    f.reset();
                }
            }
            else {
                // A filter whose channel state is false is always reset.
                f.reset();
            }
        }

    }

    /**
     * Resets every model to its defaults, then redraws the views; the view lists must already be
     * set.
     */
    public void resetDataAndView(){
        for (Filter f: filterList){
            f.reset();
        }

        for (Input i: inputListTop){
            i.reset();
        }

        for (Input i: inputListBottom){
            i.reset();
        }

        if (intersection!=null){
            intersection.reset();
        }

        if (sat!=null){
            sat.reset();
        }

        if (leveladjust!=null){
            leveladjust.reset();
            // Shows the level view again in case setInvisibleLevelAdjustView hid it.
            setVisibleLevelAdjustView();
        }

        if (lteadjust!=null){
            lteadjust.reset();
        }


        // Filter views are redrawn before the overlap check so the alerts match the reset values.
        updateFilterViews();
        checkFilterOverlap();
        updateInputViews();
        updateIntersectionView();
        updateSatView();
        updateLevelAdjustView();
        updateLTEAdjustView();
    }

    @Override
    public void readByte(byte[] deviceData){
        if (hwVersionText != null){
            hwVersionText.setText(readHwVersion(deviceData));
        }
        if (swVersionText != null){
            swVersionText.setText(readSwVersion(deviceData));
        }
        if (configView!=null){
            // Java bytes are signed, so only values from 1 up to the number of configurations are
            // taken; byte 2 selects index 1, while 0 or a value above 127, which reads as
            // negative, keeps the current one.
            if (deviceData[configByteNumber] > 0 && (deviceData[configByteNumber]-1) < deviceConfigList.size()){
                // The field is set directly, not through setCurrentDeviceConfigIndex, so input
                // states and filter colours are not recomputed here.
                currentDeviceConfigIndex = deviceData[configByteNumber]-1;
                configView.setSelection(currentDeviceConfigIndex);
            }
        }

        if (deviceSupplyView!=null){
            // The supply byte is used as a spinner position; one outside deviceSupplyList leaves
            // the current supply selected.
            setCurrentDeviceSupplyIndex(deviceData[supplyByteNumber]);
            deviceSupplyView.setSelection(currentDeviceSupplyIndex);
        }

        // The LTE data is read only while its view is attached, using the model behind that view.
        if (lteadjustView!=null){
            lteadjust.readFromDevice(deviceData);
            updateLTEAdjustView();
        }

        // Every filter reads its data before the overlap check, which needs all filters updated.
        for (Filter f: filterList){
            f.readFromDevice(deviceData);
        }
        updateFilterViews();
        checkFilterOverlap();

        for (Input i: inputListTop){
            i.readFromDevice(deviceData);
        }

        for (Input i: inputListBottom){
            i.readFromDevice(deviceData);
        }

        updateInputViews();

        // The intersection, level and satellite models are read only when their view exists;
        // without one, the model keeps its old values.
        if (intersectionView!=null){
            intersection.readFromDevice(deviceData);
            updateIntersectionView();
        }

        if (leveladjustView!=null){
            leveladjust.readFromDevice(deviceData);
            updateLevelAdjustView();
        }

        if (satView!=null){
            sat.readFromDevice(deviceData);
            updateSatView();
        }
    }

    @Override
    public byte[] writeByte(byte[] myData){
        myData[0] = 'W';

        if (configView!=null){
            // The configuration is sent one-based, for example index 0 becomes byte 1, matching
            // the offset readByte removes.
            myData[configByteNumber] = (byte)(currentDeviceConfigIndex+1);
        }

        if (deviceSupplyView!=null){
            myData[supplyByteNumber] = (byte) currentDeviceSupplyIndex;
        }

        // If two parts share a byte position, the one written later in this order wins.
        for (Filter f: filterList){
            f.writeToDevice(myData);
        }

        for (Input i: inputListTop){
            i.writeToDevice(myData);
        }

        for (Input i: inputListBottom){
            i.writeToDevice(myData);
        }

        // An optional block is written only while its view is attached, so its bytes otherwise
        // keep what the caller's buffer held.
        if (intersectionView!=null){
            intersection.writeToDevice(myData);
        }

        if (leveladjustView!=null){
            leveladjust.writeToDevice(myData);
        }

        if (lteadjustView!=null){
            lteadjust.writeToDevice(myData);
        }

        if (satView!=null){
            sat.writeToDevice(myData);
        }

        return myData;
    }

    /**
     * Exact, case-sensitive match against the JSON upgradeCheck value; a null idString gives
     * false.
     */
    public boolean isUpgradeable(String idString){
        if (upgradeCheckString.equals(idString)){
            return true;
        }
        return false;
    }

    public String getCheckStringUpgrade(){
        return upgradeCheckString;
    }

    @Override
    public void createPdfFile(File myConfigPath, Context context, String UUID, String versionName,
                              String username, String dateTime){
        LemPdfPage.createFilterPdf(this,
                myConfigPath,
                context,
                UUID, versionName,
                username, dateTime);
    }

    @Override
    public void writeConfigFile(File myConfigFile){
        // A fresh 64-byte buffer, so every position no part writes stays zero apart from the 'W'
        // marker.
        byte[] myData = new byte[64];
        myData = writeByte(myData);
        // Convert bytes to string
        StringBuilder sb = new StringBuilder();
        // Each byte becomes its signed decimal value followed by '#', for example 87 and -3 give
        // "87#-3#", with no line break after the last value.
        for(int i=0; i<myData.length; i++){
            sb.append((int)(myData[i])+"#");
        }
        try {
            // createNewFile returns false when the file already exists; FileWriter then truncates
            // and overwrites it.
            myConfigFile.createNewFile();
            if (myConfigFile.canWrite()) {
                FileWriter fw = new FileWriter(myConfigFile);
                BufferedWriter out = new BufferedWriter(fw);
                try {
                    // The header ends with CRLF, so the values land on their own line and
                    // readConfigFile can take the last line alone.
                    out.write(FILE_HEADER);
                    out.write(sb.toString());
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            Log.e("TAG", "Could not write file " + e.getMessage());
        }
    }

    @Override
    public void readConfigFile(File myConfigFile){
        ArrayList<String> text = new ArrayList<>();
        BufferedReader br = null;

        try {
            // A missing or unreadable file is only logged by the catch below; no exception leaves
            // this method.
            br = new BufferedReader(new FileReader(myConfigFile));
            String line;
            while ((line = br.readLine()) != null) {
                text.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (br != null)br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // A file that could not be read, or is empty, changes nothing.
        if (text.isEmpty()) {
            return;
        }
        // Only the last line holds configuration values; the header written by writeConfigFile
        // sits on the line before it. Splitting on "#" drops the trailing empty field, so a file
        // written here gives 64 values. A last line that is not 64 such values changes nothing.
        String[] strings = text.get(text.size()-1).split("#");
        int[] intData = new int[strings.length];
        for (int i=0; i<strings.length; i++){
            try {
                intData[i] = Integer.parseInt(strings[i]);
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (intData.length < 64) {
            return;
        }

        // Casting keeps the low eight bits, so a saved -3 comes back as -3 and any value within
        // -128 to 127 survives unchanged.
        byte[] deviceData = new byte[intData.length];
        for (int j=0; j<intData.length; j++){
            deviceData[j] = (byte) intData[j];
        }

        // Goes through the same path as live device data, so only parts with attached views and
        // spinners take the file's values.
        readByte(deviceData);
    }
}
