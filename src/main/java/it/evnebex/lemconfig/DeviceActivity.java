/*
 * Base screen for the device held in lemDevice, which a subclass supplies through setLemDevice. It
 * keeps the connection indicator in step with UsbService. It opens the file chooser to load or
 * save a configuration, write a PDF report or pick a firmware file, then routes each chooser
 * result back to the device object in onActivityResult. While resumed it is registered on the
 * default EventBus, and onPause unregisters it. The PDF form values wait in fields between the
 * dialog and the result callback. An accepted firmware file is recorded in shared preferences
 * rather than sent at once.
 */
package it.evnebex.lemconfig;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import it.evnebex.lemconfig.event.DeviceEvent;
import it.evnebex.lemconfig.model.LemDevice;
import it.evnebex.lemconfig.utility.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceActivity extends FragmentActivity {

    public static final boolean ACTIVE_DEBUG_MODE = false;

    static String TAG = "[DeviceActivity]";

    /**
     * Request codes for startActivityForResult. Each must stay distinct because onActivityResult
     * tells the results apart only by these values.
     */
    protected static final int LOAD_FILE = 1;
    protected static final int SAVE_FILE = 2;
    protected static final int SAVE_PDF = 3;
    protected static final int LOAD_FW_FILE = 4;

    private static final int REQ_CODE_SCAN_ACTIVITY = 11;
    private static final int REQ_CODE_ENABLE_BT = 12;

    private LemDevice lemDevice;

    /**
     * This class never assigns these views, so they must be set before onResume reaches
     * startServiceIfDeviceAttached.
     */
    TextView connectLabel;
    ImageView connectLed;

    /**
     * Preference file and keys that record a pending firmware upgrade: the product id it targets
     * and the firmware file path.
     */
    protected static final String UPGRADE_FW_SHAREDPREFERENCE = "upgrade_fw_preference";
    protected static final String UPGRADE_FW_LEM_DEVICE = "upgrade_fw_lem_device";
    protected static final String UPGRADE_FW_FILE_PATH = "upgrade_fw_file_path";

    protected TextView pswTextDebug;
    protected TextView pswGlobalTextDebug;
    protected TextView snTextDebug;

    protected ProgressDialog progressUpgradeDialog = null;

    /**
     * Filled by the PDF dialog's OK button and read when the SAVE_PDF result returns. Cancel
     * leaves the values from the previous report in place.
     */
    String pdfCustomer = "";
    String pdfFitter = "";
    String pdfSite = "";
    String pdfNotes = "";

    /**
     * Must be called before onResume; with lemDevice still null, no USB check runs and the file
     * actions below throw.
     */
    protected void setLemDevice(LemDevice lemDevice) {
        this.lemDevice = lemDevice;
    }

    @Override protected void onPause() {
        Log.d(TAG, "[<onPause>]");

        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override protected void onResume() {
        Log.d(TAG, "[<onResume>]");

        super.onResume();

        if (lemDevice != null) startServiceIfDeviceAttached(lemDevice.getProductId(), lemDevice.getVendorId());

        // Takes the connect event posted before this screen opened (a stored upgrade starts on
        // it), once: a later resume must not start it again.
        EventBus.getDefault().registerSticky(this);
        EventBus.getDefault().removeStickyEvent(DeviceEvent.class);
    }

    /**
     * Starts UsbService for the first attached USB device matching both vendor and product id, or,
     * if the service already runs, only updates the indicator. It shows the device as connected
     * only when the running service reports this device's product id.
     */
    private void startServiceIfDeviceAttached(int productId, int vendorId) {
        if (UsbService.isRunning() == false) {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            UsbDevice myDevice = null;
            try {
                // Searches the attached devices until one matches both ids. If none matches,
                // myDevice stays null and the indicator shows disconnected.
                Iterator<Map.Entry<String, UsbDevice>> iterator = usbManager.getDeviceList()
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    UsbDevice usbDevice = iterator.next().getValue();
                    iterator.remove();
                    if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                        myDevice = usbDevice;
                        break;
                    }
                }
                if (myDevice != null) {
                    connectLed.setImageResource(R.drawable.led_connect);
                    connectLabel.setText(R.string.connect);
                    Intent intent = new Intent(this, UsbService.class);
                    // The service receives the UsbDevice itself under the "device" extra.
                    intent.putExtra("device", myDevice);
                    startService(intent);
                } else {
                    connectLed.setImageResource(R.drawable.led_off);
                    connectLabel.setText(R.string.disconnect);
                }
            } catch (NullPointerException e) {
            }
        } else {
            if (UsbService.idDevice() == lemDevice.getProductId()) {
                connectLed.setImageResource(R.drawable.led_connect);
                connectLabel.setText(R.string.connect);
            } else {
                connectLed.setImageResource(R.drawable.led_off);
                connectLabel.setText(R.string.disconnect);
            }
        }
    }

    /**
     * Opens the chooser at the configuration directory, listing only files with the device's
     * extension.
     */
    public void loadFileConfig(View view) {
        Intent intent = new Intent(this, group.pals.android.lib.ui.filechooser.FileChooserActivity.class);
        intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
        intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getConfigDirectory()));
        // (?s) makes . match line breaks and (?i) ignores case. With extension "cfg", both "a.cfg"
        // and "A.CFG" are listed.
        intent.putExtra(FileChooserActivity._RegexFilenameFilter,
                "(?si).*\\.(" + lemDevice.getFileExtension() + ")$");
        startActivityForResult(intent, LOAD_FILE);
    }

    /**
     * Same chooser as loadFileConfig, but in save mode. The extension is passed so the chooser can
     * append it.
     */
    public void saveFileConfig(View view) {
        Intent intent = new Intent(this, group.pals.android.lib.ui.filechooser.FileChooserActivity.class);
        intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
        intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getConfigDirectory()));
        intent.putExtra(FileChooserActivity._SaveDialog, true);
        intent.putExtra(FileChooserActivity._RegexFilenameFilter,
                "(?si).*\\.(" + lemDevice.getFileExtension() + ")$");
        intent.putExtra(FileChooserActivity._FileExtension, lemDevice.getFileExtension());
        startActivityForResult(intent, SAVE_FILE);
    }



    /**
     * A firmware file can be picked only while UsbService runs for this same product id; otherwise
     * a "disconnect" toast is shown. The chooser starts at external storage with no name filter,
     * so the file is checked only when it comes back.
     */
    public void upgradeFW(View v) {
        if (UsbService.isRunning() == false || UsbService.idDevice() != lemDevice.getProductId()) {
            Toast.makeText(this, getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, FileChooserActivity.class);
            intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
            intent.putExtra(FileChooserActivity._Rootpath,
                    (Parcelable) new LocalFile(Environment.getExternalStorageDirectory()));
            startActivityForResult(intent, LOAD_FW_FILE);
        }
    }

    /**
     * Collects customer, fitter, site and notes in a dialog, then opens a save chooser for a .pdf
     * file. The dialog cannot be dismissed by touching outside it.
     */
    public void createPdf(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pdf);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.dialog_pdf_title));

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        Button okButton = (Button) dialog.findViewById(R.id.ok);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                EditText pdf_customer = (EditText) dialog.findViewById(R.id.pdf_customer);
                // The four values are saved to fields before the chooser opens, because the PDF is
                // written only later in onActivityResult.
                pdfCustomer = pdf_customer.getText().toString();

                EditText pdf_fitter = (EditText) dialog.findViewById(R.id.pdf_fitter);
                pdfFitter = pdf_fitter.getText().toString();

                EditText pdf_site = (EditText) dialog.findViewById(R.id.pdf_site);
                pdfSite = pdf_site.getText().toString();

                EditText pdf_notes = (EditText) dialog.findViewById(R.id.pdf_notes);
                pdfNotes = pdf_notes.getText().toString();

                dialog.dismiss();

                Intent intent = new Intent(DeviceActivity.this, group.pals.android.lib.ui.filechooser.FileChooserActivity.class);
                intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
                intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getPdfDirectory()));
                intent.putExtra(FileChooserActivity._SaveDialog, true);
                intent.putExtra(FileChooserActivity._RegexFilenameFilter, "(?si).*\\.(pdf)$");
                intent.putExtra(FileChooserActivity._FileExtension, "pdf");
                startActivityForResult(intent, SAVE_PDF);
            }
        });

        dialog.show();
    }

    /**
     * Callback result dei vari intent
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "[<onActivityResult>]");
        // Any other result code, such as a cancelled chooser, is ignored for every request.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "[<RESULT OK>]");
            switch (requestCode) {
                case LOAD_FILE:
                    // The chooser returns its selection as a List of File under _Results, and each
                    // file is handled in turn.
                    List<File> loadList = (List<File>) data.getSerializableExtra(FileChooserActivity._Results);
                    for (File file : loadList) {
                        lemDevice.readConfigFile(file);
                    }
                    break;
                case SAVE_FILE:
                    List<File> saveList = (List<File>) data.getSerializableExtra(FileChooserActivity._Results);
                    for (File file : saveList) {
                        // Adds the extension when the chosen name lacks it, compared
                        // case-insensitively. With extension "cfg", "setup" becomes "setup.cfg"
                        // but "setup.CFG" is kept.
                        if (file.getName().matches(
                                "(?si).*\\.(" + lemDevice.getFileExtension() + ")$") == false) {
                            file = new File(file.getPath() + "." + lemDevice.getFileExtension());
                        }
                        lemDevice.writeConfigFile(file);
                    }
                    break;
                case SAVE_PDF:
                    List<File> pdfList = (List<File>) data.getSerializableExtra(FileChooserActivity._Results);
                    for (File file : pdfList) {
                        lemDevice.createPdfFile(file, this, pdfCustomer, pdfFitter, pdfSite, pdfNotes);
                    }
                    break;
                // Reads only the first line of each chosen file. The file is accepted if that line
                // equals the device name.
                case LOAD_FW_FILE:
                    List<File> fwList = (List<File>) data.getSerializableExtra(FileChooserActivity._Results);
                    for (File file : fwList) {
                        BufferedReader buffer = null;
                        ArrayList<String> list = new ArrayList<>();
                        try {
                            buffer = new BufferedReader(new FileReader(file));
                            String s = "";
                            try {
                                // Only one readLine call is made, so the list holds at most that
                                // first line. It stays empty for an empty file.
                                s = buffer.readLine();
                                if (s != null) {
                                    list.add(s);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // The name check and the toasts run only if the reader was opened. If
                            // the file cannot be opened, the exception is only printed and the
                            // user sees nothing.
                            if (buffer != null) {
                                try {
                                    buffer.close();

                                    // the first line of the firmware file must be the device name
                                    if (!list.isEmpty() && list.get(0).equals(lemDevice.getName())) {
                                        SharedPreferences sharedPreferences =
                                                getSharedPreferences(UPGRADE_FW_SHAREDPREFERENCE,
                                                        Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // The stored path is that of the first file in the chooser
                                        // result, and commit writes the preferences synchronously.
                                        editor.putInt(UPGRADE_FW_LEM_DEVICE,
                                                lemDevice.getProductId());
                                        editor.putString(UPGRADE_FW_FILE_PATH,
                                                fwList.get(0).getPath());
                                        editor.commit();

                                        Toast.makeText(this, "STACCA e RIATTACCA",
                                                Toast.LENGTH_SHORT).show();

                                    } else {
                                        // Shown when the first line is missing or is not this
                                        // device's name. Nothing is stored, so any earlier pending
                                        // upgrade stays recorded.
                                        Toast.makeText(this, getString(R.string.error_file_upgrade)
                                                , Toast.LENGTH_SHORT).show();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                // These two request codes are never started in this class; their results are only
                // logged.
                case REQ_CODE_ENABLE_BT:
                    Log.d(TAG, "[<ENABLE BT>]");
                    break;
                case REQ_CODE_SCAN_ACTIVITY:
                    Log.d(TAG, "[<SCAN ACTIVITY>]");
                    break;
                default:
                    break;
            }
        }
    }
}
