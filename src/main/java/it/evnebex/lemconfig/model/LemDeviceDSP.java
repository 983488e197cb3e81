/*
 * Models one DSP device whose settings all live in one fixed 643-byte buffer exchanged with the
 * hardware. lemDeviceFromJson builds the device from an asset JSON named after the product id, and
 * hands each settings object (inputs, the shared level/slope/VHF-UHF adjuster, LTE, threshold,
 * user-band slots) its own byte offsets. readByte spreads a received buffer into those objects and
 * redraws any attached views, and writeByte gathers them back into a caller's buffer. Config files
 * hold that same buffer as '#'-separated decimals after a header line. Views are attached by
 * setters after construction, and readByte and resetDataAndView need the input view list set
 * first.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import it.evnebex.lemconfig.pdf.LemPdfPage;
import it.evnebex.lemconfig.utility.LemUtils;
import it.evnebex.lemconfig.view.InputSlotsViewDSP;
import it.evnebex.lemconfig.view.InputViewDSP;
import it.evnebex.lemconfig.view.LTEAdjustViewDSP;
import it.evnebex.lemconfig.view.LevelAdjustViewDSP;
import it.evnebex.lemconfig.view.SlopeAdjustViewDSP;
import it.evnebex.lemconfig.view.ThresAdjustViewDSP;
import it.evnebex.lemconfig.view.VHFubAdjustViewDSP;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the inherited LemDevice fields (version and serial offsets, file extension, password
 * offsets) and adds the DSP-specific settings objects and their views.
 */
public class LemDeviceDSP extends LemDevice{
    static String TAG = "[LemDeviceDSP]";

    /**
     * readByte and writeByte ignore any buffer shorter than this, and readConfigFile accepts only
     * a data line with exactly this many fields.
     */
    public static final int PROTOCOL_BUFFER_SIZE = 643;
    /**
     * Ends in CR LF. readConfigFile strips both characters before comparing, because readLine
     * returns the first line without its terminator.
     */
    public static final String FILE_HEADER = "CONFIG DSP40#\r\n";
    public static final boolean SHOW_SLOT_ID = false;
    /**
     * Together with MAX_SW_VERSION_BUGMONITOR, these are inclusive upper bounds for the
     * monitor-byte masking in readHwSwVersion.
     */
    public static final byte MAX_HW_VERSION_BUGMONITOR = 54;
    public static final byte MAX_SW_VERSION_BUGMONITOR = 15;
    /**
     * At exactly this software version the slope maximum is set to 10, and above it the maximum is
     * 5.
     */
    public static final byte MIN_SW_VERSION_SLOPE_ACTIVE = 14;
    public static final byte MIN_SW_VERSION_VHFUB_ACTIVE = 15;

    /**
     * Taken from the JSON "USB.upgradeCheck" key and only handed out by getCheckStringUpgrade.
     */
    private String upgradeCheckString;

    /**
     * Supply voltages in JSON order. The supply index, both spinner and stored, is a position in
     * this list.
     */
    private ArrayList<Integer> deviceSupplyList;
    /**
     * Null until setDeviceSupplyView is called. While it is null, readByte and writeByte leave the
     * supply byte alone, but resetDataAndView dereferences it unconditionally.
     */
    private Spinner deviceSupplyView;
    /**
     * The current index is written to the device as a single byte. The reset copy keeps the
     * constructor's default, which resetDataAndView restores to the spinner.
     */
    private int currentDeviceSupplyIndex, deviceSupplyIndexReset;
    /**
     * Offset of the supply index inside the protocol buffer.
     */
    private int supplyByteNumber;

    // Attenuatori DSP40
    private ArrayList<InputViewDSP> inputViewList;
    /**
     * Filled from each JSON input's "position". writeByte writes both lists, while readByte reads
     * inputs through inputViewList instead.
     */
    private ArrayList<InputDSP> inputListTop, inputListBottom;

    // TestOut DSP40
    private boolean testOut;

    // LTE
    private LTEAdjustDSP lteadjust;
    /**
     * Null until a view is attached. readByte reads the LTE bytes only while this view is set.
     */
    private LTEAdjustViewDSP lteadjustView;

    // Level
    private LevelAdjustDSP leveladjust;
    /**
     * Optional view, and each use checks it for null. The values it shows live in leveladjust.
     */
    private LevelAdjustViewDSP leveladjustView;

    // Slope
    private SlopeAdjustViewDSP slopeadjustView;

    // VHF UHF Level
    private VHFubAdjustViewDSP vhfubadjustView;

    // SBA
    private ThresAdjustDSP thresadjust;
    /**
     * As with the LTE view, readByte reads the threshold bytes only when this view is attached.
     */
    private ThresAdjustViewDSP thresadjustView;

    // User BAnd
    public ArrayList<TerIfSlot> ArrayDSP40slot;
    /**
     * Deep copies taken with cloneEx at construction. resetDataAndView copies them back by index,
     * so ArrayDSP40slot must keep its original size and order.
     */
    private ArrayList<TerIfSlot> ArrayDSP40slotResetValue;
    /**
     * Starts empty. Every adapter added here is notified after readByte and after resetDataAndView
     * change the slot values.
     */
    public ArrayList<TerIfSlotListAdapter> adapterSlotListArray;
    private ArrayList<InputSlotsViewDSP> inputSlotViewList;

    // Monitor
    private boolean monitorSupport;
    /**
     * Defaults to 23 when the JSON has no "monitor" section. readHwSwVersion may mask this byte in
     * the received buffer.
     */
    private int monitorByteNumber;

    // FastAgc
    private boolean fastagcSupport;
    /**
     * Defaults to 22 when the JSON has no "fastagc" section.
     */
    private int fastagcByteNumber;

    // 2ch bandwidth support
    private boolean add2chsupport;

    /**
     * Updates the inherited version text views and the visibility of the slope and VHF/UHF rows,
     * and it changes the passed array in place. A later readByte on the same array therefore sees
     * the masked monitor byte.
     */
    public void readHwSwVersion(byte[] data){
        // A zero version byte is taken as "not reported", so nothing is shown or changed.
        if((data[super.hwNumberByte] == 0) || (data[super.swNumberByte] == 0))
        {
            return;
        }
        hwVersionText.setText(readHwVersion(data));
        swVersionText.setText(readSwVersion(data));

        // Version checks compare the signed byte. A raw value from 128 to 255 is negative here, so
        // it falls below every threshold.
        // The slope and VHF/UHF rows exist only when the JSON has an "Output" section that
        // supports them.
        if (slopeadjustView != null && data[super.swNumberByte] < MIN_SW_VERSION_SLOPE_ACTIVE ){
            slopeadjustView.setVisibility(View.INVISIBLE);
        }
        else if (slopeadjustView != null){
            // Worked case: software byte 14 gives a slope maximum of 10, and software byte 15 or
            // more gives 5. This writes into leveladjust through SetSlopeMaxValue.
            if (data[super.swNumberByte] == MIN_SW_VERSION_SLOPE_ACTIVE)
                SetSlopeMaxValue(10);
            else
                SetSlopeMaxValue(5);

            slopeadjustView.setVisibility(View.VISIBLE);
        }
        // Same rule as the slope row, but the threshold is 15.
        if (vhfubadjustView != null && data[super.swNumberByte] < MIN_SW_VERSION_VHFUB_ACTIVE) {
            vhfubadjustView.setVisibility(View.INVISIBLE);
        }
        else if (vhfubadjustView != null) {
            vhfubadjustView.setVisibility(View.VISIBLE);
        }

        /* Firmware up to MAX_SW_VERSION_BUGMONITOR on hardware up to
         * MAX_HW_VERSION_BUGMONITOR: keep only the low nibble of the monitor byte */
        if ((data[super.swNumberByte] <= MAX_SW_VERSION_BUGMONITOR)
                && (data[super.hwNumberByte] <= MAX_HW_VERSION_BUGMONITOR))
            data[monitorByteNumber] = (byte)(data[monitorByteNumber] & 0x00f);
    }

    @Override
    public void readByte(byte[] data){
        Log.d(TAG, String.format("Rx[%d]: %s", data.length, Arrays.toString(data)));
        if (data.length<PROTOCOL_BUFFER_SIZE){
            return;
        }
        if(deviceSupplyView != null){
            // The raw signed byte becomes the spinner position directly. For example, byte 2
            // selects the third entry of deviceSupplyList.
            currentDeviceSupplyIndex = data[supplyByteNumber];
            deviceSupplyView.setSelection(currentDeviceSupplyIndex);
        }
        // Inputs are read through their views, so setInputViewList must have been called or this
        // loop throws.
        for (InputViewDSP inputViewDSP: inputViewList){
            inputViewDSP.readFromByte(data);
        }
        // Level, slope and VHF/UHF values all live in the same LevelAdjustDSP, which writeByte
        // writes whole; it is read whole too, and each row that is shown is redrawn.
        if(leveladjust != null) {
            leveladjust.readFromDevice(data);
            if(leveladjustView != null) leveladjustView.updateView();
            if(slopeadjustView != null) slopeadjustView.updateView();
            if(vhfubadjustView != null) vhfubadjustView.updateView();
        }
        // Unlike leveladjust, the LTE values are refreshed only while a view is attached. Without
        // one, the model keeps its previous values.
        if(lteadjustView != null){
            lteadjust.readFromDevice(data);
            lteadjustView.updateView();
        }
        if(thresadjustView != null){
            thresadjust.readFromDevice(data);
            thresadjustView.updateView();
        }
        // Each slot pulls its own fields using the shared user-band offsets it received at
        // construction.
        for (TerIfSlot tmpSlot : ArrayDSP40slot) {
            tmpSlot.readFromDevice(data);
        }
        // Tells the slot lists to redraw now that the slot objects hold the device values.
        for (TerIfSlotListAdapter tmpAdapter : adapterSlotListArray) {
            tmpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public byte[] writeByte(byte[] data){
        Log.d(TAG, String.format("Write[%d]: %s", data.length, Arrays.toString(data)));
        if (data.length<PROTOCOL_BUFFER_SIZE){
            return null;
        }
        if(deviceSupplyView != null){
            // The cast keeps the low 8 bits of the index. Indexes up to 127 read back the same in
            // readByte.
            data[supplyByteNumber] = (byte) currentDeviceSupplyIndex;
        }
        // If two objects share an offset, the one written later in this order wins.
        for (InputDSP inputDSP: inputListTop){
            inputDSP.writeToDevice(data);
        }
        for (InputDSP inputDSP: inputListBottom){
            inputDSP.writeToDevice(data);
        }
        // lemDeviceFromJson leaves these three adjusters null when the "Output", "LTE" or
        // "AutoTuning" section is absent; their bytes are then left as they are.
        if(leveladjust != null) leveladjust.writeToDevice(data);
        if(lteadjust != null) lteadjust.writeToDevice(data);
        if(thresadjust != null) thresadjust.writeToDevice(data);

        // GetUBlist returns ArrayDSP40slot itself, so these are the same slot objects readByte
        // fills.
        for (TerIfSlot tmpSlot: GetUBlist()){
            tmpSlot.writeToDevice(data);
        }
        Log.d(TAG, String.format("WRITE[%d]: %s", data.length, LemUtils.convertToHexString(data)));
        return data;
    }

    @Override
    public void writeConfigFile(File file){
        final byte[] buff = new byte[PROTOCOL_BUFFER_SIZE];
        final byte[] data = writeByte(buff);
        if (data==null){
            return;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i=0; i<data.length; i++){
            // Bytes are written signed, for example 0xC8 becomes "-56#". The last value also gets
            // a '#' after it.
            sb.append(data[i] + "#");
        }
        try {
            // createNewFile returns false for an existing file, which is then overwritten, because
            // FileWriter truncates it.
            file.createNewFile();
            // When the file is not writable, nothing is written and no error is reported.
            if (file.canWrite()) {
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(FILE_HEADER);
                bw.write(sb.toString());
                bw.close();
            }
        } catch (IOException e) {
            Log.e("TAG", "Could not write file " + e.getMessage());
        }
    }


    @Override
    public void readConfigFile(File file){
            ArrayList<String> list = new ArrayList<>();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    list.add(line);
                }
            } catch (Exception e) {
                // A read failure is only printed, and whatever lines were read before it are still
                // used below.
                e.printStackTrace();
            } finally {
                try {
                    if (br != null)br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (list.isEmpty()) {
                return;
            }
            Log.d(TAG, "CHECK HEADER: " + list.get(0) + " == " + FILE_HEADER );
            // check if file is DSP40 file
            if (list.get(0).equals(FILE_HEADER.replace("\n", "").replace("\r", ""))) {
                // The last line holds the data. split drops the trailing empty field left by the
                // final '#', so a file from writeConfigFile yields exactly 643 fields.
                final String[] array = list.get(list.size() - 1).split("#");
                Log.d(TAG, "CHECK SIZE");
                if (array.length == PROTOCOL_BUFFER_SIZE) {
                    final byte[] data = new byte[array.length];
                    for (int i = 0; i < array.length; i++) {
                        // Round-trips the signed decimals, for example "-56" becomes (byte)0xC8. A
                        // non-numeric field throws NumberFormatException, which is not caught
                        // here.
                        data[i] = (byte) Integer.parseInt(array[i]);
                    }
                    Log.d(TAG, "READ CONFIG");
                    // The parsed buffer goes through the same path as device data, so the input
                    // views must already be attached.
                    readByte(data);
                }
            }
    }

    @Override
    public void createPdfFile(File file, Context mContext, String settedStr1, String settedStr2, String settedStr3, String settedStr4){
        // PDF layout is left to LemPdfPage, which receives this device and the four caller
        // strings.
        LemPdfPage.createDSPPdf(this, file, mContext, settedStr1, settedStr2, settedStr3, settedStr4);
    }

    /**
     * Creates a {@link LemDeviceDSP} from its device description.
     */
    public LemDeviceDSP(
            final int id,
            final String name,
            final int vendorId,
            final int productId,
            final boolean pswSupport,
            final int pswNumberByteLocalHight,
            final int pswNumberByteLocalLow,
            final int pswNumberByteGlobalHight,
            final int pswNumberByteGlobalLow,
            final int swNumberByte,
            final int hwNumberByte,
            final ArrayList<Integer> snNumberByte,
            final String upgradeCheckString,
            final String fileExtension,
            final ArrayList<Integer> deviceSupplyList,
            final int currentDeviceSupplyIndex,
            final int supplyByteNumber,
            final ArrayList<InputDSP> inputListTop,
            final ArrayList<InputDSP> inputListBottom,
            final boolean testOut,
            final LTEAdjustDSP lteadjust,
            final LevelAdjustDSP leveladjust,
            final ThresAdjustDSP thresadjust,
            final ArrayList<TerIfSlot> ArrayDSP40slot,
            final boolean monitorSupport,
            final int monitorByteNumber,
            final boolean fastagcSupport,
            final int fastagcByteNumber,
            final boolean add2chsupport)
    {
        // Views are not set here. They arrive through the setters once the UI is built.
        Log.d(TAG, "LemDeviceDSP START");
        super.setId(id);
        super.setVendorId(vendorId);
        super.setProductId(productId);
        super.name = name;
        this.pswSupport = pswSupport;
        this.pswNumberByteLocalHight = pswNumberByteLocalHight;
        this.pswNumberByteLocalLow = pswNumberByteLocalLow;
        this.pswNumberByteGlobalHight = pswNumberByteGlobalHight;
        this.pswNumberByteGlobalLow = pswNumberByteGlobalLow;
        super.snNumberByte = snNumberByte;
        super.swNumberByte = swNumberByte;
        super.hwNumberByte = hwNumberByte;
        super.fileExtension = fileExtension;
        this.upgradeCheckString = upgradeCheckString;
        this.deviceSupplyList = deviceSupplyList;
        this.currentDeviceSupplyIndex = currentDeviceSupplyIndex;
        // The default index is kept separately so resetDataAndView can restore it after user
        // changes.
        this.deviceSupplyIndexReset = currentDeviceSupplyIndex;
        this.supplyByteNumber = supplyByteNumber;
        setInputListTop(inputListTop);
        this.inputListBottom = inputListBottom;
        this.testOut = testOut;
        this.lteadjust = lteadjust;
        this.leveladjust = leveladjust;
        this.thresadjust = thresadjust;
        this.ArrayDSP40slot = ArrayDSP40slot;
        // ArrayDSP40slot must be non-null here. Each slot is snapshotted with cloneEx so later
        // edits do not reach the reset copy.
        this.ArrayDSP40slotResetValue = new ArrayList<>();
        for (TerIfSlot tmpslot: ArrayDSP40slot){
            this.ArrayDSP40slotResetValue.add(tmpslot.cloneEx());
        }
        this.adapterSlotListArray = new ArrayList<>();
        this.monitorSupport = monitorSupport;
        this.monitorByteNumber = monitorByteNumber;
        this.fastagcSupport = fastagcSupport;
        this.fastagcByteNumber = fastagcByteNumber;
        this.add2chsupport = add2chsupport;
        Log.d(TAG, "LemDeviceDSP " + this.name + " END");
    }
    /**
     * Leaves every field null or zero, so readByte, writeByte and resetDataAndView need the lists
     * set before use.
     */
    public LemDeviceDSP(){        }

    /**
     * Loads assets/<productId>.json and returns null if the file cannot be opened or any required
     * key is missing or has the wrong type. The optional sections (LTE, Output, AutoTuning,
     * userbandbytestart, userbands, monitor, fastagc, bw2ch) fall back to the defaults below.
     */
    public static LemDeviceDSP lemDeviceFromJson(final Context context, final int productId) {
        Log.d(TAG, "lemDeviceFromJson START");
        String json = null;
        try {
            final InputStream is = context.getAssets().open(productId + ".json");
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The JSON bytes are decoded with the platform default charset.
            json = new String(buffer);
        } catch (final IOException ex) {
            Log.d("JSON", ex.getMessage());
            return null;
        }
        String name = null;
        String fileExtension =  null;
        int vendorId =  0;
        ArrayList<Integer> snNumberByte = new ArrayList<>();
        int swNumberByte =  0;
        int hwNumberByte =  0;
        String upgradeCheckString = null;
        ArrayList<Integer> deviceSupplyList = new ArrayList<>();
        int currentDeviceSupplyIndex =  0;
        int supplyByteNumber =  0;
        ArrayList<InputDSP> inputTopArray = new ArrayList<>();
        ArrayList<InputDSP> inputBottomArray = new ArrayList<>();
        // Overwritten by the required "testOut" key, so this default never reaches the
        // constructor.
        boolean testOut =  true;
        ArrayList<Integer> lteadjustValues = new ArrayList<>();
        ArrayList<Integer> lteadjustAddress = new ArrayList<>();
        LTEAdjustDSP lteadjust =  null;
        LevelAdjustDSP leveladjust =  null;
        ThresAdjustDSP thresadjust =  null;
        ArrayList<TerIfSlot> ArrayDSP40slot =  new ArrayList<>();
        int byteEnabled = 0;
        int byteInputNbr = 0;
        int byteOutputNbr = 0;
        int byteProtocol = 0;
        ArrayList<Integer> byteInputFreq = new ArrayList<>();
        ArrayList<Integer> byteOutputFreq = new ArrayList<>();
        ArrayList<Integer> byteBW = new ArrayList<>();
        ArrayList<Integer> byteAgc = new ArrayList<>();
        boolean pswSupport = false;
        int pswNumberByteLocalHight =  0;
        int pswNumberByteLocalLow =  0;
        int pswNumberByteGlobalHight =  0;
        int pswNumberByteGlobalLow =  0;
        boolean monitorSupport = false;
        // These two offsets, and add2chSupport below, are the only non-zero defaults that survive
        // when their sections are absent.
        int monitorByteNumber = 23;
        boolean fastagcSupport = false;
        int fastagcByteNumber = 22;
        boolean add2chSupport = true;

        try {
            final JSONObject obj = new JSONObject(json);

            // The keys read from here up to the inputs loop are required. Any missing one throws
            // JSONException and the method returns null.
            name = obj.getString("name");

            fileExtension = obj.getString("extension");
            vendorId = obj.getJSONObject("USB").getInt("idVendor");
            upgradeCheckString = obj.getJSONObject("USB").getString("upgradeCheck");
            swNumberByte = obj.getJSONObject("Core").getInt("swNumberByte");
            hwNumberByte = obj.getJSONObject("Core").getInt("hwNumberByte");
            JSONArray jArraySn = obj.getJSONObject("Core").getJSONArray("snNumberByte");
            for (int i = 0; i < jArraySn.length(); i++) {
                snNumberByte.add(jArraySn.getInt(i));
            }

            // password support
            pswSupport = obj.getJSONObject("Password").getBoolean("passwordSupport");
            // Element 0 of each password array is the low byte offset and element 1 the high one.
            pswNumberByteLocalLow = obj.getJSONObject("Password").getJSONArray("pswLocalByte").getInt(0);
            pswNumberByteLocalHight = obj.getJSONObject("Password").getJSONArray("pswLocalByte").getInt(1);
            pswNumberByteGlobalLow = obj.getJSONObject("Password").getJSONArray("pswGlobalByte").getInt(0);
            pswNumberByteGlobalHight = obj.getJSONObject("Password").getJSONArray("pswGlobalByte").getInt(1);

            //testout support
            testOut = obj.getBoolean("testOut");

            //remoteSupply support
            JSONArray jArraySupply = obj.getJSONObject("RemoteSupply").getJSONArray("supply");
            for (int i = 0; i < jArraySupply.length(); i++) {
                deviceSupplyList.add(jArraySupply.getInt(i));
            }
            currentDeviceSupplyIndex = obj.getJSONObject("RemoteSupply").getInt("supplyDefaultIndex");
            supplyByteNumber = obj.getJSONObject("RemoteSupply").getInt("supplyByteNumber");

            //inputs top support
            final JSONArray jArrayIn = obj.getJSONArray("inputs");
            for (int i = 0; i < jArrayIn.length(); i++) {
                final JSONObject tmpObj = jArrayIn.getJSONObject(i);
                final int inputID = tmpObj.getInt("id");
                final String inputName = tmpObj.getString("name");
                // Color.parseColor throws IllegalArgumentException for an unrecognised colour
                // string, which this method does not catch.
                final int inputColor = Color.parseColor(tmpObj.getString("color"));
                final int inputEnablebyte = tmpObj.getInt("enabledByte");
                final boolean supplySupport = tmpObj.getJSONObject("supply").getBoolean("support");
                final int inputSupplyByteNumber = tmpObj.getJSONObject("supply").getInt("byteNumber");
                final boolean supplyDefault = tmpObj.getJSONObject("supply").getBoolean("default");
                final boolean attenuationSupport = tmpObj.getJSONObject("attenuation").getBoolean("support");
                final int attenuationMin = tmpObj.getJSONObject("attenuation").getInt("min");
                final int attenuationMax = tmpObj.getJSONObject("attenuation").getInt("max");
                final int attenuationByteNumber = tmpObj.getJSONObject("attenuation").getInt("byteNumber");
                final int attenuationReference = tmpObj.getJSONObject("attenuation").getInt("reference");
                final int attenuationDefault = tmpObj.getJSONObject("attenuation").getInt("default");
                final String attenuationType = tmpObj.getJSONObject("attenuation").getString("type");
                final int attenuationStep = tmpObj.getJSONObject("attenuation").getInt("step");
                final boolean typeVhfSupport = tmpObj.getJSONObject("type").getBoolean("vhfsupport");
                final boolean typeUhfSupport = tmpObj.getJSONObject("type").getBoolean("uhfsupport");
                final String typeBand = tmpObj.getJSONObject("type").getString("band");
                final int typeByteNumber = tmpObj.getJSONObject("type").getInt("byteNumber");
                final int lteByteNumber = tmpObj.getJSONObject("lte").getInt("byteNumber");

                // The constructor takes attenuation max before min, the reverse of the order they
                // are read above.
                final InputDSP tmpInput = new InputDSP(
                        inputID,
                        inputName,
                        inputColor,
                        supplySupport,
                        attenuationMax,
                        attenuationMin,
                        attenuationByteNumber,
                        inputSupplyByteNumber,
                        typeVhfSupport,
                        typeBand,
                        typeByteNumber,
                        inputEnablebyte,
                        lteByteNumber,
                        attenuationReference,
                        attenuationDefault,
                        supplyDefault,
                        typeUhfSupport,
                        attenuationSupport,
                        attenuationType,
                        attenuationStep);
                // An input whose position is neither "top" nor "bottom" is parsed but added to
                // neither list.
                if(tmpObj.getString("position").equals("top")) {
                        inputTopArray.add(tmpInput);
                }
                else if (tmpObj.getString("position").equals("bottom")) {
                        inputBottomArray.add(tmpInput);
                }
            }

            //lte support
            if(!obj.isNull("LTE")) {
                final JSONObject classObject = obj.getJSONObject("LTE");
                final JSONArray jArrayValue = classObject.getJSONArray("values");
                for (int i = 0; i < jArrayValue.length(); i++) {
                    lteadjustValues.add(jArrayValue.getInt(i));
                }
                final JSONArray jArrayBytes = classObject.getJSONArray("bytes");
                for (int i = 0; i < jArrayBytes.length(); i++) {
                    lteadjustAddress.add(jArrayBytes.getInt(i));
                }
                final boolean support = classObject.getBoolean("support");
                final int defaultIndex = classObject.getInt("defaultIndex");
                final boolean Support0G = classObject.getBoolean("Support0G");
                final boolean Support4G = classObject.getBoolean("Support4G");
                final boolean Support5G = classObject.getBoolean("Support5G");
                // The LTE adjuster always gets id 0. The values and bytes lists are passed in JSON
                // order.
                lteadjust = new LTEAdjustDSP(0, support, lteadjustValues, lteadjustAddress, defaultIndex,
                        Support0G, Support4G, Support5G);
            }
            else{
                lteadjust = null;
            }

            //output support
            if(!obj.isNull("Output")) {
                final JSONObject classObject = obj.getJSONObject("Output");
                // Level, slope and VHF/UHF settings share one object. All three sub-objects and
                // every key in them are required once "Output" is present.
                leveladjust = new LevelAdjustDSP(0,
                        classObject.getJSONObject("interstage").getBoolean("support"),
                        classObject.getJSONObject("interstage").getInt("max"),
                        classObject.getJSONObject("interstage").getInt("min"),
                        classObject.getJSONObject("interstage").getInt("byteNumber"),
                        classObject.getJSONObject("interstage").getInt("default"),
                        classObject.getJSONObject("interstage").getInt("limit"),
                        classObject.getJSONObject("slope").getBoolean("support"),
                        classObject.getJSONObject("slope").getInt("max"),
                        classObject.getJSONObject("slope").getInt("min"),
                        classObject.getJSONObject("slope").getInt("byteNumber"),
                        classObject.getJSONObject("slope").getInt("default"),
                        classObject.getJSONObject("VHFUB").getBoolean("support"),
                        classObject.getJSONObject("VHFUB").getInt("max"),
                        classObject.getJSONObject("VHFUB").getInt("min"),
                        classObject.getJSONObject("VHFUB").getInt("byteNumber"),
                        classObject.getJSONObject("VHFUB").getInt("default"));
            }
            else{
                leveladjust = null;
            }

            //AutoTuning support
            if(!obj.isNull("AutoTuning")) {
                final JSONObject classObject = obj.getJSONObject("AutoTuning");
                final boolean support = classObject.getBoolean("support");
                final int min = classObject.getInt("min");
                final int max = classObject.getInt("max");
                final int defaultValue = classObject.getInt("default");
                final int byteNumber = classObject.getInt("byteNumber");

                // The threshold adjuster gets id 1, with max before min.
                thresadjust = new ThresAdjustDSP(1, support,
                        max, min,
                        defaultValue, byteNumber);
            }
            else{
                thresadjust = null;
            }

            //input byte user band support
            if(!obj.isNull("userbandbytestart")) {
                final JSONObject classObject = obj.getJSONObject("userbandbytestart");
                byteEnabled = classObject.getInt("byteEnabled");
                byteInputNbr = classObject.getInt("byteInputNbr");
                byteOutputNbr = classObject.getInt("byteOutputNbr");
                byteProtocol = classObject.getInt("byteProtocol");
                final JSONArray jArrayInFreq = classObject.getJSONArray("byteInputFreq");
                for (int i = 0; i < jArrayInFreq.length(); i++) {
                    byteInputFreq.add(jArrayInFreq.getInt(i));
                }
                final JSONArray jArrayOutFreq = classObject.getJSONArray("byteOutputFreq");
                for (int i = 0; i < jArrayOutFreq.length(); i++) {
                    byteOutputFreq.add(jArrayOutFreq.getInt(i));
                }
                final JSONArray jArrayBW = classObject.getJSONArray("byteBW");
                for (int i = 0; i < jArrayBW.length(); i++) {
                    byteBW.add(jArrayBW.getInt(i));
                }
                final JSONArray jArrayAGC = classObject.getJSONArray("byteAgc");
                for (int i = 0; i < jArrayAGC.length(); i++) {
                    byteAgc.add(jArrayAGC.getInt(i));
                }
            }
            //user bands support
            if(!obj.isNull("userbands")) {
                final JSONArray jArrayInfoUser = obj.getJSONArray("userbands");
                for (int i = 0; i < jArrayInfoUser.length(); i++) {
                    final JSONObject tmpObject = jArrayInfoUser.getJSONObject(i);
                    // The slot id is its position in the JSON array. The (byte) casts keep only
                    // the low 8 bits of inputNbr, outputNbr and protocol.
                    final TerIfSlot tmpTerIfSlot = new TerIfSlot(
                            i,
                            tmpObject.getString("name"),
                            tmpObject.getBoolean("enabled"),
                            (byte) tmpObject.getInt("inputNbr"),
                            tmpObject.getLong("inputFreq"),
                            tmpObject.getLong("outputFreq"),
                            (byte) tmpObject.getInt("outputNbr"),
                            tmpObject.getInt("bandwidth"),
                            tmpObject.getLong("agc"),
                            (byte) tmpObject.getInt("protocol"),
                            byteEnabled,
                            byteInputNbr,
                            byteOutputNbr,
                            byteProtocol,
                            byteInputFreq,
                            byteOutputFreq,
                            byteAgc,
                            byteBW);

                    // Every slot receives the same offset list instances built above, not copies.
                    ArrayDSP40slot.add( tmpTerIfSlot);
                }
            }

            //monitor support
            if(!obj.isNull("monitor")) {
                monitorSupport = obj.getJSONObject("monitor").getBoolean("support");
                monitorByteNumber = obj.getJSONObject("monitor").getInt("NumberByte");
            }

            //fastagc support
            if(!obj.isNull("fastagc")) {
                fastagcSupport = obj.getJSONObject("fastagc").getBoolean("support");
                fastagcByteNumber = obj.getJSONObject("fastagc").getInt("NumberByte");
            }

            //add 2ch support
            if(!obj.isNull("bw2ch")) {
                add2chSupport = obj.getJSONObject("bw2ch").getBoolean("support");
            }

        } catch (final JSONException ex) {
            Log.d("[JSON]", ex.getMessage());
            return null;
        }

        // The device id is fixed at 1 for every DSP device built from JSON.
        final LemDeviceDSP tmpLemDevice = new LemDeviceDSP(
                1,
                name,
                vendorId,
                productId,
                pswSupport,
                pswNumberByteLocalHight,
                pswNumberByteLocalLow,
                pswNumberByteGlobalHight,
                pswNumberByteGlobalLow,
                swNumberByte,
                hwNumberByte,
                snNumberByte,
                upgradeCheckString,
                fileExtension,
                deviceSupplyList,
                currentDeviceSupplyIndex,
                supplyByteNumber,
                inputTopArray,
                inputBottomArray,
                testOut,
                lteadjust,
                leveladjust,
                thresadjust,
                ArrayDSP40slot,
                monitorSupport,
                monitorByteNumber,
                fastagcSupport,
                fastagcByteNumber,
                add2chSupport);
        Log.d(TAG, "lemDeviceFromJson " + name + " END");
        return tmpLemDevice;
    }

    public String getCheckStringUpgrade(){
        return upgradeCheckString;
    }

    /**
     * True when the JSON listed at least one supply voltage.
     */
    public boolean thereAreDeviceSupply(){
        return this.deviceSupplyList.size()>0;
    }
    public ArrayList<Integer> getDeviceSupplyList(){
        return this.deviceSupplyList;
    }
    /**
     * Builds spinner labels in list order. For example, [12, 24] gives "12 V" and "24 V".
     */
    public ArrayList<String> getDeviceSupplyNameList(){
        final ArrayList<String> deviceSupplyNameList = new ArrayList<>();
        for (Integer value: deviceSupplyList){
            deviceSupplyNameList.add(value+" V");
        }
        return deviceSupplyNameList;
    }
    public void setDeviceSupplyView(final Spinner deviceSupplyView){
        this.deviceSupplyView = deviceSupplyView;
    }
    public int getCurrentDeviceSupplyIndex(){
        return currentDeviceSupplyIndex;
    }
    /**
     * Out-of-range indexes are ignored. With two supplies, index 2 or -1 leaves the current index
     * unchanged.
     */
    public void setCurrentDeviceSupplyIndex(final int index) {
        if (index<deviceSupplyList.size() && index>=0){
            this.currentDeviceSupplyIndex = index;
        }
    }
    public ArrayList<InputDSP> getInputListTop(){
        return this.inputListTop;
    }
    public void setInputViewList(final ArrayList<InputViewDSP> inputViewList){
        this.inputViewList = inputViewList;
    }
    public void setInputListTop(final ArrayList<InputDSP> inputListTop) {
        this.inputListTop = inputListTop;
    }
    public ArrayList<InputDSP> getInputListBottom(){
        return this.inputListBottom;
    }
    public ArrayList<InputViewDSP> getInputViewList(){
        return this.inputViewList;
    }
    public boolean hasTestOut(){
        return this.testOut;
    }

    // LTE
    public LTEAdjustDSP getLTEAdjust() {
        return lteadjust;
    }
    public void setLTEAdjust(final LTEAdjustDSP lteadjust){
        this.lteadjust = lteadjust;
    }
    public LTEAdjustViewDSP getLTEAdjustView(){
        return lteadjustView;
    }
    public void setLTEAdjustView(final LTEAdjustViewDSP lteadjustView){
        this.lteadjustView = lteadjustView;
    }
    /**
     * Needs a non-null lteadjust, so it works only when the JSON had an "LTE" section.
     */
    public boolean getSupportLTEAdjustView(){
        return lteadjust.getLTESupport();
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

    // Level
    public LevelAdjustDSP getLevelAdjust() { return leveladjust;    }
    public void setLevelAdjust(final LevelAdjustDSP leveladjust){
        this.leveladjust = leveladjust;
    }
    public LevelAdjustViewDSP getLevelAdjustView(){
        return leveladjustView;
    }
    public void setLevelAdjustView(final LevelAdjustViewDSP leveladjustView){
        this.leveladjustView = leveladjustView;
    }
    /**
     * This and getMaxLevelReference need leveladjust, which exists only when the JSON had an
     * "Output" section.
     */
    public boolean getSupportLevelAdjustView(){
        return leveladjust.getLevelSupport();
    }
    public int getMaxLevelReference(){
        return leveladjust.getLevelReference();
    }

    //Slope
    public LevelAdjustDSP getSlopeAdjust() { return leveladjust;    }
    public void setSlopeAdjustView(final SlopeAdjustViewDSP slopeadjustView){
        this.slopeadjustView = slopeadjustView;
    }
    public boolean getSupportSlopeAdjustView(){
        return leveladjust.getSlopeSupport();
    }
    /**
     * These setters change the shared level object. readHwSwVersion uses the max setter to apply
     * the version-dependent slope limit.
     */
    public void SetSlopeMaxValue(int max){
        leveladjust.setSlopeMax(max);
    }
    public void SetSlopeMinValue(int min){
        leveladjust.setSlopeMin(min);
    }
    public void SetSlopeDefaultValue(int def){
        leveladjust.setDefaultSlope(def);
    }

    // VHFUB Level
    public LevelAdjustDSP getVHFubAdjust() { return leveladjust; }
    public void setVHFubAdjustView(final VHFubAdjustViewDSP vhfubadjustView){
        this.vhfubadjustView = vhfubadjustView;
    }
    /**
     * Like the other support getters, this needs leveladjust to be non-null.
     */
    public boolean getSupportVHFubAdjustView(){
        return leveladjust.getVHFubSupport();
    }

    // Adjust SBA
    public ThresAdjustDSP getThresAdjust() { return thresadjust;    }
    public void setThresAdjust(final ThresAdjustDSP thresadjust){
        this.thresadjust = thresadjust;
    }
    public ThresAdjustViewDSP getThresAdjustView(){
        return thresadjustView;
    }
    public void setThresAdjustView(final ThresAdjustViewDSP thresadjustView){
        this.thresadjustView = thresadjustView;
    }
    /**
     * Needs thresadjust, which exists only when the JSON had an "AutoTuning" section.
     */
    public boolean getSupportThresAdjustView(){
        return thresadjust.getThresSupport();
    }
    public void updateThresAdjustView(){
        if (thresadjustView!=null){
            thresadjustView.updateView();
        }
    }
    public void setInvisibleThresAdjustView(){
        if (thresadjustView!=null){
            thresadjustView.setVisibility(View.INVISIBLE);
        }
    }
    public void setVisibleThresAdjustView(){
        if (thresadjustView!=null){
            thresadjustView.setVisibility(View.VISIBLE);
        }
    }

    // USER BAND
    public ArrayList<TerIfSlot> GetUBlist() {
        return ArrayDSP40slot;
    }
    public void setInputSlotsViewList(final ArrayList<InputSlotsViewDSP> inputSlotViewList){
        this.inputSlotViewList = inputSlotViewList;
    }

    /**
     * Restores defaults in the views and in the slots. deviceSupplyView and inputViewList are used
     * without null checks, so both must be attached first.
     */
    public void resetDataAndView(){
        // resetView view
        deviceSupplyView.setSelection(deviceSupplyIndexReset);

        for (InputViewDSP inputViewDSP: inputViewList){
            inputViewDSP.resetView();
        }
        if (leveladjustView!=null){
            leveladjustView.resetView();
        }
        if (slopeadjustView!=null){
            // The slope row is only redrawn from leveladjust's current value, not reset.
            slopeadjustView.updateView();
        }
        if (thresadjustView!=null){
            thresadjustView.resetView();
        }
        if (lteadjustView!=null){
            lteadjustView.resetView();
        }
        if (vhfubadjustView!=null){
            vhfubadjustView.resetView();
        }
        // Copies each snapshot back into the existing slot object by index, so adapters that hold
        // those objects see the restored values.
        for (int i = 0; i< ArrayDSP40slot.size(); i++){
            ArrayDSP40slot.get(i).copyEx(ArrayDSP40slotResetValue.get(i));
        }
        for (TerIfSlotListAdapter tmpAdapter: adapterSlotListArray){
            tmpAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reflects the "bw2ch.support" JSON key, or true when that section is absent.
     */
    public boolean getAdd2chSupport() { return add2chsupport; }
}
