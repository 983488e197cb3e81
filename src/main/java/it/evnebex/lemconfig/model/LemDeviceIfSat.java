/*
 * Models a satellite IF device whose configuration is a set of slots, inputs and outputs, and
 * moves that configuration between four forms: the asset JSON read by lemDeviceFromJson, the byte
 * blocks exchanged with the device, a '#'-separated text file, and the Android views and adapters
 * that show it. The three lists are shared state. Every encoder, decoder and file routine walks
 * them in list order, and slots refer to inputs and outputs by their index in those lists. The
 * view lists, adapters and auto frequency checkbox are assigned from outside after construction
 * and must be in place before any method that refreshes the views runs.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.pdf.LemPdfPage;
import it.evnebex.lemconfig.view.InputSettingSatIfView;
import it.evnebex.lemconfig.view.OutputSatIfView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LemDeviceIfSat  extends LemDevice {

    public static final String TAG = "LemDeviceIfSat";
    /**
     * Set only by lemDeviceFromJson from the "upgradeCheck" key. isUpgradeable calls equals on it,
     * so a device built through the constructor alone needs it assigned before that call.
     */
    private String upgradeCheckString;

    /**
     * Stores the three lists by reference, so this device and the slots, which were handed
     * inputSatIfList at creation, work on the same input objects. hwNumberByte and swNumberByte
     * are byte positions in the hardware/software response, and setHwSwRel reads position 6 as the
     * hardware revision.
     */
    public LemDeviceIfSat(int id, String name, int vendorId, int productId, String fileExtension, ArrayList<SatIfSlot> slotList, ArrayList<InputSettingSatIf> inputSatIfList, ArrayList<OutputSatIf> outputSatIfList) {
        this.setId(id);
        this.name = name;
        this.setVendorId(vendorId);
        this.setProductId(productId);
        this.fileExtension = fileExtension;
        this.pswSupport = true;
        this.slotList = slotList;
        this.inputSatIfList = inputSatIfList;
        this.outputSatIfList = outputSatIfList;
        hwNumberByte = 6;
        swNumberByte = 7;

    }

    /**
     * Builds a device from the asset named after deviceId, so deviceId 42 reads "42.json".
     * deviceId becomes the product id, while the device id is fixed at 1. Any I/O failure, and any
     * missing or mistyped JSON key, returns null, so callers must check the result.
     */
    public static LemDeviceIfSat lemDeviceFromJson(Context context, int deviceId) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(deviceId + ".json");
            // The whole asset is read in one call into a buffer sized by available(), then decoded
            // with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException e) {
            Log.d("JSON",e.getMessage());
            return null;
        }
        ArrayList<SatIfSlot> slotList = null;
        ArrayList<InputSettingSatIf> inputSatIfList = null;
        ArrayList<OutputSatIf> outputSatIfList = null;

        String name, upgradeCheckString;
        int idVendor;
        String extension;
        try {
            JSONObject obj = new JSONObject(json);
            name = obj.getString("name");
            upgradeCheckString = obj.getString("upgradeCheck");
            idVendor = obj.getInt("idVendor");
            extension = obj.getString("extension");
            JSONArray jsonArrayInputsSat = obj.getJSONArray("inputsSat");
            inputSatIfList = new ArrayList<>(jsonArrayInputsSat.length());
            int bandTypeInt;
            int bandTypeRes = R.id.radioQuattro;
            int subUnivId;
            int subWBId;
            for (int i = 0; i < jsonArrayInputsSat.length(); i++) {
                bandTypeInt = jsonArrayInputsSat.getJSONObject(i).getInt("bandType");
                // bandType 1 maps to the universal radio button id, 2 maps to wide band, and 0 or
                // any other value maps to quattro. The radio id is what InputSettingSatIf,
                // getCfgToSend and writeConfigFile later switch on.
                if (bandTypeInt != 0) {
                    if (bandTypeInt == 1) {
                        bandTypeRes = R.id.radioUniv;
                    } else if (bandTypeInt == 2) {
                        bandTypeRes = R.id.radioWideBand;
                    } else bandTypeRes = R.id.radioQuattro;
                } else {
                    bandTypeRes = R.id.radioQuattro;
                }
                subUnivId = jsonArrayInputsSat.getJSONObject(i).getInt("subUnivId");
                subWBId = jsonArrayInputsSat.getJSONObject(i).getInt("subWBId");
                InputSettingSatIf input = new InputSettingSatIf(
                        jsonArrayInputsSat.getJSONObject(i).getInt("id"),
                        bandTypeRes,
                        subUnivId,
                        subWBId,
                        Color.parseColor(jsonArrayInputsSat.getJSONObject(i).getString("color")),
                        jsonArrayInputsSat.getJSONObject(i).getBoolean("enabled")
                );

                inputSatIfList.add(input);
            }


            // All outputs share one attenuation range and one slope range taken from the
            // "outputsSat" object. Each list entry supplies only its id and its starting attId and
            // slopeId.
            JSONObject jsonObjOutputsSat = obj.getJSONObject("outputsSat");
            JSONArray jsonArrayOutputsSat = jsonObjOutputsSat.getJSONArray("list");

            int att_max = jsonObjOutputsSat.getInt("maxAtt");
            int att_min = jsonObjOutputsSat.getInt("minAtt");
            int att_step = jsonObjOutputsSat.getInt("stepAtt");

            int slope_max = jsonObjOutputsSat.getInt("maxSlope");
            int slope_min = jsonObjOutputsSat.getInt("minSlope");
            int slope_step = jsonObjOutputsSat.getInt("stepSlope");

            outputSatIfList = new ArrayList<>(jsonArrayOutputsSat.length());
            for (int i = 0; i < jsonArrayOutputsSat.length(); i++) {
                OutputSatIf output = new OutputSatIf(
                        jsonArrayOutputsSat.getJSONObject(i).getInt("id"),
                        att_max,
                        att_min,
                        att_step,
                        jsonArrayOutputsSat.getJSONObject(i).getInt("attId"),
                        slope_max,
                        slope_min,
                        slope_step,
                        jsonArrayOutputsSat.getJSONObject(i).getInt("slopeId")
                );
                outputSatIfList.add(output);
            }

            JSONArray jsonArraySlotSat = obj.getJSONArray("slotsSat");
            slotList = new ArrayList<>(jsonArraySlotSat.length());

            int id;
            int inputId;
            int freqSat;
            int bwId;
            int freqOut;
            int outputId;
            boolean enable;
            // Each slot names its input by inId and its output by outId. These are list indices,
            // as writeConfigFile shows when it looks them up with get. The slot is also handed the
            // input list itself.
            for (int i = 0; i < jsonArraySlotSat.length(); i++) {
                JSONObject jsonObject = jsonArraySlotSat.getJSONObject(i);
                id = jsonObject.getInt("id");
                inputId = jsonObject.getInt("inId");
                freqSat = jsonObject.getInt("satFreq");
                freqOut = jsonObject.getInt("outFreq");
                bwId = jsonObject.getInt("bw");
                outputId = jsonObject.getInt("outId");
                enable = jsonObject.getBoolean("enabled");

                slotList.add(new SatIfSlot(id, inputId, freqSat, bwId, freqOut, outputId, enable, inputSatIfList));
            }

        } catch (JSONException e) {
            Log.d("JSON",e.getMessage());
            return null;
        }

        // The parsed lists become the device's shared lists. upgradeCheckString is assigned
        // afterwards because the constructor takes no parameter for it.
        LemDeviceIfSat lemDevice = new LemDeviceIfSat(1, name, idVendor, deviceId, extension, slotList, inputSatIfList, outputSatIfList);
        lemDevice.upgradeCheckString = upgradeCheckString;
        return lemDevice;
    }


    public ArrayList<SatIfSlot> slotList;
    public ArrayList<InputSettingSatIf> inputSatIfList;
    /**
     * Filled through the setters below. Both view lists must follow the order of inputSatIfList
     * and outputSatIfList, because setInputCfgFromDevice and setOutputCfgFromDevice refresh the
     * view at the same index as the model they change.
     */
    public ArrayList<InputSettingSatIfView> inputSatIfViewList;
    public ArrayList<OutputSatIf> outputSatIfList;
    public ArrayList<OutputSatIfView> outputSatIfViewList;
    /**
     * When true, calcAutoFreqOut recomputes each slot's output frequency from the slot before it.
     * When false, calcAutoFreqOut returns at once.
     */
    public boolean autoFreqOut = false;

    /**
     * Never assigned in this class. resetDataAndView and readConfigFile uncheck it, so both need
     * it set.
     */
    public CheckBox autoFreqOutControl;
    /**
     * Never assigned in this class. It is refreshed together with adapterSlotGridList by
     * updateAllView and setSlotCfgFromDevice, so both must be non-null before those run.
     */
    public SatIfSlotListAdapter adapterSlotList;
    public ArrayList<SatIfSlotGridAdapter> adapterSlotGridList;


    /**
     * Names come back in list order, so position n holds the name of the input that a slot refers
     * to with inputId n.
     */
    public ArrayList<String> getInputSatIfListString() {
        ArrayList<String> inputsNames = new ArrayList<>(inputSatIfList.size());
        for (InputSettingSatIf in : inputSatIfList) {
            inputsNames.add(in.getName());
        }
        return inputsNames;
    }


    /**
     * Position n holds the name of the output that a slot refers to with outputId n.
     */
    public ArrayList<String> getOutputSatIfListString() {
        ArrayList<String> outputsNames = new ArrayList<>(outputSatIfList.size());
        for (OutputSatIf out : outputSatIfList) {
            outputsNames.add(out.getName());
        }
        return outputsNames;
    }

    public void setInputSatIfViewList(ArrayList<InputSettingSatIfView> list) {
        this.inputSatIfViewList = list;
    }

    public void setOutputSatIfViewList(ArrayList<OutputSatIfView> list) {
        this.outputSatIfViewList = list;
    }

    /**
     * Resets every input, output and slot model first, then redraws everything once at the end.
     */
    public void resetDataAndView() {
        autoFreqOutControl.setChecked(false);
        for (InputSettingSatIf in: inputSatIfList) {
            in.reset();
        }

        for (OutputSatIf out: outputSatIfList) {
            out.reset();
        }

        for (SatIfSlot slot : slotList) {
            slot.reset();
        }

        updateAllView();
    }

    /**
     * Only redraws from the models and changes no data. A null view list or adapter makes it
     * throw, so it must run only after the screen has assigned them.
     */
    public void updateAllView() {
        for (InputSettingSatIfView in: inputSatIfViewList) {
            in.updateView();
        }

        for (OutputSatIfView out: outputSatIfViewList) {
            out.updateView();
        }

        adapterSlotList.notifyDataSetChanged();
        for (SatIfSlotGridAdapter ad: adapterSlotGridList) {
            ad.notifyDataSetChanged();
        }
    }


    /**
     * Produces the three-byte read request: slot count, input count, output count. With 16 slots,
     * 4 inputs and 4 outputs that is 0x10 0x04 0x04. Counts above 255 keep only their low byte
     * because of the cast.
     */
    public byte[] getCfgToRead() {
        ByteArrayOutputStream cfg = new ByteArrayOutputStream();
        cfg.reset();
        cfg.write((byte)slotList.size());
        cfg.write((byte)inputSatIfList.size());
        cfg.write((byte)outputSatIfList.size());
        return cfg.toByteArray();
    }

    /**
     * Builds the full write block: a slot count byte with eight bytes per slot, then an input
     * count byte with one byte per input, then an output count byte with two bytes per output.
     * With 2 slots, 3 inputs and 1 output that is 1+16+1+3+1+2 = 24 bytes. Frequencies go high
     * byte first, and write(int) keeps only the low 8 bits of each value.
     */
    public byte[] getCfgToSend() {
        ByteArrayOutputStream cfg = new ByteArrayOutputStream();
        cfg.reset();

        cfg.write((byte)slotList.size());
        for (SatIfSlot sl : slotList) {
            // Each slot record opens with its zero-based id followed by that id plus one.
            cfg.write((byte)sl.getId());
            cfg.write((byte)(sl.getId()+1));
            cfg.write((byte)(sl.getFreqOut() >> 8));
            cfg.write((byte)(sl.getFreqOut() & 0xFF));

            // The bandwidth is sent as the BW_ARRAY value itself, not its index, cut to one byte.
            cfg.write(SatIfSlot.BW_ARRAY[sl.getBwId()]);
            cfg.write((byte)(sl.getFreqIf() >> 8));
            cfg.write((byte)(sl.getFreqIf() & 0xFF));

            // The routing byte is outputId shifted left by 3, plus inputId, plus 0x80 when the
            // slot is enabled, as a slot read takes it. With outputId 1, inputId 2 and the slot
            // enabled, that is 0x08 + 2 + 0x80 = 0x8A.
            int outParam = (byte)(sl.getOutputId() << 3);
            int inParam = (byte)sl.getInputId();
            int outEn = outParam + inParam;
            if (sl.isEnabled()) outEn += 0x80;

            cfg.write((byte)outEn);
        }

        cfg.write((byte)inputSatIfList.size());
        for (InputSettingSatIf inSetSatIf : inputSatIfList) {

            final byte subSetU = (byte)inSetSatIf.getSubUnivSetId();
            int inputCfg;

            // The band goes above the universal sub-setting: quattro adds 0x10, wide band adds
            // 0x20 and universal adds nothing. Wide band with sub-setting 2 gives 0x22, and when
            // enabled that becomes 0x22 - 128 = -94, written as 0xA2. The wide band sub-setting is
            // not part of this byte.
            switch (inSetSatIf.getFirstSetId()) {
                case R.id.radioQuattro:
                    inputCfg = subSetU + 0x10;
                    break;
                case R.id.radioWideBand:
                    inputCfg = subSetU + 0x20;
                    break;
                case R.id.radioUniv:
                    inputCfg = subSetU + 0x00;
                    break;
                default:
                    inputCfg = subSetU;
                    break;
            }
            // Enabled flag toggles the top bit
            if (inSetSatIf.isEnabled()) inputCfg = inputCfg - 128;

            cfg.write((byte)inputCfg);
        }

        cfg.write((byte)outputSatIfList.size());

        for (int i=0; i<outputSatIfList.size(); i++) {
            // Each output sends its slope offset by 128, then its attenuation. A slope of 3 is
            // sent as 131, which is 0x83.
            cfg.write((byte) (outputSatIfList.get(i).getSlopeValue() + 128));
            cfg.write((byte) outputSatIfList.get(i).getAttenuationValue());
        }

        return cfg.toByteArray();
    }

    /**
     * Decodes the device's full answer, which carries no count bytes: six bytes per slot, then one
     * per input, then two per output. With 2 slots, 3 inputs and 1 output the answer must be
     * 12+3+2 = 17 bytes, with inputs starting at offset 12 and outputs at offset 15. A null or
     * wrongly sized answer is dropped without touching any model or view.
     */
    public void setCfgFromDevice(byte[] cfg) {
        ByteArrayOutputStream outData = new ByteArrayOutputStream();

        //Check bad answer from Device
        if (cfg == null) return;
        if (cfg.length != (slotList.size() * 6 + inputSatIfList.size() * 1 + outputSatIfList.size() * 2)) return;

        //uncoded answer
        int indexInput = slotList.size() * 6 + 0;
        int indexOutput = indexInput + inputSatIfList.size() * 1;
        // Inputs and outputs are decoded before the slots, even though the slot block comes first
        // in the buffer. The stream is reset before each item, so every model gets only its own
        // bytes.
        for (int i=0; i<inputSatIfList.size(); i++) {
            outData.reset();
            outData.write(cfg, indexInput+(i * 1), 1);
            inputSatIfList.get(i).readCfgFromDevice(outData.toByteArray());
        }
        for (int i=0; i<outputSatIfList.size(); i++) {
            outData.reset();
            outData.write(cfg, indexOutput+(i * 2), 2);
            outputSatIfList.get(i).readCfgFromDevice(outData.toByteArray());
        }
        for (int i=0; i<slotList.size(); i++) {
            outData.reset();
            outData.write(cfg, 0+(i * 6), 6);
            slotList.get(i).readCfgFromDevice(outData.toByteArray());
        }

        updateAllView();
    }

    /**
     * Returns null for an index outside the slot list, otherwise the single slot's own encoding.
     * The output and input versions below follow the same bounds rule.
     */
    public byte[] getSlotCfgToSend(int indexSlot) {
        if (indexSlot < 0 || indexSlot >= slotList.size()) return null;
        return slotList.get(indexSlot).getCfgToSend();
    }

    /**
     * Out-of-range indices are ignored. Only the slot adapters are refreshed, because this class
     * keeps no per-slot view list.
     */
    public void setSlotCfgFromDevice(final byte[] data, int indexSlot) {
        if (indexSlot < 0 || indexSlot >= slotList.size()) return;
        slotList.get(indexSlot).readCfgFromDevice(data);
        adapterSlotList.notifyDataSetChanged();
        for (SatIfSlotGridAdapter ad: adapterSlotGridList) {
            ad.notifyDataSetChanged();
        }
    }


    public byte[] getOutputCfgToSend(int indexOutput) {
        if (indexOutput < 0 || indexOutput >= outputSatIfList.size()) return null;
        return outputSatIfList.get(indexOutput).getCfgToSend();
    }

    /**
     * Out-of-range indices are ignored. The view at the same index is redrawn, which relies on the
     * view list having the model list's order.
     */
    public void setOutputCfgFromDevice(final byte[] data, int indexOutput) {
        if (indexOutput < 0 || indexOutput >= outputSatIfList.size()) return;
        outputSatIfList.get(indexOutput).readCfgFromDevice(data);
        outputSatIfViewList.get(indexOutput).updateView();
    }

    public byte[] getInputCfgToSend(int indexInput) {
        if (indexInput < 0 || indexInput >= inputSatIfList.size()) return null;
        return inputSatIfList.get(indexInput).getCfgToSend();
    }

    public void setInputCfgFromDevice(final byte[] data, int indexInput) {
        if (indexInput < 0 || indexInput >= inputSatIfList.size()) return;
        inputSatIfList.get(indexInput).readCfgFromDevice(data);
        inputSatIfViewList.get(indexInput).updateView();
    }

    /**
     * Lays slots out back to back when autoFreqOut is on. The first slot is enabled and left as it
     * is. Each later slot's output frequency is the previous one's plus half of each bandwidth,
     * using integer division, so a previous output of 1000 with bandwidths of 36 and 54 gives
     * 1000+18+27 = 1045. A slot whose setFreqOut rejects the value is disabled, and the chain
     * continues from whatever output frequency that slot holds. The slot list must not be empty.
     */
    public void calcAutoFreqOut() {
        if (!autoFreqOut) return;
        SatIfSlot firstSlot;
        SatIfSlot secondSlot = slotList.get(0);
        secondSlot.setEnabled(true);
        for (int i=1; i<slotList.size(); i++) {
            firstSlot = secondSlot;
            secondSlot = slotList.get(i);
            int newFreqOut = firstSlot.getFreqOut() + (SatIfSlot.BW_ARRAY[firstSlot.getBwId()]/2) + (SatIfSlot.BW_ARRAY[secondSlot.getBwId()]/2);
            if (!secondSlot.setFreqOut(newFreqOut)) {
                secondSlot.setEnabled(false);
            } else {
                secondSlot.setEnabled(true);
            }
        }
    }

    /**
     * Returns true only on an exact, case-sensitive match with the check string read from the
     * asset JSON.
     */
    public boolean isUpgradeable(String deviceCheckString) {
        if (upgradeCheckString.equals(deviceCheckString)) {
            return true;
        }
        return false;
    }

    public String getCheckStringUpgrade() {
        return upgradeCheckString;
    }

    @Override
    public void createPdfFile(File chart, final Context context, final String lemUser, final String lemMail, final  String userName, final String baudRate) {
        // Hands this device and the caller's values unchanged to LemPdfPage.
        LemPdfPage.createSatIfPdf(this, chart, context, lemUser, lemMail, userName, baudRate);
    }

    /**
     * First line of every config file written here. readConfigFile counts it as one line and skips
     * it without checking its text.
     */
    public static final String FILE_HEADER = "IFIF_V0\r\n";

    /**
     * Writes the header, then one line per slot, input and output, each ending in CRLF with fields
     * split by '#'. A slot line has eight fields: the slot number twice, the input name, the
     * satellite frequency times 1000, the bandwidth value, the output frequency times 1000, the
     * output name, and True or False. If the file cannot be written, nothing is written, and an
     * IOException is only logged.
     */
    @Override
    public void writeConfigFile(File chart) {
        try {
            chart.createNewFile();
            if (chart.canWrite()) {
                FileWriter fileWriter = new FileWriter(chart);
                BufferedWriter out = new BufferedWriter(fileWriter);

                //Write file header (like version)
                out.write(FILE_HEADER);

                StringBuilder sb = new StringBuilder();
                for (SatIfSlot sl: slotList) {
                    // The one-based slot number is written twice, and readConfigFile uses only the
                    // first copy.
                    sb.append((sl.getId()+1) + "#");
                    sb.append((sl.getId()+1) + "#");
                    sb.append(inputSatIfList.get(sl.getInputId()).getName() + "#");
                    sb.append(sl.getFreqSat()*1000 + "#");
                    sb.append(SatIfSlot.BW_ARRAY[sl.getBwId()] + "#");
                    sb.append(sl.getFreqOut()*1000 + "#");
                    sb.append(outputSatIfList.get(sl.getOutputId()).getName() + "#");
                    if (sl.isEnabled()) {
                        sb.append("True");
                    } else {
                        sb.append("False");
                    }
                    sb.append("\r\n");
                    out.write(sb.toString());
                    sb.delete(0, sb.length());
                }
                // Input lines hold the name, a band word, the universal and wide band sub-settings
                // as their array strings, and the enabled flag, so the reader can map each field
                // back by string match.
                for (InputSettingSatIf in: inputSatIfList) {
                    sb.append(in.getName() + "#");
                    switch (in.getFirstSetId()) {
                        case R.id.radioQuattro:  sb.append("QUATTRO#"); break;
                        case R.id.radioUniv:  sb.append("UNIV#"); break;
                        case R.id.radioWideBand:  sb.append("WB#"); break;
                    }
                    sb.append(InputSettingSatIf.UNIV_SECOND_ARRAY[in.getSubUnivSetId()] + "#");
                    sb.append(InputSettingSatIf.WIDEBAND_SECOND_ARRAY[in.getSubWBSetId()] + "#");
                    if (in.isEnabled()) {
                        sb.append("True");
                    } else {
                        sb.append("False");
                    }
                    sb.append("\r\n");
                    out.write(sb.toString());
                    sb.delete(0, sb.length());
                }
                // Output lines hold the name, the slope with '+' in front, and the attenuation.
                // The reader strips the '+' before parsing.
                for (OutputSatIf ou: outputSatIfList) {
                    sb.append(ou.getName() + "#");
                    sb.append("+" + ou.getSlopeValue() + "#");
                    sb.append(ou.getAttenuationValue() + "\r\n");
                    out.write(sb.toString());
                    sb.delete(0, sb.length());
                }

                out.close();
            }
        } catch (IOException e) {
            Log.e("TAG", "Could not write file " + e.getMessage());
        }
    }

    /**
     * Reads every line first, and accepts the file only with exactly the header plus one line per
     * slot, input and output, or with one line more than that. Each line is then parsed and
     * applied straight into the models. A failure part way returns with the earlier lines already
     * applied and without refreshing the views.
     */
    @Override
    public void readConfigFile(File chart) {
        ArrayList<String> cfgFromFile = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(chart));
            String line;
            while ((line = br.readLine()) != null) {
                cfgFromFile.add(line);
            }
        } catch (Exception e) {
            // A read error is only printed, and the lines read so far go on to the count check
            // below.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cfgFromFile.size() != ( 1 + slotList.size() + inputSatIfList.size() + outputSatIfList.size() ) &&
                cfgFromFile.size() != ( 1 + slotList.size() + inputSatIfList.size() + outputSatIfList.size() + 1 )) {
            Log.e(TAG, "Error cfg file consistency!  " + cfgFromFile.size());
            return;
        }

        int remainingLinesIndex = 1; //skip header line

        //SetAutoFreq off
        autoFreqOutControl.setChecked(false);

        // The file's satellite frequencies, applied again once the inputs below are set.
        int[] freqSatFromFile = new int[slotList.size()];
        // Starts from the current values, so a slot that no file line names keeps its own
        // frequency when the values are applied again.
        for (int i=0; i<slotList.size(); i++) freqSatFromFile[i] = slotList.get(i).getFreqSat();

        //Read Slot params from File
        try {
        for (int i=0; i<slotList.size(); i++) {
            // Slot lines reach a slot through their first field, not their position, so two lines
            // with the same number both write to that slot.
            String[] elements = cfgFromFile.get(remainingLinesIndex).split("#");
            remainingLinesIndex++;

            if (elements.length != 8) {
                Log.e(TAG, "Error parse slot nb: " + (i + 1));
                return;
            }
            int slotSet = Integer.parseInt(elements[0]) - 1;
            if (slotSet < 0 || slotSet >= slotList.size()) {
                Log.e(TAG, "Slot index overflow: " + slotSet);
                return;
            }

            String inputName = elements[2];
            if (inputName.length() < 3) {
                Log.e(TAG, "InputName wrong lenght: " + inputName);
                return;
            }
            if (!inputName.startsWith("IN")) {
                Log.e(TAG, "InputName wrong start chars: " + inputName);
                return;
            }
            // The input name must be "IN" followed by a one-based number, so "IN2" gives inputId
            // 1.
            String inputSubString = inputName.substring(2);
            // This and the other parseInt calls throw NumberFormatException on non-numeric text
            // such as "INx"; it fails the load like the checks here.
            int inputId = Integer.parseInt(inputSubString) - 1;
            if (inputId < 0 || inputId >= inputSatIfList.size()) {
                Log.e(TAG, "Input index overflow: " + inputId);
                return;
            }
            // The file holds frequencies times 1000. Integer division turns 11700000 back into
            // 11700 and drops any remainder.
            int freqSat = Integer.parseInt(elements[3]);
            freqSat = freqSat / 1000;

            int bwValue = Integer.parseInt(elements[4]);
            int bwId = -1;
            // Finds the index of the written bandwidth value. If the value occurs more than once,
            // the last index wins.
            for(int j=0; j<SatIfSlot.BW_ARRAY.length; j++) {
                if (SatIfSlot.BW_ARRAY[j] == bwValue) {
                    bwId = j;
                }
            }
            if (bwId == -1) {
                Log.e(TAG, "Wong BW value: " + bwValue);
                return;
            }

            int freqOut = Integer.parseInt(elements[5]);
            freqOut = freqOut / 1000;

            String outputName = elements[6];
            if (outputName.length() < 4) {
                Log.e(TAG, "Wrong outputName lenght: " + outputName);
                return;
            }
            if (!outputName.startsWith("OUT")) {
                Log.e(TAG, "Wrong outputName start chars: " + outputName);
                return;
            }
            // "OUT3" gives outputId 2. The length check above ensures at least one character
            // follows "OUT".
            String outSubString = outputName.substring(3);
            int outputId = Integer.parseInt(outSubString) - 1;
            if (outputId < 0 || outputId >= outputSatIfList.size()) {
                Log.e(TAG, "Output index overflow: " + outputId);
                return;
            }

            boolean enable = false;
            // Only the exact text "True" enables the slot. Any other text, including "true",
            // disables it.
            if (elements[7].equals("True")) {
               enable = true;
            }

            final SatIfSlot slot = slotList.get(slotSet);
            slot.setInputId(inputId);
            slot.setBwId(bwId);
            // The input still holds its old settings at this point, and the satellite frequency
            // limits depend on it. That is why the value is also kept in freqSatFromFile.
            slot.setFreqSat(freqSat);
            freqSatFromFile[slotSet] = freqSat;
            slot.setFreqOut(freqOut);
            slot.setOutputId(outputId);
            slot.setEnabled(enable);
        }


        //Read Input params from File
        for (int i=0; i<inputSatIfList.size(); i++) {
            // Input lines are taken in order after the slot lines, but each is applied to the
            // input named in its first field.
            String[] elements = cfgFromFile.get(remainingLinesIndex).split("#");
            remainingLinesIndex++;
            if (elements.length != 5) {
                Log.e(TAG, "Error parse input nb: " + i);
                return;
            }
            String inputName = elements[0];
            if (inputName.length() < 3) {
                Log.e(TAG, "InputName wrong lenght: " + inputName);
                return;
            }
            if (!inputName.startsWith("IN")) {
                Log.e(TAG, "InputName wrong start chars: " + inputName);
                return;
            }
            String inputSubString = inputName.substring(2);
            int inputSet = Integer.parseInt(inputSubString) - 1;
            if (inputSet < 0 || inputSet >= inputSatIfList.size()) {
                Log.e(TAG, "Input index overflow: " + inputSet);
                return;
            }

            // Band words must be exactly QUATTRO, UNIV or WB, the words writeConfigFile emits. Any
            // other word stops the load.
            String bandSet = elements[1];
            int bandId;
            if (bandSet.equals("QUATTRO")) {
                bandId = R.id.radioQuattro;
            } else if (bandSet.equals("UNIV")) {
                bandId = R.id.radioUniv;
            } else if (bandSet.equals("WB")) {
                bandId = R.id.radioWideBand;
            } else {
                Log.d(TAG, "Error parsing band input " + i + " setting");
                return;
            }

            String subUnivSet = elements[2];
            int subUnivId = -1;
            // Sub-settings are matched as strings against the same arrays writeConfigFile reads
            // them from, and the last equal entry wins.
            for (int j=0; j<InputSettingSatIf.UNIV_SECOND_ARRAY.length; j++) {
                if (InputSettingSatIf.UNIV_SECOND_ARRAY[j].equals(subUnivSet)) {
                    subUnivId = j;
                }
            }
            if (subUnivId == -1) {
                Log.e(TAG, "Band Univ not found: " + subUnivSet);
                return;
            }

            String subWbSet = elements[3];
            int subWbId = -1;
            for (int j=0; j<InputSettingSatIf.WIDEBAND_SECOND_ARRAY.length; j++) {
                if (InputSettingSatIf.WIDEBAND_SECOND_ARRAY[j].equals(subWbSet)) {
                    subWbId = j;
                }
            }
            if (subWbId == -1) {
                Log.e(TAG, "Band WB not found: " + subWbSet);
                return;
            }

            boolean enable = false;
            if (elements[4].equals("True")) {
                enable = true;
            }

            final InputSettingSatIf inSet = inputSatIfList.get(inputSet);
            inSet.setFirstSetId(bandId);
            inSet.setSubUnivSetId(subUnivId);
            inSet.setSubWBSetId(subWbId);
            inSet.setEnabled(enable);

        }


        //Read Output params from File
        for (int i=0; i<outputSatIfList.size(); i++) {
                String[] elements = cfgFromFile.get(remainingLinesIndex).split("#");
                remainingLinesIndex++;

                if (elements.length != 3) {
                    Log.e(TAG, "Error parse output nb: " + i);
                    return;
                }
                String outputName = elements[0];
                if (outputName.length() < 4) {
                    Log.e(TAG, "Wrong outputName lenght: " + outputName);
                    return;
                }
                if (!outputName.startsWith("OUT")) {
                    Log.e(TAG, "Wrong outputName start chars: " + outputName);
                    return;
                }
                String outputSubString = outputName.substring(3);
                int outputSet = Integer.parseInt(outputSubString) - 1;
                if (outputSet < 0 || outputSet >= outputSatIfList.size()) {
                    Log.e(TAG, "Output index overflow: " + outputSet);
                    return;
                }

                // Removing '+' lets "+3" parse as 3. A slope of -2 is written as "+-2" and comes
                // back here as -2.
                String outputSlopeString = elements[1].replace("+", "");
                int slope = Integer.parseInt(outputSlopeString);
                int attenuation = Integer.parseInt(elements[2]);

            final OutputSatIf outSet = outputSatIfList.get(outputSet);
                // Slope and attenuation arrive as values, and the output converts them to its own
                // list ids.
                outSet.setSlopeIdFromValue(slope);
                outSet.setAttenuationIdFromValue(attenuation);
            }
        } catch (NumberFormatException e) {
            // A non-numeric field anywhere stops the load, leaving the models partly updated.
            Log.e(TAG, "Not a number: " + e.getMessage());
            return;
        }

            // Applies the file's freqSat of each slot once every input has been updated, since the
            // limits depend on the input. Keep this after the input loop.
            for (int i=0; i<slotList.size(); i++) {
                slotList.get(i).setFreqSat(freqSatFromFile[i]);
            }

            // Views are redrawn only when every line has parsed.
            updateAllView();
    }

    /**
     * Fills the version labels from the response. The hardware byte at hwNumberByte (6) is read as
     * unsigned. A higher revision leaves the output views' visibility as it is.
     */
    public void setHwSwRel(byte[] hwSwRsp) {
        final String fw = readSwVersion(hwSwRsp);
        swVersionText.setText(fw);
        final String hw = readHwVersion(hwSwRsp);
        hwVersionText.setText(hw);
        // Output views are shown for hardware revisions up to 10
        if ((hwSwRsp[hwNumberByte] & 0xFF) <= 10) {
            for (OutputSatIfView out: outputSatIfViewList) {
                out.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing with the data. This device's configuration is read through setCfgFromDevice and
     * the per-item setters.
     */
    @Override
    public void readByte(byte[] data) {

    }

    /**
     * Returns null for any data.
     */
    @Override
    public byte[] writeByte(byte[] data) {
        return null;
    }
}
