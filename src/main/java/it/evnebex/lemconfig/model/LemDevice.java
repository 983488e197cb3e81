/*
 * Abstract base for the app's device models: static helpers read a per-product JSON asset to learn
 * BLE support and device type, and subclasses handle the config file, byte-buffer and PDF work.
 * The rest of the class decodes version, password and serial-number fields from a received byte
 * buffer using stored byte offsets. Those offsets must be set before decoding, either by
 * switchDeviceParam for product 0 or by a subclass. Otherwise they stay 0, and snNumberByte must
 * be assigned before readSerialNumber is called.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LemDevice
{

    /**
     * Constants are looked up by name from the "type" string of the product JSON, so each spelling
     * must match that field exactly.
     */
    public enum DEVICE_TYPE
    {
        F,
        E,
        M,
        S,
        D
    }

    protected int id;
    protected String name;
    protected int vendorId;
    protected int productId;
    protected String fileExtension;
    protected boolean pswSupport = false;
    boolean bleSupport;
    boolean bleConnected;

    protected TextView swVersionText, hwVersionText, snVersionText, pswTextDebug, pswGlobalTextDebug;
    /**
     * Indexes into the received byte buffer where the local and global password high and low bytes
     * sit; switchDeviceParam sets them to 48/49 and 52/53 for product 0.
     */
    int pswNumberByteLocalHight, pswNumberByteLocalLow, pswNumberByteGlobalHight, pswNumberByteGlobalLow; //numero byte ricevuto per la password
    int hwVersionValue, swVersionValue;
    int hwNumberByte, swNumberByte;
    /**
     * Buffer indexes of the serial-number bytes; a size of exactly 2 switches readSerialNumber to
     * numeric decoding.
     */
    ArrayList<Integer> snNumberByte; //array di interi per memorizzare il numero identificativo del byte
    public static final String SN_ERROR = "SN: ERROR";
    /**
     * La tipologia dei dati che devo attribuire all'etichetta
     */
    public static final String SAT_IF_TYPE = "S";
    public static final String DSP_TYPE = "D";
    public static final String FILTER_TYPE = "F";
    public static final String FILTER_EQUALIZER_TYPE = "E";
    public static final String MODULATOR_TYPE = "M";

    public static final int PSW_BACKUP = 555;

    public static final String ID_PRODUCT = "it.extensys.lemdevice.idproduct";

    /**
     * legge dal file json negli assets del prodotto se il dispositivo supporta il BLE
     */
    public static boolean parseBLEsupport(Context context, int productId)
    {
        byte[] buffer;
        try
        {
            // The asset name is the product id plus ".json", so id 12 opens "12.json".
            InputStream is = context.getAssets().open(productId + ".json");
            // available() is taken as the whole file size and the file is read in a single call.
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        }
        catch (IOException e)
        {
            // Any missing asset or read failure is reported as no BLE support.
            Log.d("JSON", e.getMessage());
            return false;
        }
        String json = new String(buffer);
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // getBoolean throws when the key is absent or not a boolean, which also ends in false.
            return jsonObject.getBoolean("jBLEsupport");
        }
        catch (JSONException e)
        {
            Log.d("JSON", e.getMessage());
            return false;
        }
    }

    /**
     * legge dal file json negli assets del prodotto la tipologia del dispositivo
     */
    public static DEVICE_TYPE parseTypeDevice(Context context, int productId)
    {
        byte[] buffer;
        try
        {
            InputStream is = context.getAssets().open(productId + ".json");
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        }
        catch (IOException e)
        {
            Log.d("JSON", e.getMessage());
            // Callers get null both when the asset cannot be read and when the JSON lacks a usable
            // "type".
            return null;
        }
        String json = new String(buffer);
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // Only JSONException is caught here; a string that matches no enum name makes valueOf
            // throw IllegalArgumentException to the caller.
            return DEVICE_TYPE.valueOf(jsonObject.getString("type"));
        }
        catch (JSONException e)
        {
            Log.d("JSON", e.getMessage());
            return null;
        }
    }

    public abstract void readConfigFile(File file);

    public abstract void writeConfigFile(File file);

    public abstract void readByte(byte[] bytes);

    /**
     * Default does nothing; subclasses override it when they need debug bytes.
     */
    public void readByteDebug(byte[] bytesDebug){

    }

    public abstract byte[] writeByte(byte data[]);

    public abstract void createPdfFile(File file, Context context, String customer, String fitter, String site, String notes);

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public int getVendorId()
    {
        return vendorId;
    }

    public void setVendorId(int vendorId)
    {
        this.vendorId = vendorId;
    }

    public int getProductId()
    {
        return productId;
    }

    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    public String getFileExtension()
    {
        return fileExtension;
    }

    public boolean hasPswSupport()
    {
        return pswSupport;
    }

    public boolean hasBleSupport()
    {
        return bleSupport;
    }

    public boolean isBLEconnected()
    {
        return bleConnected;
    }

    public void setBLEconnected(boolean bleConnected)
    {
        this.bleConnected = bleConnected;
    }

    public int getPswNumberByteLocalHight()
    {
        Log.d("PSW_LOCAL_HighByte: ", "" + pswNumberByteLocalHight);
        return pswNumberByteLocalHight;
    }

    public int getPswNumberByteLocalLow()
    {
        Log.d("PSW_LOCAL_LowByte: ", "" + pswNumberByteLocalLow);
        return pswNumberByteLocalLow;
    }

    public int getPswNumberByteGlobalHight()
    {
        return pswNumberByteGlobalHight;
    }

    public int getPswNumberByteGlobalLow()
    {
        return pswNumberByteGlobalLow;
    }

    public int getSWversion(byte[] bytes)
    {
        // The byte is signed, so 0x90 in the buffer yields -112; the value is cached in
        // swVersionValue and also returned.
        swVersionValue = bytes[swNumberByte];
        return bytes[swNumberByte];
    }

    public void setSWversion(int swVersion)
    {
        swVersionValue = swVersion;
    }

    public int getHWversion(byte[] bytes)
    {
        hwVersionValue = bytes[hwNumberByte];
        return bytes[hwNumberByte];
    }

    public void setHWversion(int hwVersion)
    {
        hwVersionValue = hwVersion;
    }

    /**
     * Uses the fixed offset 54 rather than hwNumberByte, and is true only when that byte is zero.
     */
    public boolean AT406versionISnew(byte[] bytes)
    {
        return bytes[54] == 0;
    }

    public void switchDeviceParam(byte[] bytesData, int product_id)
    {
        // Only product 0 gets offsets here; for any other id every field keeps its current value.
        if (product_id == 0)
        {
            pswNumberByteLocalHight = 48;
            pswNumberByteLocalLow = 49;
            pswNumberByteGlobalHight = 52;
            pswNumberByteGlobalLow = 53;

            // The buffer must hold at least 56 bytes, since index 55 is read.
            hwVersionValue = bytesData[54];
            swVersionValue = bytesData[55];
            hwNumberByte = 54;
            swNumberByte = 55;
        }
    }

    /**
     * collega l'oggetto testo di swVersionText con questo
     *
     * @param swVersionText
     */
    public void setSWVersionText(TextView swVersionText)
    {
        this.swVersionText = swVersionText;
    }

    public void setHWVersionText(TextView hwVersionText)
    {
        this.hwVersionText = hwVersionText;
    }

    public void setSNVersionText(TextView snVersionText)
    {
        this.snVersionText = snVersionText;
    }

    public void setPswTextDebug(TextView pswTextDebug)
    {
        this.pswTextDebug = pswTextDebug;
    }

    public void setPswGlobalTextDebug(TextView pswGlobalTextDebug)
    {
        this.pswGlobalTextDebug = pswGlobalTextDebug;
    }

    protected String readSwVersion(byte[] bytes)
    {
        // Each decimal digit of the signed byte is separated by dots, so 23 gives "FW v2.3" and
        // 105 gives "FW v1.0.5".
        String sw_version = String.valueOf(bytes[swNumberByte]);
        StringBuilder text = new StringBuilder();
        text.append("FW v");
        for (int j = 0; j < sw_version.length(); j++)
        {
            text.append(sw_version.charAt(j));
            if (j < sw_version.length() - 1)
            {
                text.append(".");
            }
        }
        return text.toString();
    }

    protected String readHwVersion(byte[] bytes)
    {
        // Same digit-splitting as readSwVersion, read at hwNumberByte, so 12 gives "HW v1.2".
        String hw_version = String.valueOf(bytes[hwNumberByte]);
        StringBuilder text = new StringBuilder();
        text.append("HW v");
        for (int k = 0; k < hw_version.length(); k++)
        {
            text.append(hw_version.charAt(k));
            if (k < hw_version.length() - 1)
            {
                text.append(".");
            }
        }
        return text.toString();
    }

    public String readSerialNumber(byte[] bytes)
    {
        boolean check = true;
        // The check stays true only when every serial byte is 0xFF, the unprogrammed state, and
        // that case returns SN_ERROR; an empty list also leads to SN_ERROR.
        for (int i = 0; i < snNumberByte.size(); i++)
        {
            if ((bytes[snNumberByte.get(i)] & 0xff) != 255)
            {
                check = false; //scheda formattata
            }
        }

        if (!check)
        {
            StringBuilder text = new StringBuilder();
            text.append("SN: ");

            // Any count other than two is printed as one character per byte, e.g. bytes
            // 'A','1','7' give "SN: A17".
            if(snNumberByte.size() != 2) {
                for (int i = 0; i < snNumberByte.size(); i++) {
                    text.append((char) (bytes[snNumberByte.get(i)]));
                }
            } else {
                // Two bytes form a little-endian 16-bit number: 0x34 at the first index and 0x12
                // at the second give 0x12*256 + 0x34 = 4660.
                int msb = (bytes[snNumberByte.get(1)] & 0xFF) * 256;
                int lsb = bytes[snNumberByte.get(0)] & 0xFF;

                text.append(msb + lsb);
            }

            return text.toString();

        }
        else
            return SN_ERROR;
    }

}
