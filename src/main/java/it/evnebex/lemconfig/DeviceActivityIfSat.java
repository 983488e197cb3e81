/*
 * Android activity that shows and edits the configuration of one satellite IF device. It loads a
 * LemDeviceIfSat from the product id in the intent and builds these parts from it: a tools bar
 * with connection and busy LEDs, one slot grid per output, a slot list with edit dialogs, and
 * panels for the input and output settings. Device traffic goes over the greenrobot EventBus.
 * sendData posts a SendSatIfEvent only while UsbService serves this product, and replies come back
 * to onEvent as ReceiveSatIfEvent. A command first goes out with pswType true; when the reply is
 * the 8-byte password header, the handler may ask for a password, builds the payload for that
 * command and sends it again with pswType false, while flagged replies for commands 1, 3, 5 and 7
 * are written into the device model. DeviceEvent drives the connection LED and, on connect, starts
 * a firmware upgrade stored in shared preferences, whose progress and end arrive as further
 * events.
 */
package it.evnebex.lemconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import it.evnebex.lemconfig.event.DeviceEvent;
import it.evnebex.lemconfig.event.ReceiveSatIfEvent;
import it.evnebex.lemconfig.event.SendSatIfEvent;
import it.evnebex.lemconfig.event.UpgradeEndEvent;
import it.evnebex.lemconfig.event.UpgradeProgressEvent;
import it.evnebex.lemconfig.event.UpgradeStartEvent;
import it.evnebex.lemconfig.model.InputSettingSatIf;
import it.evnebex.lemconfig.model.LemDevice;
import it.evnebex.lemconfig.model.LemDeviceIfSat;
import it.evnebex.lemconfig.model.OutputSatIf;
import it.evnebex.lemconfig.model.SatIfSlot;
import it.evnebex.lemconfig.model.SatIfSlotGridAdapter;
import it.evnebex.lemconfig.model.SatIfSlotListAdapter;
import it.evnebex.lemconfig.utility.FileHelper;
import it.evnebex.lemconfig.view.InputSettingSatIfView;
import it.evnebex.lemconfig.view.OutputSatIfView;

import java.util.ArrayList;

/**
 * Activity for one satellite IF device; it also receives button presses from the input and output
 * setting views (onViewButtonClick) and input changes (onInputUpdated).
 */
public class DeviceActivityIfSat extends DeviceActivity implements OnViewSatIfClickListener,OnInputSatIfUpdated {
    static String TAG = "DeviceActivityIfSat";
    /**
     * Same object the superclass receives in setLemDevice, kept here with its concrete type so the
     * IF-specific fields and methods can be reached without casts.
     */
    protected LemDeviceIfSat lemDevice;
    ListView slotListView;
    /**
     * Label and LED built in createToolsView; sendData turns the LED to busy and each
     * ReceiveSatIfEvent turns it off again.
     */
    TextView busyLabel;
    ImageView busyLed;





    /**
     * Builds the screen only when the intent carries a product id; with the default -1 no device
     * is loaded and none of the panels are created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ifsat_device);

        Intent intent = getIntent();
        int idProduct = intent.getIntExtra("it.extensys.lemdevice.idproduct", -1);
        if(idProduct > -1) {
            setLemDevice(LemDeviceIfSat.lemDeviceFromJson(this, idProduct));
            setTitle(lemDevice.getName());

            ((TextView)findViewById(R.id.nameDevice)).setText(lemDevice.getName());

            // These builders read lemDevice and its lists, so they must run after setLemDevice;
            // createToolsView also creates autoFreqOutControl, which the receive handler later
            // unchecks.
            createToolsView();
            createSlotGridViews();
            createSlotListView();
            createInputSettingsView();
            createOutputSettingsView();
        }

    }

    /**
     * Adds the dynamic part of the tools bar: connection label and LED, busy label and LED, and
     * the auto output frequency checkbox, all vertically centred in layout_tools with margins
     * taken from integer resources.
     */
    private void createToolsView() {
        int textSize = getResources().getInteger(R.integer.text_size);
        int textWidth = getResources().getInteger(R.integer.text_width);
        int marginLabel = getResources().getInteger(R.integer.margin_label_discon_busy);
        int marginLed = getResources().getInteger(R.integer.margin_led_discon_busy);

        TextView hwVersionView = (TextView)findViewById(R.id.hwVersion);
        lemDevice.setHWVersionText(hwVersionView);

        TextView swVersionView = (TextView)findViewById(R.id.swVersion);
        lemDevice.setSWVersionText(swVersionView);

        // The password button stays as the layout defines it unless the device reports password
        // support, in which case it is made visible.
        if(lemDevice.hasPswSupport()) {
            findViewById(R.id.pswButton).setVisibility(View.VISIBLE);
        }

        // The label and checkbox widths come from text_width, read as dp and converted to pixels
        // for the current density; for example, 100 dp on a screen with density 2.0 gives px =
        // 200.
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_tools);
        //conversione da dp a px
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textWidth,getResources().getDisplayMetrics());
        Log.d(TAG,"px= "+px);

        // The connection label and LED start in the disconnected state; onEvent(DeviceEvent)
        // switches them when this product connects or disconnects.
        connectLabel = new TextView(this);

        connectLabel.setText(R.string.disconnect);
        LinearLayout.LayoutParams paramsLabel = new LinearLayout.LayoutParams( px, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsLabel.gravity = Gravity.CENTER_VERTICAL;
        paramsLabel.leftMargin = marginLabel;
        connectLabel.setLayoutParams(paramsLabel);

        connectLabel.setTextSize(textSize);

        layout.addView(connectLabel);

        connectLed = new ImageView(this);
        LinearLayout.LayoutParams paramsLed = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsLed.gravity = Gravity.CENTER_VERTICAL;
        paramsLed.leftMargin = marginLed;
        connectLed.setLayoutParams(paramsLed);
        connectLed.setImageResource(R.drawable.led_off);
        layout.addView(connectLed);

        busyLabel = new TextView(this);
        busyLabel.setText(R.string.busy);
        LinearLayout.LayoutParams paramsLabelBusy = new LinearLayout.LayoutParams( px, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsLabelBusy.gravity = Gravity.CENTER_VERTICAL;
        paramsLabelBusy.leftMargin = marginLabel;
        busyLabel.setLayoutParams(paramsLabelBusy);

        busyLabel.setTextSize(textSize);

        layout.addView(busyLabel);

        busyLed = new ImageView(this);
        LinearLayout.LayoutParams paramsLedBusy = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsLedBusy.gravity = Gravity.CENTER_VERTICAL;
        paramsLedBusy.leftMargin = marginLed;
        busyLed.setLayoutParams(paramsLedBusy);
        busyLed.setImageResource(R.drawable.led_off);
        layout.addView(busyLed);

        TextView autoFreqOutLabel = new TextView(this);
        autoFreqOutLabel.setText(R.string.auto_freq_out);
        LinearLayout.LayoutParams paramsAutoFreqLabel = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsAutoFreqLabel.gravity = Gravity.CENTER_VERTICAL;
        paramsAutoFreqLabel.leftMargin = marginLabel*2;
        autoFreqOutLabel.setLayoutParams(paramsAutoFreqLabel);
        autoFreqOutLabel.setTextSize(textSize);
        layout.addView(autoFreqOutLabel);

        // The checkbox is stored on the device model so that code receiving device data can
        // uncheck it through lemDevice.
        lemDevice.autoFreqOutControl = new CheckBox(this);

        LinearLayout.LayoutParams paramsCheckBox = new LinearLayout.LayoutParams( px, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsCheckBox.gravity = Gravity.CENTER_VERTICAL;
        paramsCheckBox.leftMargin = 2;
        lemDevice.autoFreqOutControl.setLayoutParams(paramsCheckBox);
        lemDevice.autoFreqOutControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox into lemDevice.autoFreqOut. Only checking it triggers a
                // recalculation and a refresh of the slot list and every slot grid; unchecking
                // keeps the current frequencies.
                lemDevice.autoFreqOut =isChecked;
                if(isChecked) {
                    lemDevice.calcAutoFreqOut();
                    lemDevice.adapterSlotList.notifyDataSetChanged();
                    for(SatIfSlotGridAdapter grid : lemDevice.adapterSlotGridList) {
                        grid.notifyDataSetChanged();
                       }
                }

            }
        });

        layout.addView(lemDevice.autoFreqOutControl);
    }

    /**
     * Builds one grid per output, each backed by an adapter bound to that output's id. The
     * adapters are collected in adapterSlotGridList so that later edits can refresh every grid.
     */
    private void createSlotGridViews() {
        //per ogni uscita creo un grid adapter
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_slots);
        lemDevice.adapterSlotGridList = new ArrayList<>();
        for(OutputSatIf out : lemDevice.outputSatIfList) {
            SatIfSlotGridAdapter adapter = new SatIfSlotGridAdapter(this,lemDevice, out.getId());
            lemDevice.adapterSlotGridList.add(adapter);
              GridView gridView = new GridView(this);
              gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
              // Each grid has one column per slot, so a device with 8 slots and 2 outputs shows
              // two rows of 8 cells stacked in layout_slots.
              gridView.setNumColumns(lemDevice.slotList.size());

              gridView.setAdapter(adapter);
              layout.addView(gridView);

        }


    }
    /**
     * Sets up the slot list: a tap opens an edit dialog for that slot, and a long press offers
     * reading or writing that single slot on the device.
     */
    private void createSlotListView() {
        //se c'è solo un'uscita, l'etichetta della tabella di uscita non va alla seconda colonna e quindi la si nasconde
        if(lemDevice.outputSatIfList.size() == 1) {
            findViewById(R.id.outTableHeader).setVisibility(View.GONE);
        }

        lemDevice.adapterSlotList = new SatIfSlotListAdapter(this,lemDevice);
        slotListView = (ListView)findViewById(R.id.slotsList);
        slotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used as the index into slotList, so the adapter rows must
                // follow slotList order.
                final SatIfSlot slot = lemDevice.slotList.get(position);
                final Dialog dialog = new Dialog(DeviceActivityIfSat.this);
                dialog.setContentView(R.layout.dialog_satif_slot_view);
                dialog.setTitle(getString(R.string.set_header) +" " + lemDevice.slotList.get(position).getDialogName());
                final Switch enableSwitch = (Switch)dialog.findViewById(R.id.switchEnable);
                enableSwitch.setChecked(slot.isEnabled());

                final Spinner inputSpinner = (Spinner)dialog.findViewById(R.id.input);
                ArrayList<String> strList = lemDevice.getInputSatIfListString();
                ArrayAdapter<String> adapter = new ArrayAdapter <String>(DeviceActivityIfSat.this,R.layout.satif_dropdown_item, strList);
                adapter.setDropDownViewResource(R.layout.custom_satif_simple_spinner_dropdown_item);
                inputSpinner.setAdapter(adapter);
                // The input id is used directly as a spinner position, so input ids must match the
                // order of getInputSatIfListString. The OK handler writes the selected position
                // back the same way, and the bandwidth and output spinners follow the same rule.
                inputSpinner.setSelection(slot.getInputId());

                final EditText freqSatEditText = (EditText)dialog.findViewById(R.id.freqSat);
                freqSatEditText.setText(""+slot.getFreqSat());

                final Spinner bwSpinner = (Spinner)dialog.findViewById(R.id.bw);
                String[] bwStr = SatIfSlot.getBwArrayString();
                adapter = new ArrayAdapter <String>(DeviceActivityIfSat.this,R.layout.satif_dropdown_item, bwStr);
                adapter.setDropDownViewResource(R.layout.custom_satif_simple_spinner_dropdown_item);
                bwSpinner.setAdapter(adapter);
                bwSpinner.setSelection(slot.getBwId());

                final EditText freqOutEditText = (EditText)dialog.findViewById(R.id.freqOut);
                freqOutEditText.setText("" + slot.getFreqOut());

                // With auto output frequency on, only the first slot's output frequency stays
                // editable; every other slot's output frequency comes from calcAutoFreqOut.
                if(position > 0 && lemDevice.autoFreqOut == true) {
                    freqOutEditText.setEnabled(false);
                }

                final Spinner outputSpinner = (Spinner)dialog.findViewById(R.id.output);


                // With a single output the output chooser is hidden and never filled, so the OK
                // handler must leave the slot's output id alone in that case.
                if(lemDevice.outputSatIfList.size() == 1) {
                    LinearLayout layoutSpinner = (LinearLayout)dialog.findViewById(R.id.outputSpinnerContainer);
                    layoutSpinner.setVisibility(View.GONE);
                }
                else {
                    strList = lemDevice.getOutputSatIfListString();
                    adapter = new ArrayAdapter <String>(DeviceActivityIfSat.this, R.layout.satif_dropdown_item, strList);
                    adapter.setDropDownViewResource(R.layout.custom_satif_simple_spinner_dropdown_item);
                    outputSpinner.setAdapter(adapter);
                    outputSpinner.setSelection(slot.getOutputId());
                }

                Button cancel_button =  (Button)dialog.findViewById(R.id.cancel_button);
                cancel_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

                Button ok =  (Button)dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Writes the dialog values into the slot. The input, bandwidth, enable
                        // state and output (when more than one output exists) are applied before
                        // the frequencies are parsed.
                        slot.setInputId(inputSpinner.getSelectedItemPosition());

                        slot.setBwId(bwSpinner.getSelectedItemPosition());

                        slot.setEnabled(enableSwitch.isChecked());

                        if(lemDevice.outputSatIfList.size() != 1) {
                            slot.setOutputId(outputSpinner.getSelectedItemPosition());
                        }
                        // Both fields are parsed before either is stored. An empty or non-numeric
                        // entry in either field therefore leaves both frequencies unchanged, while
                        // the other settings above still apply.
                        try {
                            int freqSat = Integer.parseInt(freqSatEditText.getText().toString());
                            int freqOut = Integer.parseInt(freqOutEditText.getText().toString());
                            slot.setFreqSat(freqSat);
                            slot.setFreqOut(freqOut);
                        }
                        catch (NumberFormatException e) {
                            Log.e(TAG,"Error parsing freqSat and freqOut");
                        }
                        // Recomputes the dependent output frequencies after the edit so that they
                        // follow the new first-slot value.
                        if(lemDevice.autoFreqOut == true) {
                            lemDevice.calcAutoFreqOut();
                        }

                        // The slot list and every per-output grid show the same slots, so all of
                        // them are refreshed after an edit.
                        lemDevice.adapterSlotList.notifyDataSetChanged();
                        for(SatIfSlotGridAdapter grid : lemDevice.adapterSlotGridList) {
                            grid.notifyDataSetChanged();
                        }
                        dialog.dismiss();

                    }
                });

                dialog.show();
            }
        });

        // The long-press dialog sends a single-slot command with the list position as idRequest.
        // Returning true marks the long press as handled.
        slotListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final Dialog onLongDialog;


                onLongDialog = new Dialog(DeviceActivityIfSat.this);
                onLongDialog.setContentView(R.layout.dialog_read_send_satif);
                Button readButton = (Button) onLongDialog.findViewById(R.id.readButton);
                Button sendButton = (Button) onLongDialog.findViewById(R.id.writeButton);
                onLongDialog.setTitle(lemDevice.slotList.get(position).getDialogName());
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        // Command 4 writes one slot; in the password step its payload is built by
                        // getSlotCfgToSend with this same position.
                        sendData((byte) 4, position, null ,true);
                        onLongDialog.dismiss();
                    }
                });
                readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        // Command 3 reads one slot; the device's reply is applied by
                        // setSlotCfgFromDevice with this position.
                        sendData((byte) 3, position,null ,true);
                        onLongDialog.dismiss();
                    }
                });
                onLongDialog.show();
                return true;
            }
        });

        slotListView.setAdapter(lemDevice.adapterSlotList);
    }

    /**
     * Creates one InputSettingSatIfView per input in list order and hands the list of views to the
     * device model, which can then update them.
     */
    private void createInputSettingsView() {
        GridLayout layout = (GridLayout) findViewById(R.id.inputsGrid);
        ArrayList<InputSettingSatIfView> inputSettingSatIfViewArrayList = new ArrayList<>(lemDevice.inputSatIfList.size());
        for(InputSettingSatIf in : lemDevice.inputSatIfList) {
            InputSettingSatIfView inputSatIfView = new InputSettingSatIfView(this);
            inputSatIfView.setView(in);
            inputSettingSatIfViewArrayList.add(inputSatIfView);
            layout.addView(inputSatIfView);
        }
        lemDevice.setInputSatIfViewList(inputSettingSatIfViewArrayList);
    }

    /**
     * Like the input panel, but each output view is added INVISIBLE, so it keeps its grid space
     * until something makes it visible.
     */
    private void createOutputSettingsView() {
        GridLayout layout = (GridLayout)findViewById(R.id.outputsGrid);
        ArrayList<OutputSatIfView> outputSettingSatIfViewArrayList =new ArrayList<>(lemDevice.outputSatIfList.size());
        for(OutputSatIf out : lemDevice.outputSatIfList) {
            OutputSatIfView outputSatIfView = new OutputSatIfView(this);
            outputSatIfView.setView(out);
            outputSatIfView.setVisibility(View.INVISIBLE);
            outputSettingSatIfViewArrayList.add(outputSatIfView);
            layout.addView(outputSatIfView);
        }
        lemDevice.setOutputSatIfViewList(outputSettingSatIfViewArrayList);
    }

    /**
     * Command 1 asks for the whole configuration; idRequest -1 marks a request that is not tied to
     * a slot, input or output.
     */
    public void clickReadButton (View v) {
        sendData((byte) 1, -1, null ,true);
    }

    /**
     * Command 0 writes the whole configuration; its payload is built by getCfgToSend in the
     * password step.
     */
    public void clickSendButton (View v) {
        sendData((byte) 0, -1, null ,true);
    }

    /**
     * Asks for confirmation before resetDataAndView discards the current data; choosing no does
     * nothing.
     */
    public void showResetAlert( ){
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_autolev_question)
                .setMessage(R.string.alert_reset_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        lemDevice.resetDataAndView();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void clickResetButton (View v) {
        showResetAlert();
    }

    /**
     * Command 2 starts a password change; the reply opens the password dialog, whose fields depend
     * on whether a local password is already set.
     */
    public void clickPswButton (View v) {
        sendData((byte) 2, -1,null ,true);
    }

    @Override
    public void loadFileConfig( View v){
        Intent intent = new Intent(this, FileChooserActivity.class);
        intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
        intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getConfigDirectory()));
        intent.putExtra(FileChooserActivity._RegexFilenameFilter, "(?si).*\\.("+lemDevice.getFileExtension()+")$");
        // The chosen file comes back through onActivityResult with request code 1, which tells it
        // apart from save (2), PDF (3) and firmware (4).
        startActivityForResult( intent, 1);
    }

    @Override
    public void saveFileConfig( View v){
        Intent intent = new Intent(this, FileChooserActivity.class);
        intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
        intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getConfigDirectory()));
        intent.putExtra(FileChooserActivity._SaveDialog, true);
        intent.putExtra(FileChooserActivity._RegexFilenameFilter, "(?si).*\\.("+lemDevice.getFileExtension()+")$");
        intent.putExtra(FileChooserActivity._FileExtension, lemDevice.getFileExtension());
        // Same chooser in save mode with the device's extension set, returned under request code
        // 2.
        startActivityForResult( intent, 2);
    }

    @Override
    public void upgradeFW( View v){
        // A firmware file can only be picked while UsbService is running and serves this product;
        // otherwise a short disconnected toast is shown and no chooser opens.
        if(UsbService.isRunning() && UsbService.idDevice() == lemDevice.getProductId()) {
            Intent intent = new Intent(this, FileChooserActivity.class);
            intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
            intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(Environment.getExternalStorageDirectory()));
            // The firmware chooser starts at external storage with no filename filter and returns
            // under request code 4.
            startActivityForResult(intent, 4);
        }
        else {
            Toast.makeText(this,getString(R.string.disconnect),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects customer, fitter, site and notes for the PDF report, then opens a save chooser for
     * a .pdf file under request code 3.
     */
    @Override
    public void createPdf(View v) {

        final Dialog dialog;

        dialog = new Dialog(DeviceActivityIfSat.this);
        dialog.setContentView(R.layout.dialog_pdf);
        // Touching outside cannot close the dialog, so it closes only through cancel or OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.dialog_pdf_title));

        //generic buttons
        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        Button ok = (Button) dialog.findViewById(R.id.ok);



        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                dialog.dismiss();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {

                EditText editText = (EditText) dialog.findViewById(R.id.pdf_customer);
                // The four texts are stored in fields of the activity so that they are still
                // available when the chooser returns its result.
                pdfCustomer = editText.getText().toString();

                editText = (EditText) dialog.findViewById(R.id.pdf_fitter);
                pdfFitter = editText.getText().toString();

                editText = (EditText) dialog.findViewById(R.id.pdf_site);
                pdfSite = editText.getText().toString();

                editText = (EditText) dialog.findViewById(R.id.pdf_notes);
                pdfNotes = editText.getText().toString();

                // The dialog is closed before the chooser starts; cancelling the chooser does not
                // bring it back, but the stored texts remain.
                dialog.dismiss();
                Intent intent = new Intent(DeviceActivityIfSat.this, FileChooserActivity.class);
                intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
                intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getPdfDirectory()));
                intent.putExtra(FileChooserActivity._SaveDialog, true);
                intent.putExtra(FileChooserActivity._RegexFilenameFilter, "(?si).*\\.(pdf)$");
                intent.putExtra(FileChooserActivity._FileExtension, "pdf");
                startActivityForResult(intent, 3);
            }
        });

        dialog.show();

    }
    /**
     * Shows the static info layout in a plain dialog.
     */
    public void infoShow( View v){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setTitle(R.string.dialog_info_title);
        dialog.show();
    }

    /**
     * Posts a command for the device, or does nothing when UsbService is not running or is serving
     * another product id. idRequest selects the slot, input or output (-1 for none) and data is
     * the payload, null when only asking.
     */
    public void sendData(byte commandToSend,int idRequest, byte[] data, boolean pswType) {
        if(UsbService.isRunning() && UsbService.idDevice() == lemDevice.getProductId()) {
            // The busy LED stays lit until the next ReceiveSatIfEvent arrives.
            busyLed.setImageResource(R.drawable.led_busy);
            SendSatIfEvent sendSatIfEvent = new SendSatIfEvent(commandToSend,idRequest,data);
            // pswType false marks the event as having passed the password step, which is how the
            // replies to the password dialog and the payload sends are flagged.
            if(pswType == false) {
                sendSatIfEvent.setPswStepPassed();
            }
            EventBus.getDefault().post(sendSatIfEvent);
        }
    }

    /**
     * Closes the upgrade progress dialog if one is open and clears the reference, so later
     * progress events are ignored.
     */
    public void onEvent(UpgradeEndEvent event) {
        if(progressUpgradeDialog != null) {
            progressUpgradeDialog.dismiss();
            progressUpgradeDialog = null;
        }

        // An end type of 1 shows a short error toast; other end types close the dialog without a
        // message.
        if(event.getEndType() == 1) {
            //mostra messaggio errore
            Toast.makeText(this,"ERRORE UPGRADe",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Progress is only shown while a dialog exists, that is after the upgrade started in
     * onEvent(DeviceEvent) and before its end event.
     */
    public void onEvent(UpgradeProgressEvent event) {
       if(progressUpgradeDialog != null) {
           progressUpgradeDialog.setProgress(event.getProgress());
       }
    }

    /**
     * Ignores events for other products. State 0 marks this device as connected and state 1 as
     * disconnected; other states change nothing.
     */
    public void onEvent(DeviceEvent deviceEvent) {
        if(lemDevice.getProductId() == deviceEvent.getIdProduct()) {
            // On connect, a firmware path stored in the upgrade preferences under this product id
            // starts an upgrade.
            if (deviceEvent.getStateDevice() == 0) {
                connectLed.setImageResource(R.drawable.led_connect);
                connectLabel.setText(R.string.connect);

                //aggiorniamo il firmware
                SharedPreferences sharedPreferences = getSharedPreferences("upgrade_fw_preference",Context.MODE_PRIVATE);

                String filePath = sharedPreferences.getString("upgrade_fw_file_path", null);
                int idProduct = sharedPreferences.getInt("upgrade_fw_lem_device",-1);
                // The stored product id must match this device and the path must be present; a
                // default of -1 or a null path skips the upgrade.
                if(lemDevice.getProductId() == idProduct) {
                    if (filePath != null) {
                        UpgradeStartEvent startEvent = new UpgradeStartEvent(filePath,lemDevice.getCheckStringUpgrade());
                        EventBus.getDefault().post(startEvent);
                        //creare un messaggio di aggiornamento in corso e faccio partire un progress bar
                        progressUpgradeDialog = new ProgressDialog(this);
                        progressUpgradeDialog.setCancelable(false);
                        progressUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressUpgradeDialog.setMessage(getString(R.string.upgrade_progress_dialog_message));
                        progressUpgradeDialog.show();
                    }
                }

                // The preferences are cleared on every connect of this product, whether or not an
                // upgrade started, so a stored request is acted on at most once.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
            }

            // On disconnect only the label and LED change; an open upgrade dialog is left to its
            // own events.
            if(deviceEvent.getStateDevice() == 1) {
                connectLed.setImageResource(R.drawable.led_off);
                connectLabel.setText(R.string.disconnect);

            }
        }
    }

    /**
     * Handles every reply. An unflagged reply is the password header for a pending command and
     * leads to sending that command with its payload; a flagged reply carries device data for
     * commands 1, 3, 5 or 7.
     */
    public void onEvent(final ReceiveSatIfEvent receiveSatIfEvent) {
        // The busy LED goes off before the null check, so even a failed reply with no data clears
        // it.
        busyLed.setImageResource(R.drawable.led_off);
        //in caso di problemi con i dati
        if(receiveSatIfEvent.getData() == null) {
            return;
        }
        Log.d(TAG, "Dati ricevuti dall'activity");
        for(int i= 0; i < receiveSatIfEvent.getData().length; i++) {
            Log.d(TAG,"C: "+receiveSatIfEvent.getData()[i]);
        }
        // The 8-byte header is handled here and anything shorter or longer is dropped; the pending
        // command is then not resent.
        if(receiveSatIfEvent.isPswPresented() == false) {
            //richiedi psw
            if(receiveSatIfEvent.getData().length != 8) {
                return;
            }
            // Both passwords are little-endian 16-bit values, global in bytes 2 and 3 and local in
            // bytes 4 and 5. For example, bytes 4 = 0x2C and 5 = 0x01 give 44 + 1*256 = 300. A
            // value of 0 means not set.
            int localPsw = (receiveSatIfEvent.getData()[4] &0xFF) + (receiveSatIfEvent.getData()[5] &0xFF)*256;
            final int globalPsw = (receiveSatIfEvent.getData()[2] &0xFF) + (receiveSatIfEvent.getData()[3] &0xFF)*256;

            // The same header also carries hardware and software release values, which the device
            // model takes from the raw bytes.
            lemDevice.setHwSwRel(receiveSatIfEvent.getData());

            // Logs only whether each password is set, not its value.
            Log.d(TAG,"PSW [LOCAL: "+(localPsw != 0 ? "set" : "none")+"][GLOBAL: "+(globalPsw != 0 ? "set" : "none")+"]");

            // A local password requires the dialog before the command goes on; without one the
            // command is sent at once, or, for command 2, the new-password dialog opens.
            if(localPsw != 0) {
                final Dialog dialog;
                dialog = new Dialog(DeviceActivityIfSat.this);
                dialog.setContentView(R.layout.dialog_password);
                dialog.setTitle(R.string.dialog_password_title);


                EditText editText = (EditText)dialog.findViewById(R.id.password);
                // The phone input type brings up a numeric-style keypad for the three-digit codes.
                editText.setRawInputType(InputType.TYPE_CLASS_PHONE);

                editText = (EditText)dialog.findViewById(R.id.newPassword);
                editText.setRawInputType(InputType.TYPE_CLASS_PHONE);

                // For a password change the dialog shows the second field and relabels the first
                // one as the old password.
                if(receiveSatIfEvent.getCmd() == 2) {
                    LinearLayout layoutNewPwd = (LinearLayout)dialog.findViewById(R.id.newPasswordLayout);
                    layoutNewPwd.setVisibility(View.VISIBLE);
                    TextView textView = (TextView)dialog.findViewById(R.id.passwordLabel);
                    textView.setText(R.string.old_password);

                }

                //generic buttons
                Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
                Button ok = (Button) dialog.findViewById(R.id.ok);
                // A final copy is needed because the click listener below captures it.
                final int finalLocalPsw = localPsw;


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        dialog.dismiss();
                    }
                });


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {

                        EditText editText = (EditText) dialog.findViewById(R.id.password);
                        final EditText editTextNewPasw = (EditText) dialog.findViewById(R.id.newPassword);
                        // Exactly three characters are required before comparing; any other length
                        // only shows the three-digit toast and keeps the dialog open.
                        if(editText.length() == 3) {
                            int enteredPassword = Integer.parseInt(editText.getText().toString());
                            // Either password is accepted, the global one only when set (not 0).
                            // Both are compared as integers, so "007" matches a stored 7.
                            if(enteredPassword != finalLocalPsw && (globalPsw == 0 || enteredPassword != globalPsw)) {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_wrong_psw_msg, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            else { //se password corretta allora invia dati
                                // For command 2 the new password replaces the usual payload. A
                                // wrong old password never reaches this branch, since the check
                                // above only shows a toast.
                                if (receiveSatIfEvent.getCmd() == 2) { //se voglio settare nuova password
                                    byte[] newPsw = new byte[2];
                                    // With three digits the new password is encoded little-endian;
                                    // for example "999" gives 999 = 0x03E7, so newPsw is {0xE7,
                                    // 0x03}.
                                    if (editTextNewPasw.length() == 3) {
                                        int newEnteredPassword = Integer.parseInt(editTextNewPasw.getText().toString());
                                        newPsw[0] = (byte) (newEnteredPassword & 0xFF);
                                        newPsw[1] = (byte) ((newEnteredPassword >> 8) & 0xFF);
                                    }
                                    else {
                                        // Any other length sends 0, the value this code reads back
                                        // from the header as no password set.
                                        newPsw[0] = 0;
                                        newPsw[1] = 0;
                                    }
                                    sendData((byte) 2, receiveSatIfEvent.getIdRequest(),newPsw, false);
                                }
                                else {
                                    // Builds the payload for the pending command from the model.
                                    // Commands 0 and 1 cover the whole configuration, and 4, 6 and
                                    // 8 cover the slot, input or output named by idRequest; any
                                    // other command is resent with null data.
                                    byte[] data = null;
                                    switch (receiveSatIfEvent.getCmd()) {
                                        case 0:
                                            data = lemDevice.getCfgToSend();
                                            break;
                                        case 1:
                                            data = lemDevice.getCfgToRead();
                                            break;
                                        case 4:
                                            data = lemDevice.getSlotCfgToSend(receiveSatIfEvent.getIdRequest());
                                            break;

                                        case 6:
                                            data = lemDevice.getInputCfgToSend(receiveSatIfEvent.getIdRequest());
                                            break;

                                        case 8:
                                            data = lemDevice.getOutputCfgToSend(receiveSatIfEvent.getIdRequest());
                                            break;
                                    }
                                    sendData(receiveSatIfEvent.getCmd(), receiveSatIfEvent.getIdRequest(),data, false);
                                }
                                // The dialog closes only after a correct password; a wrong one
                                // leaves it open for another try.
                                dialog.dismiss();
                            }
                        }
                        else {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_3digit_psw_msg, Toast.LENGTH_LONG);
                            toast.show();
                        }

                    }
                });
                dialog.show();

            }
            else { //no password

                // With no local password set, a password change asks only for the new password, in
                // the first field relabelled accordingly.
                if(receiveSatIfEvent.getCmd() == 2) { //se voglio settare nuova password
                    final Dialog dialog;
                    dialog = new Dialog(DeviceActivityIfSat.this);
                    dialog.setContentView(R.layout.dialog_password);
                    dialog.setTitle(R.string.dialog_password_title);
                    TextView textView = (TextView) dialog.findViewById(R.id.passwordLabel);
                    textView.setText(R.string.new_password);
                    EditText editText = (EditText) dialog.findViewById(R.id.password);
                    editText.setRawInputType(InputType.TYPE_CLASS_PHONE);

                    //generic buttons
                    Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
                    Button ok = (Button) dialog.findViewById(R.id.ok);


                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View pView) {
                            dialog.dismiss();
                        }
                    });


                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View pView) {

                            EditText editTextNewPasw = (EditText) dialog.findViewById(R.id.password);
                            // The new password must also be three characters and is encoded
                            // little-endian as above; otherwise the dialog stays open with the
                            // three-digit toast.
                            if (editTextNewPasw.length() == 3) {
                                byte[] newPsw = new byte[2];
                                int newEnteredPassword = Integer.parseInt(editTextNewPasw.getText().toString());
                                newPsw[0] = (byte) (newEnteredPassword & 0xFF);
                                newPsw[1] = (byte) ((newEnteredPassword >> 8) & 0xFF);
                                sendData((byte) 2, receiveSatIfEvent.getIdRequest(),newPsw, false);
                                dialog.dismiss();

                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_3digit_psw_msg, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                    dialog.show();
                }
                else {
                    // Without a password the payload is built exactly as in the password dialog
                    // and sent immediately, flagged as past the password step.
                    byte[] data = null;
                    switch (receiveSatIfEvent.getCmd()) {
                        case 0:
                            data = lemDevice.getCfgToSend();
                            break;
                        case 1:
                            data = lemDevice.getCfgToRead();
                            break;
                        case 4:
                            data = lemDevice.getSlotCfgToSend(receiveSatIfEvent.getIdRequest());
                            break;

                        case 6:
                            data = lemDevice.getInputCfgToSend(receiveSatIfEvent.getIdRequest());
                            break;

                        case 8:
                            data = lemDevice.getOutputCfgToSend(receiveSatIfEvent.getIdRequest());
                            break;
                    }
                    sendData(receiveSatIfEvent.getCmd(), receiveSatIfEvent.getIdRequest(),data, false);
                }
            }

        }
        else { //dati ricevuti dal dispositivo
            // Device data is written into the model by command: 1 for the whole configuration, 3
            // for one slot, 5 for one input and 7 for one output, using idRequest for the index.
            // Other commands are ignored.
            switch(receiveSatIfEvent.getCmd()) {
                case 1:
                    // Unchecking first sets autoFreqOut to false through the checkbox listener, so
                    // the output frequencies received from the device are not overwritten by
                    // calcAutoFreqOut.
                    lemDevice.autoFreqOutControl.setChecked(false);
                    lemDevice.setCfgFromDevice(receiveSatIfEvent.getData());
                    break;

                case 3:
                    lemDevice.autoFreqOutControl.setChecked(false);
                    lemDevice.setSlotCfgFromDevice(receiveSatIfEvent.getData(),receiveSatIfEvent.getIdRequest());
                    break;

                // Input and output data leave the auto-frequency checkbox as it is.
                case 5:
                    lemDevice.setInputCfgFromDevice(receiveSatIfEvent.getData(),receiveSatIfEvent.getIdRequest());
                    break;

                case 7:
                    lemDevice.setOutputCfgFromDevice(receiveSatIfEvent.getData(),receiveSatIfEvent.getIdRequest());
                    break;
            }
        }
    }


    /**
     * Keeps both the superclass reference and the typed copy in step; onCreate calls this before
     * building any view.
     */
    @Override
    protected void setLemDevice(LemDevice lemDevice) {
        super.setLemDevice(lemDevice);
        this.lemDevice = (LemDeviceIfSat)lemDevice;
    }

    /**
     * Setting views report a command and an id, which go out as a first request with no payload
     * and pswType true, like the toolbar buttons.
     */
    @Override
    public void onViewButtonClick(String label, byte cmd, int id) {
        Log.d(TAG,label);
        sendData(cmd,id,null,true);
    }

    /**
     * After an input changes, every slot stores its satellite frequency again through setFreqSat,
     * and the slot list is refreshed.
     */
    @Override
    public void onInputUpdated(int inputId) {
        //aggiorno la freq di ogni sat
        //ciclo su tutti gli slot
        for(SatIfSlot satIfSlot : lemDevice.slotList) {
            satIfSlot.setFreqSat(satIfSlot.getFreqSat());
            lemDevice.adapterSlotList.notifyDataSetChanged();
        }
    }
}
