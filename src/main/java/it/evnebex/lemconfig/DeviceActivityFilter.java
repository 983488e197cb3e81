/*
 * Shows and edits the configuration of one filter device, picked by the product id in the
 * launching intent, and exchanges that configuration with the device over USB or Bluetooth LE.
 * onCreate loads the LemDeviceFilter model, builds the tool bar, input, filter, adjustment and sat
 * views, and hands each view back to the model, which fills and reads them. USB traffic leaves as
 * SendEvent posts on EventBus and returns through the onEvent handlers, where mode numbers choose
 * between reading, writing and password dialogs. The BLE path binds MldpBluetoothService and keeps
 * a State field that updateConnectionState mirrors onto the connect LED. It collects received
 * bytes one broadcast at a time into dataB and sends the configuration one byte at a time from
 * SendBLEdata.
 */
package it.evnebex.lemconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import it.evnebex.lemconfig.BLE.MldpBluetoothScanActivity;
import it.evnebex.lemconfig.BLE.MldpBluetoothService;
import it.evnebex.lemconfig.BLE.ShowAlertDialogs;
import it.evnebex.lemconfig.event.DeviceEvent;
import it.evnebex.lemconfig.event.ReceiveEvent;
import it.evnebex.lemconfig.event.SendEvent;
import it.evnebex.lemconfig.event.UpgradeEndEvent;
import it.evnebex.lemconfig.event.UpgradeProgressEvent;
import it.evnebex.lemconfig.event.UpgradeStartEvent;
import it.evnebex.lemconfig.model.Filter;
import it.evnebex.lemconfig.model.Input;
import it.evnebex.lemconfig.model.LemDevice;
import it.evnebex.lemconfig.model.LemDeviceFilter;
import it.evnebex.lemconfig.utility.FileHelper;
import it.evnebex.lemconfig.view.FilterView;
import it.evnebex.lemconfig.view.InputView;
import it.evnebex.lemconfig.view.IntersectionView;
import it.evnebex.lemconfig.view.LTEAdjustView;
import it.evnebex.lemconfig.view.LevelAdjustView;
import it.evnebex.lemconfig.view.SatView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses connectLabel, connectLed, progressUpgradeDialog and the pdf text fields without declaring
 * them here, so they come from DeviceActivity; the screen's LED and label updates all go through
 * those inherited fields.
 */
public class DeviceActivityFilter extends DeviceActivity {
    /**
     * Typed reference to the same model passed to the superclass in setLemDevice, so
     * filter-specific calls need no cast; it stays null when the intent carries no product id.
     */
    protected LemDeviceFilter lemDevice;
    TextView configLabel;
    Spinner configSpinner;
    TextView supplyLabel;
    Spinner supplySpinner;
    TextView busyLabel;
    /**
     * Static so that the static bleServiceIntentFilter can log with it too.
     */
    static String TAG = "[DeviceActivityFilter]";
    public ImageView busyLed;

    /**
     * Request code for the system Bluetooth enable prompt; onActivityResult returns right after
     * handling it, so super never sees this code.
     */
    private static final int REQ_CODE_ENABLE_BT = 12;
    /**
     * Request code for MldpBluetoothScanActivity; unlike the enable request, its result also falls
     * through to super.onActivityResult.
     */
    private static final int REQ_CODE_SCAN_ACTIVITY = 11;
    /**
     * BLE connection phases; updateConnectionState maps STARTING, ENABLING, SCANNING and
     * DISCONNECTED alike to "not connected", and only CONNECTED marks the model as BLE-connected.
     */
    private enum State {
        STARTING,
        ENABLING,
        SCANNING,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        DISCONNECTING
    }
    /**
     * Preference file and keys shared by onCreate, which reads them, and onStop, which rewrites
     * them.
     */
    private static final String PREFS = "PREFS";
    private static final String PREFS_AUTO_CONNECT = "AUTO";
    private static final String PREFS_NAME = "NAME";
    private static final String PREFS_ADDRESS = "ADDR";
    private SharedPreferences prefs;
    /**
     * When true, onStop also saves the device name and address, and the next service connection
     * tries that address before falling back to a scan.
     */
    private boolean bleAutoConnect;
    private String bleDeviceName;
    private String bleDeviceAddress;
    /**
     * Once set, the connected and disconnected broadcasts dismiss the auto-connect dialog; nothing
     * in this class resets it to false.
     */
    private boolean attemptingAutoConnect = false;
    private ShowAlertDialogs showAlert;
    /**
     * Created in onCreate on the main thread, so abortConnection runs there; it exists only when
     * the model has BLE support.
     */
    private Handler connectTimeoutHandler;
    /**
     * Milliseconds abortConnection waits after connectWithAddress before giving up on a connection
     * still in CONNECTING.
     */
    private static final long CONNECT_TIME = 5000;

    private MldpBluetoothService bleService;
    /**
     * Read by the broadcast receiver and abortConnection to decide which dialog to show; written
     * before each updateConnectionState call, which reads it when its runnable runs.
     */
    State state = State.STARTING;
    /**
     * Receive buffers filled from index 1 upward by the data broadcast; index 0 is left for the
     * header byte written after the 62nd byte arrives.
     */
    int dataI[] = new int[64];
    byte dataB[] = new byte[64];
    /**
     * Counts BLE bytes received in the current frame, and is also reused as the loop index in
     * SendBLEdata; clickReadButton zeroes it before asking for data.
     */
    private byte bCount;
    /**
     * Runs SmallDelay on its own thread; cancelled in onDestroy so no send is scheduled after the
     * activity is gone.
     */
    Timer timerBT = new Timer();
    boolean SemaforoBT;



    // CODICE PER BLE
    // ************************************************************************************
    // Codifica il ServiceConnection per l'uso del Service MldpBluetoothService
    private final ServiceConnection bleServiceConnection = new ServiceConnection() {
        // Chiamato quando e' chiamato bindService()
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            Log.d(TAG, "[***OnServiceConnected***]");
            // Il service e' già avviato ed esegue all'interno dell'applicazione, quindi casto l'IBinder
            // in ingresso e lo uso per riferirmi al Service.
            MldpBluetoothService.LocalBinder binder = (MldpBluetoothService.LocalBinder) iservice;
            // The service runs in this app's process, so the local binder hands over the service
            // object directly and its methods can be called without IPC.
            bleService = binder.getService();

            // Verifica se Bluetooth e' abilitato, se non lo e' richiede attivazione
            if(!bleService.isBluetoothRadioEnabled()) {
                // Waits for the user's answer to the enable prompt; onActivityResult repeats the
                // auto-connect or scan decision below once the radio is on.
                state = State.ENABLING;
                updateConnectionState();
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQ_CODE_ENABLE_BT);
                Log.d(TAG, "Requesting user to enable Bluetooth radio");
            } else {
                // Controlla in "Auto-connect" e si connette automaticamente se è stato
                // memorizzato un indirizzo, alternativamente mostra la "Scan activity" in cui
                // l'utente può selezionare il dispositivo di suo interesse.
                // Se auto-connect viene attivato, ma il tentativo di connessione non va a buon fine,
                // si mostra una "Scan activity" a seguito di un messaggio d'errore.
                if (bleAutoConnect && bleDeviceAddress != null) {
                    // Marks the attempt first so that either the connected or the disconnected
                    // broadcast closes the auto-connect dialog shown next.
                    attemptingAutoConnect = true;
                    showAutoConnectDialog();
                    // A false return means the service refused to start connecting, so the failure
                    // dialog replaces the auto-connect dialog; a true return leaves the 5000 ms
                    // abortConnection timeout running.
                    if(!connectWithAddress(bleDeviceAddress)) {
                        showNoConnectDialog();
                    }
                } else {
                    // With no remembered address, or auto-connect off, the user picks a device in
                    // the scan activity.
                    startScan();
                }
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            Log.d(TAG, "[***OnServiceDisconnected***]");
            // Later BLE calls such as writeMLDP would then hit a null reference, so the state
            // machine must not send after this.
            bleService = null;
        }
    };

    // Interrompe il tentativo di connessione se impiega troppo tempo
    private Runnable abortConnection = new Runnable() {
        public void run() {
            Log.d(TAG, "[***Runnable run()***]");
            // A connected broadcast in time removes this callback; the check also skips the dialog
            // if the state moved on some other way.
            if (state == State.CONNECTING) {
                // L'occasione di collegarsi è finita, quindi fermiamo il servizio
                bleService.disconnect();
                showNoConnectDialog();
            }
        }
    };

    /**
     * Registered only between onResume and onPause, so broadcasts arriving while the activity is
     * paused are lost.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "[***BroadcastReceiver onReceive***]");

            // Action strings must match those listed in bleServiceIntentFilter, or the broadcast
            // never reaches this receiver.
            if("it.evnebex.lemconfig.BLE.ACTION_BLE_CONNECTED".equals(action)) {
                // Connessione stabilita
                connectTimeoutHandler.removeCallbacks(abortConnection);
                Log.d(TAG, "Received intent  ACTION_BLE_CONNECTED");
                // Cancelling abortConnection before this keeps a late timeout from disconnecting a
                // link that has just come up.
                state = State.CONNECTED;
                updateConnectionState();
                // The auto-connect dialog stays open until one of the two connection broadcasts
                // closes it.
                if(attemptingAutoConnect) {
                    showAlert.dismiss();
                }
            } else if("it.evnebex.lemconfig.BLE.ACTION_BLE_DISCONNECTED".equals(action)) {
                Log.d(TAG, "Received intent ACTION_BLE_DISCONNECTED");
                // Only a link that was up counts as lost; any other disconnect during STARTING or
                // CONNECTING is a failed attempt.
                if(state == State.CONNECTED) {
                    // Connessione persa
                    showLostConnectionDialog();
                } else {
                    // Connessione fallita
                    if(attemptingAutoConnect) {
                        showAlert.dismiss();
                    }
                    // startScan sets DISCONNECTING before its own disconnect, so the broadcast it
                    // causes skips this failure dialog.
                    if(state != State.DISCONNECTING) {
                        // Se non si sta semplicemente disconnettendo perchè l'utente ha richieso
                        // la ricerca automatica
                        showNoConnectDialog();
                    }
                }
                // Every disconnect, lost or failed, ends in DISCONNECTED, which clears the model's
                // BLE-connected flag.
                state = State.DISCONNECTED;
                updateConnectionState();
            } else if("it.evnebex.lemconfig.BLE.ACTION_BLE_DATA_RECEIVED".equals(action)) {
                // Il Service ha ricevuto i dati dal device Bluetooth
                Log.d(TAG, "Received intent ACTION_BLE_DATA_RECEIVED");

                // Estraggo i dati dall'Intent
                String data = intent.getStringExtra("BLE_SERVICE_DATA");

                // Memorizzo nell'array di inetegri e byte (servirà solo il byte, ma tengo anche integer per debug
                dataI[(bCount+1)] = Integer.parseInt(data);
                // Each broadcast carries one byte as a decimal string; parseInt throws on anything
                // else, and the byte cast wraps values above 127, so 200 is stored as -56.
                dataB[(bCount+1)] = (byte) dataI[(bCount+1)];
                Log.d(TAG,"byte#"+(bCount+1)+":(int)("+dataI[(bCount+1)]+") = (byte)"+dataB[(bCount+1)]);
                // With bCount at 0 the first byte lands at index 1; after the 62nd it is 62 and
                // the frame is complete.
                bCount++;

                // alla ricezione del primo byte accendo il led busy
                if (bCount == 1) busyLed.setImageResource(R.drawable.led_busy);

                // A frame is exactly 62 bytes, indices 1 to 62; bytes beyond that start a new
                // frame at index 1 because bCount is reset below.
                if (bCount == 62) {
                    Log.d(TAG, "END OF RECEPTION");
                    dataB[0]=82; // header 'R' in testa ai dati ricevuti
                    bCount = 0;
                    // dopo l'ultimo byte faccio una lettura, così aggiorno su schermo lo stato delle barre grafiche
                    // faccio readByte() anzichè clickReadButton() perchè lo stream dati è già avvenuto
                    lemDevice.readByte(dataB);
                    // Pairs with the LED turned on at the first byte of the frame.
                    busyLed.setImageResource(R.drawable.led_off);
                }
            }

        }
    };


    /**
     * Bridges from the Timer thread to the thread that created handlerTimer (the UI thread in
     * onCreate), so SendBLEdata can change busyLed.
     */
    Handler.Callback Tcallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG,"[TIMER]");
            try {
                SendBLEdata();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returning false lets the Handler's own handleMessage also see the message.
            return false;
        }
    };
    /**
     * Built with Tcallback in onCreate only when the model has BLE support.
     */
    Handler handlerTimer;

    /**
     * One-shot task scheduled by clickSendButton; it only posts a message, leaving the send itself
     * to the UI thread through Tcallback.
     */
    class SmallDelay extends TimerTask {
        public void run() {
            handlerTimer.sendEmptyMessage(0);
        }
    }

    // *************************************************************************************************
    // FINE CODICE BLE






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, and the window flags below must be set before setContentView.
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before any content is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Every findViewById in the create* methods relies on this layout being in place.
        setContentView(R.layout.activity_filter_device);

        Intent intent = getIntent();
        // The extra key differs from this package name; -1 means no product was given, and then no
        // model or views are built.
        int idProduct = intent.getIntExtra("it.extensys.lemdevice.idproduct", -1);

        // A missing product leaves lemDevice null, so the BLE checks in onResume and the lifecycle
        // methods depend on this branch having run.
        if (idProduct > -1) {
            setLemDevice(LemDeviceFilter.lemDeviceFromJson(this, idProduct));

            setTitle(lemDevice.getName());

            TextView nameDevice = (TextView)findViewById(R.id.nameDevice);
            nameDevice.setText(lemDevice.getName());

            // Order matters: createTopView creates the input view list that createBottomView
            // appends to, and createToolsView creates connectLed and connectLabel, which
            // updateConnectionState needs.
            createToolsView();
            createTopView();
            createMiddleView();
            createMiddle2View();
            createBottomView();
            createSatView();

            // Inserito per supporto BLE
            // *************************************************************************************
            if (lemDevice.hasBLESupport()) {
                Log.d(TAG, "[BLE SUPPORT OK]");
                // Starts the model as not connected over BLE, so the send and read buttons skip
                // the BLE path until a connection is reported.
                lemDevice.setBLEconnected(Boolean.FALSE);

                // Name and address are only loaded when auto-connect was saved as true; otherwise
                // they stay null and the service callback goes straight to a scan.
                prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
                if (prefs != null) {
                    bleAutoConnect = prefs.getBoolean(PREFS_AUTO_CONNECT, false);
                    // onStop writes name and address only when auto-connect is on, so this read
                    // matches what was saved.
                    if (bleAutoConnect) {
                        Log.d(TAG, "[OnCreate - bleAutoConnect]");
                        bleDeviceName = prefs.getString(PREFS_NAME, null);
                        bleDeviceAddress = prefs.getString(PREFS_ADDRESS, null);
                    }
                }

                // updateConnectionState treats STARTING as disconnected.
                state = State.STARTING;

                // Binda il ble service active
                // Nota: passiamo il BIND_AUTO_CREATE quindi se non è già attivo, verrà creato
                Intent bleServiceIntent = new Intent(this, MldpBluetoothService.class);
                // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives on the
                // main thread after onCreate returns, so showAlert, connectTimeoutHandler and
                // handlerTimer, created below, already exist when it runs.
                bindService(bleServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
                Log.d(TAG, "[OnCreate - bleServiceIntent started]");

                // Gestore dei messaggi d'alert per la connessione BLE
                showAlert = new ShowAlertDialogs(this);
                // Necessario per il messaggio di timeout
                connectTimeoutHandler = new Handler();

                // Handler che esegue l'invio dei dati via BLE allo scadere del timer
                handlerTimer = new Handler(Tcallback);
            } else {
                // Without BLE support none of the BLE fields are set, and every BLE method here is
                // guarded by the model's support check.
                Log.d(TAG, "[BLE NOT SUPPORT]");
            }
            // FINE Inserimento per supporto BLE
            // *************************************************************************************


        }
    }

    /**
     * Fills the tool bar: version texts, optional password and autoleveling buttons, optional
     * config and supply spinners, then the connect and busy labels with their LEDs, in that
     * left-to-right order.
     */
    private void createToolsView() {
        // measures
        int textSize = getResources().getInteger(R.integer.text_size);
        // Resource integers used as sizes: text_size for label text, text_width converted from dp
        // to pixels for the two status labels, and the margins as raw values.
        int openSize = getResources().getInteger(R.integer.text_width);
        int spinnerMargin = getResources().getInteger(R.integer.margin_label_spinner);
        int disBusyLabelMargin = getResources().getInteger(R.integer.margin_label_discon_busy);
        int disBusyLedMargin = getResources().getInteger(R.integer.margin_led_discon_busy);

        TextView hwVersion = (TextView)findViewById(R.id.hwVersion);
        // The model keeps these text views and writes the version strings into them when data is
        // read.
        lemDevice.setHWVersionText(hwVersion);

        TextView swVersion = (TextView)findViewById(R.id.swVersion);
        lemDevice.setSWVersionText(swVersion);

        // Both buttons start hidden in the layout; only a model reporting support makes them
        // visible.
        if (lemDevice.hasPswSupport()) {
            Button pswButton = (Button)findViewById(R.id.pswButton);
            pswButton.setVisibility(View.VISIBLE);
        }

        if (lemDevice.hasAutolevelingSupport()) {
            Button autoleavelingButton = (Button)findViewById(R.id.autolevelingButton);
            autoleavelingButton.setVisibility(View.VISIBLE);
        }

        LinearLayout layout_tools = (LinearLayout)findViewById(R.id.layout_tools);

        // Config label and spinner are added only when the model has named configurations;
        // configSpinner otherwise stays null, which clickResetButton checks.
        if (lemDevice.thereAreDeviceConfig()) {
            ArrayList<String> deviceConfig = lemDevice.getDeviceConfigNameList();

            configLabel = new TextView(this);
            configLabel.setText(R.string.config);
            LinearLayout.LayoutParams lpConfigLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpConfigLabel.gravity = Gravity.CENTER_VERTICAL;
            lpConfigLabel.leftMargin = spinnerMargin;
            configLabel.setLayoutParams(lpConfigLabel);
            configLabel.setTextSize(textSize);
            layout_tools.addView(configLabel);

            configSpinner = new Spinner(this);
            configSpinner.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The raw ArrayAdapter type holds the model's name list; the list position is the
            // index passed to setCurrentDeviceConfigIndex.
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_dropdown_item, deviceConfig);
            adapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
            configSpinner.setAdapter(adapter);

            configSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Changing configuration changes what the filter and input views show, so both
                    // are refreshed right after the index is set.
                    lemDevice.setCurrentDeviceConfigIndex(position);
                    lemDevice.updateFilterViews();
                    lemDevice.updateInputViews();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // Starts on the first configuration; clickResetButton returns to the same index.
            configSpinner.setSelection(0);
            layout_tools.addView(configSpinner);
            // Gives the model the spinner so it can change the selection itself, for example after
            // reading data.
            lemDevice.setConfigView(configSpinner);
        }

        // Same pattern as the config spinner, but a choice only sets the supply index and
        // refreshes no views.
        if (lemDevice.thereAreDeviceSupply()) {
            ArrayList<String> deviceSupply = lemDevice.getDeviceSupplyNameList();

            supplyLabel = new TextView(this);
            supplyLabel.setText(R.string.supply);
            LinearLayout.LayoutParams lpSupplyLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpSupplyLabel.gravity = Gravity.CENTER_VERTICAL;
            lpSupplyLabel.leftMargin = spinnerMargin;
            supplyLabel.setLayoutParams(lpSupplyLabel);
            supplyLabel.setTextSize(textSize);
            layout_tools.addView(supplyLabel);

            supplySpinner = new Spinner(this);
            supplySpinner.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_dropdown_item, deviceSupply);
            adapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
            supplySpinner.setAdapter(adapter);

            supplySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    lemDevice.setCurrentDeviceSupplyIndex(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Starts on the first supply entry, matching the reset done by clickResetButton.
            supplySpinner.setSelection(0);
            layout_tools.addView(supplySpinner);
            lemDevice.setDeviceSupplyView(supplySpinner);
        }


        // Inserito per supporto BLE
        // ******************************************************************************************
        int px=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, openSize, getResources().getDisplayMetrics());
        Log.d(TAG,"px= "+px);
        connectLabel = new TextView(this);
        connectLabel.setText(R.string.disconnect);
        // Both status labels get the same fixed width px, from text_width dp scaled by display
        // density; with text_width 60 on a density of 2.0 that is 120 pixels, so the LEDs after
        // them keep their position when the label text changes.
        LinearLayout.LayoutParams lpdisconnectLabel = new LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpdisconnectLabel.gravity = Gravity.CENTER_VERTICAL;

        // connectLabel and connectLed are the superclass's fields; updateConnectionState and the
        // DeviceEvent handler switch them between connected and disconnected.
        lpdisconnectLabel.leftMargin = disBusyLabelMargin;
        connectLabel.setLayoutParams(lpdisconnectLabel);

        connectLabel.setTextSize(textSize);
        layout_tools.addView(connectLabel);


        connectLed = new ImageView(this);
        LinearLayout.LayoutParams lpStatusLed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpStatusLed.gravity = Gravity.CENTER_VERTICAL;
        lpStatusLed.leftMargin = disBusyLedMargin;
        connectLed.setLayoutParams(lpStatusLed);

        // Starts in the off image until a USB DeviceEvent or a BLE CONNECTED state lights it.
        connectLed.setImageResource(R.drawable.led_off);
        layout_tools.addView(connectLed);

        busyLabel = new TextView(this);
        busyLabel.setText(R.string.busy);
        // Same fixed width as the connect label, so both columns line up.
        LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLabel.gravity = Gravity.CENTER_VERTICAL;

        lpLabel.leftMargin = disBusyLabelMargin;
        busyLabel.setLayoutParams(lpLabel);

        busyLabel.setTextSize(textSize);
        layout_tools.addView(busyLabel);


        busyLed = new ImageView(this);
        LinearLayout.LayoutParams lpLed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLed.gravity = Gravity.CENTER_VERTICAL;
        lpLed.leftMargin = disBusyLedMargin;
        busyLed.setLayoutParams(lpLed);

        // busyLed is lit when a transfer starts and set back to off when data comes back or a BLE
        // send or receive ends.
        busyLed.setImageResource(R.drawable.led_off);
        layout_tools.addView(busyLed);



    }

    /**
     * Adds one equal-weight column per top input and creates the model's input view list;
     * createBottomView must run after this, since it appends to that list.
     */
    private void createTopView() {
        LinearLayout layout_top = (LinearLayout)findViewById(R.id.layout_top);

        ArrayList<Input> inputs = lemDevice.getInputListTop();
        ArrayList<InputView> inputViews = new ArrayList<InputView>();

        // An empty input list leaves layout_top empty and still sets an empty view list, so
        // createBottomView can append.
        for (Input input : inputs) {
            LinearLayout inputLayout = new LinearLayout(this);
            // Weight 1 with full width spreads the columns evenly across the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            inputLayout.setOrientation(LinearLayout.VERTICAL);
            inputLayout.setLayoutParams(lp);

            InputView inputView = new InputView(this);
            LinearLayout.LayoutParams lpInputView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpInputView.gravity = Gravity.CENTER_HORIZONTAL;
            inputView.setLayoutParams(lpInputView);

            inputView.setInput(input);
            inputViews.add(inputView);
            inputLayout.addView(inputView);

            layout_top.addView(inputLayout);
        }
        // The model updates these views from read data and when the configuration changes.
        lemDevice.setInputViewList(inputViews);
        Log.d(TAG, "TOP");
    }

    /**
     * Adds the bottom inputs to the same view list as the top ones, then adds the output test
     * column after them.
     */
    private void createBottomView() {
        LinearLayout layout_bottom = (LinearLayout)findViewById(R.id.layout_bottom);

        ArrayList<Input> inputs = lemDevice.getInputListBottom();
        for (Input input : inputs) {
            LinearLayout inputLayout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            inputLayout.setOrientation(LinearLayout.VERTICAL);
            inputLayout.setLayoutParams(lp);

            InputView inputView = new InputView(this);
            LinearLayout.LayoutParams lpInputView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpInputView.gravity = Gravity.CENTER_HORIZONTAL;
            inputView.setLayoutParams(lpInputView);

            inputView.setInput(input);
            // Appends to the list set in createTopView rather than replacing it, so the model sees
            // top and bottom inputs as one list, top first.
            lemDevice.getInputViewList().add(inputView);
            inputLayout.addView(inputView);

            layout_bottom.addView(inputLayout);
        }

        // [INF] Inserisco la view del test uscita
        LinearLayout testLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        testLayout.setOrientation(LinearLayout.VERTICAL);
        testLayout.setLayoutParams(lp);

        // The inflated layout is attached to testLayout, which is added to layout_bottom, so
        // findViewById below can reach test_out through the activity.
        LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.out_test_view, testLayout);
        layout_bottom.addView(testLayout);
        // INVISIBLE, not GONE, keeps the column's space, so the input columns keep their widths
        // when there is no test output.
        if (!lemDevice.hasTestOut()) {
            LinearLayout test = (LinearLayout)findViewById(R.id.test_out);
            test.setVisibility(View.INVISIBLE);
        }

        Log.d(TAG, "BOT");
    }

    /**
     * Adds one row per filter in the model's order and gives the model the matching list of
     * FilterView objects.
     */
    private void createMiddleView() {
        LinearLayout middleLayout = (LinearLayout)findViewById(R.id.layout_middle);

        ArrayList<Filter> filters = lemDevice.getFilterList();
        ArrayList<FilterView> filterViews = new ArrayList<FilterView>();

        for (Filter filter : filters) {
            LinearLayout rowLayout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            rowLayout.setOrientation(LinearLayout.VERTICAL);
            rowLayout.setLayoutParams(lp);

            // FilterView gets the model as well as its filter, unlike InputView, which only
            // receives its input.
            FilterView filterView = new FilterView(this, lemDevice);
            LinearLayout.LayoutParams lpFilterView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpFilterView.gravity = Gravity.CENTER_HORIZONTAL;
            filterView.setLayoutParams(lpFilterView);

            filterView.setFilter(filter);
            filterViews.add(filterView);
            rowLayout.addView(filterView);

            middleLayout.addView(rowLayout);
        }
        // Index i of this list shows filter i of getFilterList, since both lists are built in the
        // same loop.
        lemDevice.setFilterViewList(filterViews);
        Log.d(TAG, "MIDDLE1");
    }

    /**
     * Adds up to three optional views into layout_middle2, each only when the model has the
     * matching part; the two adjustment views also need the model's support flag.
     */
    private void createMiddle2View() {
        LinearLayout middle2Layout = (LinearLayout) findViewById(R.id.layout_middle2);

        // With no intersection, no view is created and the model is never given one.
        if (lemDevice.getIntersection() != null) {

            IntersectionView intersectionView = new IntersectionView(this);
            intersectionView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            intersectionView.setIntersection(lemDevice.getIntersection());

            middle2Layout.addView(intersectionView);
            lemDevice.setIntersectionView(intersectionView);

            Log.d(TAG, "INTERSTAGE");
        }

        // A non-null level adjust alone is not enough; getSupportLevelAdjustView must also be
        // true.
        if (lemDevice.getLevelAdjust() != null && lemDevice.getSupportLevelAdjustView()) {

            LevelAdjustView levelAdjustView = new LevelAdjustView(this);
            levelAdjustView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            levelAdjustView.setLevelAdjust(lemDevice.getLevelAdjust());

            middle2Layout.addView(levelAdjustView);
            lemDevice.setLevelAdjustView(levelAdjustView);

            Log.d(TAG, "AUTOLEVELING");
        }

        if (lemDevice.getLTEAdjust() != null && lemDevice.getSupportLTEAdjustView()) {

            LTEAdjustView lteAdjustView = new LTEAdjustView(this, lemDevice);
            lteAdjustView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lteAdjustView.setLTEAdjust(lemDevice.getLTEAdjust());

            middle2Layout.addView(lteAdjustView);
            lemDevice.setLTEAdjustView(lteAdjustView);

            Log.d(TAG, "LTE");
        }

        Log.d(TAG, "MIDDLE2");
    }

    /**
     * The sat area stays in its layout state unless the model has a sat part; then it is made
     * visible and filled.
     */
    private void createSatView() {
        if (lemDevice.getSat() != null) {
            LinearLayout satLayout = (LinearLayout) findViewById(R.id.layout_sat);
            satLayout.setVisibility(View.VISIBLE);
            SatView satView = new SatView(this);
            satView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            satView.setSat(lemDevice.getSat());

            satLayout.addView(satView);
            lemDevice.setSatView(satView);
        }
    }

    // Button COM
    public void clickReadButton(View view) throws InterruptedException {
        // A 64-byte frame whose first byte 'R' asks for a read; mode 0 marks it as a plain read
        // for the ReceiveEvent handler.
        byte[] data = new byte[64];
        data[0] = 'R';
        // Goes out only over USB and only when the USB service is running for this product;
        // otherwise sendData does nothing.
        sendData(data, 0);



        // Inserito per supporto BLE
        // ******************************************************************************************
        if (lemDevice.hasBleSupport() && lemDevice.isBLEconnected()) {
            // Invia X, poi R per richiedere i dati via BLE
            bCount=0;
            // bCount is zeroed just before, so the reply bytes fill dataB from index 1; "X" is
            // sent first and "R" one second later to ask for the 62-byte frame.
            bleService.writeMLDP("X");
            Thread.sleep(1000);
            bleService.writeMLDP("R");
        }
        // ******************************************************************************************
    }

    /**
     * Without password support the model's current values go straight out in a write frame; with
     * it a read is sent first in mode 1, and the write happens when that read comes back.
     */
    public void clickSendButton(View view) throws InterruptedException {
        byte data[] = new byte[64];
        int mode = 0;

        // Mode 1 makes the ReceiveEvent handler either show the password dialog or reply at once
        // with a write in mode 2.
        if (lemDevice.hasPswSupport()) {
            data[0] = 'R';
            mode = 1;
        } else {
            // writeByte fills the given 64-byte array from the model's current values.
            data = lemDevice.writeByte(data);
        }

        sendData(data, mode);


        // Inserito per supporto BLE
        // ******************************************************************************************
        if (lemDevice.hasBleSupport() && lemDevice.isBLEconnected()) {
            // Lit here and turned off at the end of SendBLEdata, which runs after the timer fires.
            busyLed.setImageResource(R.drawable.led_busy);
            busyLed.invalidate();
            // The 100 ms delay runs the send through the timer and handlerTimer instead of inside
            // the click; the BLE path writes the values directly, with no password read first.
            timerBT.schedule(new SmallDelay(), 100);
        }
        // ******************************************************************************************
    }

    /**
     * Puts both spinners back on their first entries, then lets the model reset its data and every
     * view it holds.
     */
    public void clickResetButton(View view) {
        if (configSpinner != null) {
            configSpinner.setSelection(0);
        }
        if (supplySpinner != null) {
            supplySpinner.setSelection(0);
        }
        lemDevice.resetDataAndView();
    }

    public void clickPswButton(View view) {
        byte[] data = new byte[64];
        data[0] = 'R';
        // Mode 3 starts the password change: the read reply opens a dialog for the new password,
        // asking for the old one too when a password is set.
        sendData(data, 3);
    }

    /**
     * Asks for confirmation before sending the autoleveling command; choosing no sends nothing.
     */
    public void showAutolevAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_autolev_question)
                .setMessage(R.string.alert_autolev_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        byte[] data = new byte[64];
                        // A frame with 'g' as its first byte, sent over USB in mode 0; there is no
                        // BLE path for it.
                        data[0] = 'g';
                        sendData(data, 0);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void clickLevelingButton(View view) {
        showAutolevAlert();
    }

    @Override
    public void loadFileConfig(View view) {
        // Request code 1 opens the chooser for loading, in the app's config directory.
        Intent intent = new Intent(this, FileChooserActivity.class);
        intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
        intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getConfigDirectory()));
        // Case-insensitive filter on the model's file extension; with an extension "abc",
        // "Setup.ABC" matches and "setup.abc.bak" does not.
        intent.putExtra(FileChooserActivity._RegexFilenameFilter, "(?si).*\\.(" + lemDevice.getFileExtension() + ")$");
        startActivityForResult(intent, 1);
    }

    @Override
    public void saveFileConfig(View view) {
        // Request code 2 opens the same chooser in save mode, with the model's extension used as
        // the default for new file names.
        Intent intent = new Intent(this, FileChooserActivity.class);
        intent.putExtra(FileChooserActivity._Theme,  android.R.style.Theme_Dialog);
        intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(FileHelper.getConfigDirectory()));
        intent.putExtra(FileChooserActivity._SaveDialog, true);
        intent.putExtra(FileChooserActivity._RegexFilenameFilter, "(?si).*\\.(" + lemDevice.getFileExtension() + ")$");
        intent.putExtra(FileChooserActivity._FileExtension, lemDevice.getFileExtension());
        startActivityForResult(intent, 2);
    }

    @Override
    public void upgradeFW(View view) {
        // The upgrade only makes sense over USB with this product attached; otherwise a short
        // toast shows the "disconnect" string.
        if (UsbService.isRunning() && UsbService.idDevice() == lemDevice.getProductId()) {
            Intent intent = new Intent(this, FileChooserActivity.class);
            intent.putExtra(FileChooserActivity._Theme, android.R.style.Theme_Dialog);
            intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(Environment.getExternalStorageDirectory()));
            // Request code 4, rooted at external storage; the upgrade itself begins when a
            // DeviceEvent finds the stored upgrade preferences.
            startActivityForResult(intent, 4);
        } else {
            Toast.makeText(this, getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void createPdf(View view) {
        // Collects customer, fitter, site and notes first; only after OK is the save chooser
        // opened with request code 3, so the fields are set before any result arrives.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pdf);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.dialog_pdf_title));
        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText customer = (EditText) dialog.findViewById(R.id.pdf_customer);
                // Stored in the superclass fields; an empty box gives an empty string.
                pdfCustomer = customer.getText().toString();

                EditText fitter = (EditText) dialog.findViewById(R.id.pdf_fitter);
                pdfFitter = fitter.getText().toString();

                EditText site = (EditText) dialog.findViewById(R.id.pdf_site);
                pdfSite = site.getText().toString();

                EditText notes = (EditText) dialog.findViewById(R.id.pdf_notes);
                pdfNotes = notes.getText().toString();

                dialog.dismiss();

                Intent intent = new Intent(DeviceActivityFilter.this, FileChooserActivity.class);
                intent.putExtra(FileChooserActivity._Theme,  android.R.style.Theme_Dialog);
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
     * Shows the info layout; the dialog has no buttons wired here.
     */
    public void infoShow(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setTitle(R.string.dialog_info_title);
        dialog.show();
    }

    /**
     * Sends only when the USB service is running and attached to this product; otherwise the frame
     * is dropped silently and busyLed is left as it was.
     */
    public void sendData(byte[] data, int mode) {
        if (UsbService.isRunning() && UsbService.idDevice() == lemDevice.getProductId()) {
            busyLed.setImageResource(R.drawable.led_busy);

            SendEvent sendEvent = new SendEvent(data);
            sendEvent.setMode(mode);
            // The mode travels with the frame; the ReceiveEvent handler branches on the same
            // numbers (0 read, 1 read before write, 2 write, 3 password change).
            EventBus.getDefault().post(sendEvent);
        }
    }

    /**
     * Closes the progress dialog whatever the outcome; end type 1 also shows an error toast.
     */
    public void onEvent(UpgradeEndEvent upgradeEnd) {
        if(progressUpgradeDialog != null) {
            progressUpgradeDialog.dismiss();
            progressUpgradeDialog = null;
        }

        if (upgradeEnd.getEndType() == 1) {
            Toast.makeText(this, "ERRORE UPGRADe", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only updates a dialog that the DeviceEvent handler created; progress before that is ignored.
     */
    public void onEvent(UpgradeProgressEvent upgradeProgress) {
        if (progressUpgradeDialog != null) {
            progressUpgradeDialog.setProgress(upgradeProgress.getProgress());
        }
    }

    /**
     * Events for other product ids are ignored, so several devices on the bus do not touch this
     * screen.
     */
    public void onEvent(DeviceEvent deviceEvent) {
        if (lemDevice.getProductId() == deviceEvent.getIdProduct()) {
            Log.d(TAG,"[***EVENTO GENERICO***]");
            // State 0 means attached: the LED and label switch to connected, and a stored firmware
            // upgrade for this product is started.
            if (deviceEvent.getStateDevice() == 0) {
                connectLed.setImageResource(R.drawable.led_connect);
                connectLabel.setText(R.string.connect);

                // The stored product and path must both be present and the product must match this
                // device before UpgradeStartEvent is posted.
                SharedPreferences sharedPreferences = getSharedPreferences("upgrade_fw_preference", Context.MODE_PRIVATE);
                String filePath = sharedPreferences.getString("upgrade_fw_file_path", null);
                int product = sharedPreferences.getInt("upgrade_fw_lem_device", -1);
                if(lemDevice.getProductId() == product && filePath != null) {
                    UpgradeStartEvent upgradeEvent = new UpgradeStartEvent(filePath, lemDevice.getCheckStringUpgrade());
                    EventBus.getDefault().post(upgradeEvent);
                    progressUpgradeDialog = new ProgressDialog(this);
                    progressUpgradeDialog.setCancelable(false);
                    progressUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressUpgradeDialog.setMessage(getString(R.string.upgrade_progress_dialog_message));
                    progressUpgradeDialog.show();
                }

                // Clears the whole preference file on every state-0 event, match or not, so a
                // stored upgrade is tried at most once.
                sharedPreferences.edit().clear().commit();
            }
            // State 1 means detached; other state values leave the LED and label unchanged.
            if (deviceEvent.getStateDevice() == 1) {
                connectLed.setImageResource(R.drawable.led_off);
                connectLabel.setText(R.string.disconnect);
            }
        }
    }

    /**
     * Handles each USB reply: first adjusts view visibility by product and software version, then
     * chooses between a password dialog, an automatic write, a password change and a plain read.
     */
    public void onEvent(final ReceiveEvent receiveEvent) {
        Log.d(TAG,"[***EVENTO RICEZIONE DATI***]");
        // A reply ends the transfer started by sendData, so the busy LED goes off first.
        busyLed.setImageResource(R.drawable.led_off);

        //AT406
        if (lemDevice.getProductId() == 0xfb47 && !lemDevice.AT406versionISnew(receiveEvent.getData())) {
            // For product 0xfb47 with data that AT406versionISnew rejects, the model switches its
            // parameters for the older layout and hides level adjust; any other reply shows level
            // adjust.
            lemDevice.switchDeviceParam(receiveEvent.getData(), 0);
            lemDevice.setInvisibleLevelAdjustView();
        } else {
            lemDevice.setVisibleLevelAdjustView();
        }

        // A password is set when either local password byte is non-zero; both zero means no
        // password.
        boolean isPsw = (receiveEvent.getData()[lemDevice.getPswNumberByteLocalHight()] == 0 && receiveEvent.getData()[lemDevice.getPswNumberByteLocalLow()] == 0) ? false : true;

        // These two checks can hide level adjust again after the branch above showed it, when the
        // software version is below 20 or 37 for the given product.
        if(lemDevice.getProductId() == 0xfb4b) {
            if (lemDevice.getSWversion(receiveEvent.getData()) < 20) {
                lemDevice.setInvisibleLevelAdjustView();
            }
        }

        if(lemDevice.getProductId() == 0xfb43) {
            if (lemDevice.getSWversion(receiveEvent.getData()) < 37) {
                lemDevice.setInvisibleLevelAdjustView();
            }
        }

        // The dialog opens only when the product has password support, a password is set, and the
        // reply is not mode 2, which would be the answer to a write.
        if (lemDevice.hasPswSupport() && isPsw && receiveEvent.getMode() != 2) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_password);
            dialog.setTitle(R.string.dialog_password_title);

            EditText password = (EditText) dialog.findViewById(R.id.password);
            password.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            EditText newPassword = (EditText) dialog.findViewById(R.id.newPassword);
            newPassword.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);


            // In mode 3 the dialog asks for the old password and shows the new-password box as
            // well.
            if (receiveEvent.getMode() == 3) {
                LinearLayout newPswLayout = (LinearLayout) dialog.findViewById(R.id.newPasswordLayout);
                newPswLayout.setVisibility(View.VISIBLE);
                TextView pswLabel = (TextView) dialog.findViewById(R.id.passwordLabel);
                pswLabel.setText(R.string.old_password);
            }

            Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
            Button okButton = (Button) dialog.findViewById(R.id.ok);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText pswEdit = (EditText) dialog.findViewById(R.id.password);
                    EditText newPswEdit = (EditText) dialog.findViewById(R.id.newPassword);

                    // Exactly three characters are required; the input type is numeric, so "007"
                    // parses to 7.
                    if (pswEdit.length() == 3) {
                        int pswEditInt = Integer.parseInt(pswEdit.getText().toString());
                        // Rebuilds the 16-bit codes from high and low bytes; the & 0xFF stops sign
                        // extension, so bytes 0x02 and 0x0B give 523.
                        int localPsw = ((receiveEvent.getData()[lemDevice.getPswNumberByteLocalHight()] & 0xFF) << 8) | (receiveEvent.getData()[lemDevice.getPswNumberByteLocalLow()] & 0xFF);
                        int globalPsw = ((receiveEvent.getData()[lemDevice.getPswNumberByteGlobalHight()] & 0xFF) << 8) | (receiveEvent.getData()[lemDevice.getPswNumberByteGlobalLow()] & 0xFF);
                        // When the serial number reads "SN: ERROR", there is no global code: only
                        // the device's own code opens it. The global code counts only when set (not 0).
                        if (lemDevice.readSerialNumber(receiveEvent.getData()).equals("SN: ERROR"))
                            globalPsw = -1;

                        if (pswEditInt != localPsw && (globalPsw == 0 || pswEditInt != globalPsw)) {
                            Toast.makeText(getApplicationContext(), R.string.toast_wrong_psw_msg, Toast.LENGTH_LONG).show();
                        } else {
                            // A correct code in mode 3 writes the new password back into the
                            // received frame and sends it as a write.
                            if (receiveEvent.getMode() == 3) {
                                if (newPswEdit.length() == 3) {
                                    int newPswEditInt = Integer.parseInt(newPswEdit.getText().toString());
                                    // Splits the new code into two bytes: 523 becomes 2 in the
                                    // high byte and 11 in the low byte.
                                    receiveEvent.getData()[lemDevice.getPswNumberByteLocalHight()] = (byte) ((newPswEditInt >> 8) & 255);
                                    receiveEvent.getData()[lemDevice.getPswNumberByteLocalLow()] = (byte) (newPswEditInt & 255);
                                } else {
                                    // Any length other than three for the new password stores 0 in
                                    // both bytes, which the check at the start of this handler
                                    // reads as no password.
                                    receiveEvent.getData()[lemDevice.getPswNumberByteLocalHight()] = 0;
                                    receiveEvent.getData()[lemDevice.getPswNumberByteLocalLow()] = 0;
                                }
                                // The write goes out in mode 2, so its reply skips the password
                                // dialog and the readByte call.
                                receiveEvent.setMode(2);
                                receiveEvent.getData()[0] = 'W';
                                sendData(receiveEvent.getData(), 2);
                            } else {
                                if (receiveEvent.getMode() == 1) {
                                    // Mode 1 came from clickSendButton: once the password is
                                    // accepted, the model's current values are written over the
                                    // received frame and sent.
                                    byte[] data = lemDevice.writeByte(receiveEvent.getData());
                                    sendData(data, 2);
                                } else {
                                    // Any other mode, such as a plain read, just loads the
                                    // received values into the model and views.
                                    lemDevice.readByte(receiveEvent.getData());
                                }
                            }
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_3digit_psw_msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show();
        } else {
            // No dialog needed: mode 1 writes straight away, mode 3 asks for a first password, and
            // other modes load the data.
            if (receiveEvent.getMode() == 1) {
                byte[] data = lemDevice.writeByte(receiveEvent.getData());
                sendData(data, 2);
            } else {
                // With no password set, mode 3 only asks for the new one; the label reads "new
                // password" and the second box stays hidden.
                if (receiveEvent.getMode() == 3) {
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_password);
                    dialog.setTitle(R.string.dialog_password_title);
                    TextView pswLabel = (TextView) dialog.findViewById(R.id.passwordLabel);
                    pswLabel.setText(R.string.new_password);
                    EditText password = (EditText) dialog.findViewById(R.id.password);
                    password.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
                    Button okButton = (Button) dialog.findViewById(R.id.ok);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditText pswEdit = (EditText) dialog.findViewById(R.id.password);
                            if (pswEdit.length() == 3) {
                                int pswEditInt = Integer.parseInt(pswEdit.getText().toString());
                                // Turns the received frame into a write by setting its header to
                                // 'W', then stores the new code in the local password bytes.
                                receiveEvent.getData()[0] = 'W';
                                receiveEvent.getData()[lemDevice.getPswNumberByteLocalHight()] = (byte) ((pswEditInt >> 8) & 255);
                                receiveEvent.getData()[lemDevice.getPswNumberByteLocalLow()] = (byte) (pswEditInt & 255);
                                sendData(receiveEvent.getData(), 2);
                                dialog.dismiss();

                            } else {
                                Toast.makeText(getApplicationContext(), R.string.toast_3digit_psw_msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Replies to writes are skipped, whether marked by mode 2 or by a 'W' header,
                    // so only read data reaches the model.
                    if (receiveEvent.getMode() != 2 && receiveEvent.getData()[0] != 'W') {
                        lemDevice.readByte(receiveEvent.getData());
                    }
                }
            }
        }

    }



    /**
     * Keeps the superclass's general model and this class's typed one in step; the cast throws if
     * a model of another kind is passed.
     */
    @Override
    protected void setLemDevice(LemDevice lemDevice) {
        super.setLemDevice(lemDevice);
        this.lemDevice= (LemDeviceFilter)lemDevice;
    }



    // CODICE PER BLE
    // *********************************************************************************************************
    // Collegati ad un device BLE specifico
    // Usa l'address del device per collegarti.
    private boolean connectWithAddress(String address) {
        // Sets CONNECTING and starts the 5000 ms abort timer before asking the service to connect,
        // so a connection that never reports back still ends in the failure dialog.
        Log.d(TAG, "[***connectWithAddress***]");
        state = State.CONNECTING;
        updateConnectionState();

        connectTimeoutHandler.postDelayed(abortConnection, CONNECT_TIME);

        // The service's return value is passed on; callers show the failure dialog when it is
        // false, although the abort timer stays posted.
        return bleService.connect(address);
    }

    /**
     * Shown while a remembered address is being tried; its runnable starts a scan instead.
     */
    private void showAutoConnectDialog() {
        Log.d(TAG, "[***showAutoConnectDialog***]");
        state = State.CONNECTING;
        updateConnectionState();
        // Mostra un messaggio finchè il servizio non termina il tentativo di connessione
        showAlert.showAutoConnectDialog(new Runnable() {
            public void run() {
                startScan();
            }
        });
    }

    /**
     * Sets DISCONNECTED before showing the dialog; its runnable starts a fresh scan.
     */
    private void showNoConnectDialog() {
        Log.d(TAG, "[***showNoConnectDialog***]");
        state = State.DISCONNECTED;
        updateConnectionState();
        // Mostra un messaggio che avvisa l'utente della connessione fallita e lo invita a riprovare
        showAlert.showFailedToConnectDialog(new Runnable() {
            public void run() {
                startScan();
            }
        });
    }

    /**
     * Clears the model's BLE flag right away, before the UI runnable, so the send and read buttons
     * stop using BLE at once.
     */
    private void showLostConnectionDialog() {
        Log.d(TAG, "[***showLostConnectionDialog***]");
        state = State.DISCONNECTED;
        lemDevice.setBLEconnected(Boolean.FALSE);
        updateConnectionState();

        // Mostra un messaggio che avvisa l'utente di aver perso la connessione e lo invita a riprovare
        showAlert.showLostConnectionDialog(new Runnable() {
            public void run() {
                startScan();
            }
        });
    }

    /**
     * Disconnects first, then sets DISCONNECTING so the disconnected broadcast this causes does
     * not open the failure dialog.
     */
    private void startScan() {
        Log.d(TAG, "[***StartScan()***]");
        // Arresta la eventuale connessione e mostra la "Scan activity"
        bleService.disconnect();
        state = State.DISCONNECTING;
        Intent scanActivityIntent = new Intent(this, MldpBluetoothScanActivity.class);
        startActivityForResult(scanActivityIntent, REQ_CODE_SCAN_ACTIVITY);
    }

    private void updateConnectionState() {
        // The runnable reads state when it runs, not when it was posted; called from the main
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "[***updateConnectionState run()***]");
                // Each branch keeps the model's BLE flag and the connect LED in step with the
                // state; CONNECTING and DISCONNECTING leave both as they were.
                switch (state) {
                    case STARTING:
                    case ENABLING:
                    case SCANNING:
                    case DISCONNECTED:
                        lemDevice.setBLEconnected(Boolean.FALSE);
                        connectLed.setImageResource(R.drawable.led_off);
                        connectLabel.setText(R.string.disconnect);
                        setProgressBarIndeterminateVisibility(false);
                        break;
                    case CONNECTING:
                        setProgressBarIndeterminateVisibility(true);
                        break;
                    case CONNECTED:
                        lemDevice.setBLEconnected(Boolean.TRUE);
                        connectLed.setImageResource(R.drawable.led_connect_ble);
                        connectLabel.setText(R.string.connect);
                        setProgressBarIndeterminateVisibility(false);
                        break;
                    case DISCONNECTING:
                        setProgressBarIndeterminateVisibility(false);
                        break;
                    default:
                        state = State.STARTING;
                        setProgressBarIndeterminateVisibility(false);
                        break;
                }
                // Asks the platform to rebuild the options menu after each state change.
                invalidateOptionsMenu();



                if (bleDeviceName != null) {
                    Log.d(TAG, "[1deviceName = " + bleDeviceName + "]");
                } else {
                    Log.d(TAG, "[deviceName = null]");
                }
                if (bleDeviceAddress != null) {
                    Log.d(TAG, "[2deviceName = " + bleDeviceName + "]");
                }

            }
        });
    }


    // [INC] Creo il filtro
    private static IntentFilter bleServiceIntentFilter() {
        // Lists the actions the receiver is registered for; it is built anew for each registration
        // in onResume.
        Log.d(TAG, "[***bleServiceIntentFilter***]");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("it.evnebex.lemconfig.BLE.ACTION_BLE_REQ_ENABLE_BT");
        intentFilter.addAction("it.evnebex.lemconfig.BLE.ACTION_BLE_CONNECTED");
        intentFilter.addAction("it.evnebex.lemconfig.BLE.ACTION_BLE_DISCONNECTED");
        intentFilter.addAction("it.evnebex.lemconfig.BLE.ACTION_BLE_DATA_RECEIVED");
        return intentFilter;
    }

    // [INC] Registra il receiver del servizio BLE se il dispositivo supporta BLE
    @Override
    protected void onResume() {
        Log.d(TAG, "[***OnResume***]");
        super.onResume();
        if(lemDevice.hasBLESupport()) {
            // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(bleServiceReceiver, bleServiceIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(bleServiceReceiver, bleServiceIntentFilter());
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "[***OnPause***]");
        super.onPause();
        // Pairs with the registration in onResume; both use the same support check, so the
        // receiver is never unregistered without being registered.
        if(lemDevice.hasBLESupport()) {
            unregisterReceiver(bleServiceReceiver);
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "[***OnStop***]");
        super.onStop();
        // Saves the auto-connect choice each time the activity stops, so the next onCreate can
        // reuse it.
        if(lemDevice.hasBleSupport()) {
            prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first drops a stored name and address when auto-connect is now off.
            editor.clear();
            editor.putBoolean(PREFS_AUTO_CONNECT, bleAutoConnect);
            if (bleAutoConnect) {
                editor.putString(PREFS_NAME, bleDeviceName);
                editor.putString(PREFS_ADDRESS, bleDeviceAddress);
            }
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[***OnDestroy***]");
        super.onDestroy();
        // Stops the timer thread, so a pending SmallDelay cannot post to handlerTimer after this
        // point.
        timerBT.cancel();
        if(lemDevice.hasBleSupport()) {
            // A pending connection timeout would otherwise run on the null service.
            connectTimeoutHandler.removeCallbacks(abortConnection);
            // Unbinding does not call onServiceDisconnected, so the reference is cleared by hand
            // after it.
            unbindService(bleServiceConnection);
            bleService = null;
        }
    }

    // Risultato della richiesta di attivazione del BT e della "Scan activity"
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "[***OnActivityResult***]");

        // A refused prompt leaves the state as ENABLING and starts no scan.
        if(requestCode == REQ_CODE_ENABLE_BT) {
            Log.d(TAG,"[REQUEST ENABLE BT]");
            // L'utente sceglie di attivare (Yes) o di non attivare (No)
            if(resultCode == Activity.RESULT_OK) {
                if (bleAutoConnect && bleDeviceAddress != null) {
                    attemptingAutoConnect = true;
                    showAutoConnectDialog();
                    if(!connectWithAddress(bleDeviceAddress)) {
                        showNoConnectDialog();
                    }
                } else {
                    startScan();
                }
            }
            // Returns before super, so the superclass never sees the enable request's result.
            return;
        }
        else if(requestCode == REQ_CODE_SCAN_ACTIVITY) {
            Log.d(TAG,"[SCAN ACTIVITY RESULT]");
            // Closes any auto-connect dialog still showing when the scan returns.
            showAlert.dismiss(); // nascondere il messaggio "connessione attiva..."
            if(resultCode == Activity.RESULT_OK) {
                // La "Scan Activity" ha scelto una periferica BLE con cui connetterti (un address)
                Log.d(TAG,"[SCAN CONNECTION OK]");
                bleDeviceAddress = data.getStringExtra("BLE_SCAN_DEVICE_ADDRESS");
                bleDeviceName = data.getStringExtra("BLE_SCAN_DEVICE_NAME");
                // The scan screen decides whether this device becomes the auto-connect target;
                // onStop saves that choice.
                bleAutoConnect = data.getBooleanExtra("BLE_SCAN_AUTO_CONNECT", false);

                // RESULT_OK without an address means nothing was chosen, so the state goes to
                // disconnected.
                if(bleDeviceAddress == null) {
                    Log.d(TAG,"[ADDRESS NULL-->DISCONNECTED]");
                    state = State.DISCONNECTED;
                    updateConnectionState();
                }
                else {
                    Log.d(TAG,"[CONNECTING WITH ADDRESS...]");
                    state = State.CONNECTING;
                    updateConnectionState();
                    // The return value is ignored here; a failed start is caught by the abort
                    // timer or the disconnected broadcast.
                    connectWithAddress(bleDeviceAddress);
                }
            }
            else {
                Log.d(TAG,"[SCAN CONNECTION KO: DISCONNECTED]");
                state = State.DISCONNECTED;
                updateConnectionState();
            }
        }
        // Every request code except the enable request also reaches the superclass, which covers
        // the file chooser codes 1 to 4 used above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Invia via BLE la configurazione corrente, un byte alla volta
    public void SendBLEdata() throws InterruptedException {

        // Fresh 64-byte frame for writeByte to fill with the model's current values.
        byte[] data = new byte[64];

        busyLed.setImageResource(R.drawable.led_busy);
        busyLed.invalidate();

        // Each step blocks for its sleep: "X", 1000 ms, "W", 600 ms, then bytes 1 to 63 at 100 ms
        // each, about 7.9 seconds in all.
        bleService.writeMLDP("X");
        Thread.sleep(1000);


        bleService.writeMLDP("W");
        Thread.sleep(600);

        // writeByte returns the frame to send; byte 0 is never sent, only bytes 1 to 63.
        data=lemDevice.writeByte(data);
        // One char per byte in ISO-8859-1, the charset writeMLDP encodes with, so each byte goes
        // out unchanged, 0x80 and above included.
        String byteStr = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        // bCount is reused as the index here, so a receive in progress at the same time would
        // share this counter.
        for (bCount=1; bCount< data.length ; bCount++) {
            bleService.writeMLDP(byteStr.substring(bCount,(bCount+1)));
            Thread.sleep(100);
        }
        // Ends the busy period started by clickSendButton.
        Log.d(TAG,"END OF TRANSMISSION");
        busyLed.setImageResource(R.drawable.led_off);
    }

    // *********************************************************************************************************
    // FINE CODICE PER SUPPORTO BLE






}
