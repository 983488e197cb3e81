/*
 * Builds the configuration screen for a DSP-type device and runs its read, write and password
 * exchanges over USB. onCreate loads the device model from the product id in the intent, then
 * builds the tool row, top inputs, slot lists, adjustment panels and bottom inputs, handing each
 * created view to the model. The button handlers send a 64-byte request through sendData, which
 * posts a SendEvent on EventBus and turns on a busy LED and spinner. The reply arrives in
 * onEvent(ReceiveEvent), which clears both and, depending on the mode carried back and any stored
 * password, does one of three things: reads the buffer into the model, writes the model's buffer
 * back with sendToDevice, or sends a new password with sendToDevicePsw. Connection events update
 * the connect indicator and can start a stored firmware upgrade, whose progress and end events
 * drive a separate dialog.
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
import android.text.InputType;
import android.util.DisplayMetrics;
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

import it.evnebex.lemconfig.event.DeviceEvent;
import it.evnebex.lemconfig.event.ReceiveEvent;
import it.evnebex.lemconfig.event.SendEvent;
import it.evnebex.lemconfig.event.UpgradeEndEvent;
import it.evnebex.lemconfig.event.UpgradeProgressEvent;
import it.evnebex.lemconfig.event.UpgradeStartEvent;
import it.evnebex.lemconfig.model.InputDSP;
import it.evnebex.lemconfig.model.LemDevice;
import it.evnebex.lemconfig.model.LemDeviceDSP;
import it.evnebex.lemconfig.model.TerIfSlotListAdapter;
import it.evnebex.lemconfig.utility.LemUtils;
import it.evnebex.lemconfig.view.InputSlotsViewDSP;
import it.evnebex.lemconfig.view.InputViewDSP;
import it.evnebex.lemconfig.view.LTEAdjustViewDSP;
import it.evnebex.lemconfig.view.LevelAdjustViewDSP;
import it.evnebex.lemconfig.view.SlopeAdjustViewDSP;
import it.evnebex.lemconfig.view.ThresAdjustViewDSP;
import it.evnebex.lemconfig.view.VHFubAdjustViewDSP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;


/**
 * Specialises DeviceActivity for LemDeviceDSP devices; connectLabel, connectLed and
 * progressUpgradeDialog used below are inherited from the parent class.
 */
public class DeviceActivityDSP extends DeviceActivity{

    /**
     * Shared by every log call in this class.
     */
    static String TAG = "[DeviceActivityDSP]";

    /**
     * Created only in createToolsView when the device offers supply options, so both stay null
     * otherwise.
     */
    TextView supplyLabel;
    Spinner supplySpinner;

    TextView busyLabel;
    /**
     * Switched to the busy image in sendData and back to off as soon as a ReceiveEvent arrives.
     */
    public ImageView busyLed;

    /**
     * Same object the parent holds, kept with its DSP type so DSP-only methods need no casts;
     * assigned only through setLemDevice.
     */
    protected LemDeviceDSP lemDevice;
    /**
     * Created in onCreate only when a product id is present; sendData shows it, while the receive
     * handler and a null send dismiss it.
     */
    private ProgressDialog progressUsbTrasmission;

    @Override
    protected void setLemDevice(LemDevice device){

        // The parent stores the generic reference first; the cast then throws ClassCastException
        // for any device that is not a LemDeviceDSP.
        super.setLemDevice(device);
        lemDevice=(LemDeviceDSP)device;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){


        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView or Android throws; with the
        // fullscreen flag, this hides both the title and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Log.d(TAG, "ON CREATE START");

        setContentView(R.layout.activity_filter_device);

        // The header's tag, when the inflated layout variant sets one, is only logged to show
        // which variant was picked.
        View myLayout = findViewById(R.id.menuHeader);
        String myLay=null;
        if(myLayout.getTag()!=null){
            myLay=myLayout.getTag().toString();
        }

        Log.d(TAG,"Layout: "+myLay);

        // The density bucket is only logged; no layout decision depends on it.
        DisplayMetrics metrics=getResources().getDisplayMetrics();
        switch (metrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW:              // 120 LDPI
                Log.d(TAG, "LDPI");
                break;
            case DisplayMetrics.DENSITY_HIGH:             //240  HDPI
                Log.d(TAG, "HDPI");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:           // 160  MDPI
                Log.d(TAG, "MDPI");
                break;
            case DisplayMetrics.DENSITY_XHIGH:            // 320 XHDPI
                Log.d(TAG, "XHDPI");
                break;
            case DisplayMetrics.DENSITY_440 :              // 440
                Log.d(TAG, "440DPI");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:           // 480  XXHDPI
                Log.d(TAG, "XXHDPI");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:          // 640   XXXHDPI
                Log.d(TAG, "XXXHDPI");
                break;
            default:
                Log.d(TAG, "RESOURCES UNCLASSIFIED");
                break;
        }
        //retrieve product id from intent
        int idProduct = getIntent().getIntExtra("it.extensys.lemdevice.idproduct", -1);

        // -1 is the default when the extra is missing; in that case no device is loaded and no
        // view is built, so lemDevice and progressUsbTrasmission stay null.
        if (idProduct > -1) {
            //Load the correct json part based on the idProduct

            setLemDevice(LemDeviceDSP.lemDeviceFromJson(this, idProduct));
            // Must exist before any send, since sendData and the receive handler use it without a
            // null check.
            progressUsbTrasmission = new ProgressDialog(this);
            setTitle(lemDevice.getName());

            ((TextView)findViewById(R.id.nameDevice)).setText(lemDevice.getName());



            // Order matters: createTopView creates the input view list that createBottomView
            // appends to, and createMiddleView walks the same top input list for its slot
            // adapters.
            createToolsView();
            createTopView();
            createMiddleView();
            createMiddle2View();
            createBottomView();

            Log.d(TAG, "ON CREATE END");
        }
    }



    /**
     * These lifecycle overrides only log and then delegate to the parent.
     */
    @Override
    protected void onResume(){



        Log.d(TAG, "[***OnResume***]");
        super.onResume();
    }


    @Override
    protected void onPause(){



        Log.d(TAG, "[***OnPause***]");
        super.onPause();
    }


    @Override
    public void onStop(){


        Log.d(TAG, "[***OnStop***]");
        super.onStop();
    }

    @Override
    protected void onDestroy(){



        Log.d(TAG, "[***OnDestroy***]");
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){


        Log.d(TAG, "[***OnActivityResult***]");
        super.onActivityResult(requestCode,resultCode,data);
    }


    private void createToolsView(){
        Log.d(TAG, "CreateToolsView START");


        // Sizes come from integer resources so each screen configuration can supply its own;
        // textWidth is in dp and is converted to pixels further down.
        int textSize= getResources().getInteger(R.integer.text_size);
        int textWidth= getResources().getInteger(R.integer.text_width);
        int margLabSpin= getResources().getInteger(R.integer.margin_label_spinner);
        int margLabDisBus= getResources().getInteger(R.integer.margin_label_discon_busy);
        int margLedDisBus= getResources().getInteger(R.integer.margin_led_discon_busy);


        TextView hwVersionView=(TextView) findViewById(R.id.hwVersion);
        lemDevice.setHWVersionText(hwVersionView);

        TextView swVersionView=(TextView) findViewById(R.id.swVersion);
        lemDevice.setSWVersionText(swVersionView);

        // The password button is made visible here only for devices with password support.
        if(lemDevice.hasPswSupport()){
            Button pswButton=(Button)findViewById(R.id.pswButton);
            pswButton.setVisibility(View.VISIBLE);
        }

        LinearLayout toolsLayout=(LinearLayout)findViewById(R.id.layout_tools);

        // The supply selector is built only when the device lists supply options; its label and
        // spinner are added first, so they sit before the status indicators in the tool row.
        if(lemDevice.thereAreDeviceSupply()){
            ArrayList<String> deviceSupplyName=lemDevice.getDeviceSupplyNameList();


            supplyLabel=new TextView(this);
            supplyLabel.setText(R.string.supply);
            LinearLayout.LayoutParams labelLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLp.gravity= Gravity.CENTER_VERTICAL;
            labelLp.leftMargin=margLabSpin;
            supplyLabel.setLayoutParams(labelLp);
            supplyLabel.setTextSize(textSize);
            toolsLayout.addView(supplyLabel);

            supplySpinner=new Spinner(this);
            supplySpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));


            // The same item layout is used for the closed spinner and for its drop-down list.
            ArrayAdapter myAdapter=new ArrayAdapter(this, R.layout.custom_simple_spinner_dropdown_item,deviceSupplyName);
            myAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
            supplySpinner.setAdapter(myAdapter);


            // Each selection stores the chosen position as the device's current supply index, so
            // positions must follow the order of getDeviceSupplyNameList.
            supplySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    lemDevice.setCurrentDeviceSupplyIndex(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //riporto lo spinner della selezione dell'alimentazione sull'indice corrente del device
            supplySpinner.setSelection(lemDevice.getCurrentDeviceSupplyIndex());

            toolsLayout.addView(supplySpinner);

            // Handed to the model, like the other views built here, so the model can reach the
            // spinner later.
            lemDevice.setDeviceSupplyView(supplySpinner);


        }




        // Converts the dp width to pixels for this screen; for example, 60 dp at density 2.0 (320
        // dpi) gives 120 px. Both status labels get this fixed width, so the two LEDs line up
        // whatever the label text.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textWidth, getResources().getDisplayMetrics());

        Log.d(TAG, "px= "+px);


        // Connect label and LED start in the disconnected state; onEvent(DeviceEvent) switches
        // them.
        connectLabel=new TextView(this);
        connectLabel.setText(R.string.disconnect);
        LinearLayout.LayoutParams labelLp=new LinearLayout.LayoutParams(px,ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLp.gravity=Gravity.CENTER_VERTICAL;
        labelLp.leftMargin=margLabDisBus;
        connectLabel.setLayoutParams(labelLp);
        connectLabel.setTextSize(textSize);
        toolsLayout.addView(connectLabel);

        connectLed=new ImageView(this);
        LinearLayout.LayoutParams ledLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ledLp.gravity=Gravity.CENTER_VERTICAL;
        ledLp.leftMargin=margLedDisBus;
        connectLed.setLayoutParams(ledLp);
        connectLed.setImageResource(R.drawable.led_off);
        toolsLayout.addView(connectLed);

        busyLabel=new TextView(this);
        busyLabel.setText(R.string.busy);
        // Fresh params objects are built for the busy pair, so changing one view's params never
        // affects the connect pair.
        labelLp=new LinearLayout.LayoutParams(px,ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLp.gravity=Gravity.CENTER_VERTICAL;
        labelLp.leftMargin=margLabDisBus;
        busyLabel.setLayoutParams(labelLp);
        busyLabel.setTextSize(textSize);
        toolsLayout.addView(busyLabel);

        busyLed=new ImageView(this);
        ledLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ledLp.gravity=Gravity.CENTER_VERTICAL;
        ledLp.leftMargin=margLedDisBus;
        busyLed.setLayoutParams(ledLp);
        busyLed.setImageResource(R.drawable.led_off);
        toolsLayout.addView(busyLed);

        Log.d(TAG, "CreateToolsView END");

    }

    private void createTopView(){
        Log.d(TAG, "CreateTopView START");

        // Each top input gets its own vertical column holding one centred InputViewDSP.
        LinearLayout topLayout=(LinearLayout)findViewById(R.id.layout_top);
        ArrayList<InputViewDSP> inputTopViewList=new ArrayList<>();
        for(InputDSP input: lemDevice.getInputListTop()) {
            LinearLayout fatherLayout=new LinearLayout(this);
            // Every column has weight 1, so the columns share the parent's spare space evenly.
            LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,1);
            fatherLayout.setOrientation(LinearLayout.VERTICAL);
            fatherLayout.setLayoutParams(linearlp);


            InputViewDSP inputView=new InputViewDSP(this);

            LinearLayout.LayoutParams inputViewlp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            inputViewlp.gravity=Gravity.CENTER_HORIZONTAL;
            inputView.setLayoutParams(inputViewlp);
            inputView.setInput(input);
            inputView.setLemDevice(lemDevice);
            inputTopViewList.add(inputView);
            fatherLayout.addView(inputView);
            topLayout.addView(fatherLayout);
        }
        // Stored in the model; createBottomView later adds the bottom inputs to this same list.
        lemDevice.setInputViewList(inputTopViewList);
        Log.d(TAG, "CreateToolsView END");
    }

    private void createMiddleView(){
        Log.d(TAG, "CreateMiddleView START");

        LinearLayout middleLayout=(LinearLayout)findViewById(R.id.layout_middle);
        ArrayList<InputSlotsViewDSP> inputSlotsViewList =new ArrayList<>();
        for(InputDSP input: lemDevice.getInputListTop()) {

            // One adapter per top input, all over the same UB list but each given its input id;
            // they are appended in top-input order, so entry i matches the i-th top input.
            TerIfSlotListAdapter adapter = new TerIfSlotListAdapter (this, R.layout.dsp_slots_view_element, lemDevice.GetUBlist(),input.getId() );
            lemDevice.adapterSlotListArray.add(adapter);


            LinearLayout fatherLayout=new LinearLayout(this);
            LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,1);
            fatherLayout.setOrientation(LinearLayout.VERTICAL);
            fatherLayout.setLayoutParams(linearlp);


            InputSlotsViewDSP slotsView=new InputSlotsViewDSP(this);

            LinearLayout.LayoutParams slotsViewlp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            slotsViewlp.gravity=Gravity.CENTER_HORIZONTAL;
            slotsView.setInput(input);
            slotsView.setLayoutParams(slotsViewlp);
            slotsView.setDevice(lemDevice);
            slotsView.setmAdapterSlotList(adapter);
            // createView runs last, after input, layout params, device and adapter have been set.
            slotsView.createView();

            inputSlotsViewList.add(slotsView);

            fatherLayout.addView(slotsView);
            middleLayout.addView(fatherLayout);

        }

        lemDevice.setInputSlotsViewList(inputSlotsViewList);
        Log.d(TAG, "CreateMiddleView END");
    }


    private void createMiddle2View(){
        Log.d(TAG, "CreateMiddle2View START");
        LinearLayout middle2Layout=(LinearLayout)findViewById(R.id.layout_middle2);


        // Level, slope and VHF UB panels are built only when the device has a level adjustment at
        // all, and each one also needs its own support flag; the LTE and threshold panels below do
        // not depend on this check.
        if(lemDevice.getLevelAdjust()!=null){
            if(lemDevice.getSupportLevelAdjustView()){

                LevelAdjustViewDSP levAdjView=new LevelAdjustViewDSP(this);

                ViewGroup.LayoutParams levView =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                levAdjView.setLayoutParams(levView);
                levAdjView.setLevelAdjust(lemDevice.getLevelAdjust());
                middle2Layout.addView(levAdjView);
                lemDevice.setLevelAdjustView(levAdjView);
                Log.d(TAG, "LIVELLO");


            }
            if(lemDevice.getSupportSlopeAdjustView()){

                SlopeAdjustViewDSP slopeAdjView=new SlopeAdjustViewDSP(this);

                ViewGroup.LayoutParams slopeView =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                slopeAdjView.setLayoutParams(slopeView);
                slopeAdjView.setSlopeAdjust(lemDevice.getSlopeAdjust());
                middle2Layout.addView(slopeAdjView);
                lemDevice.setSlopeAdjustView(slopeAdjView);
                Log.d(TAG, "SLOPE");
              }

            if(lemDevice.getSupportVHFubAdjustView()){

                VHFubAdjustViewDSP vhfubAdjView=new VHFubAdjustViewDSP(this);

                ViewGroup.LayoutParams vhfubView =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                vhfubAdjView.setLayoutParams(vhfubView);
                vhfubAdjView.setVHFubAdjust(lemDevice.getVHFubAdjust());
                middle2Layout.addView(vhfubAdjView);
                lemDevice.setVHFubAdjustView(vhfubAdjView);
                Log.d(TAG, "VHF UB");
            }



        }

        // Needs both the adjustment data and the support flag; this view also takes the device in
        // its constructor.
        if(lemDevice.getLTEAdjust()!=null && lemDevice.getSupportLTEAdjustView()){
                LTEAdjustViewDSP ladjView=new LTEAdjustViewDSP(this, lemDevice);

                ViewGroup.LayoutParams ladjLayout =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                ladjView.setLayoutParams(ladjLayout);
                ladjView.setLTEAdjust(lemDevice.getLTEAdjust());
                middle2Layout.addView(ladjView);
                lemDevice.setLTEAdjustView(ladjView);
                Log.d(TAG, "LTE");
        }

        if(lemDevice.getThresAdjust()!=null && lemDevice.getSupportThresAdjustView()){
                ThresAdjustViewDSP thresView=new ThresAdjustViewDSP(this);

                ViewGroup.LayoutParams thresAdjLayout =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                thresView.setLayoutParams(thresAdjLayout);
                thresView.setThresAdjust(lemDevice.getThresAdjust());
                middle2Layout.addView(thresView);
                lemDevice.setThresAdjustView(thresView);
                Log.d(TAG, "THRES");
        }


        Log.d(TAG, "CreateMiddle2View END");

    }


    private void createBottomView(){
        Log.d(TAG, "CreateBottomView START");

        LinearLayout bottomLayout=(LinearLayout)findViewById(R.id.layout_bottom);

        // Bottom input views are appended to the list created in createTopView, so the model's
        // list holds the top inputs first, then the bottom ones.
        for(InputDSP input: lemDevice.getInputListBottom()) {
            LinearLayout fatherLayout=new LinearLayout(this);
            LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,1);
            fatherLayout.setOrientation(LinearLayout.VERTICAL);
            fatherLayout.setLayoutParams(linearlp);


            InputViewDSP inputView=new InputViewDSP(this);

            LinearLayout.LayoutParams inputViewlp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            inputViewlp.gravity=Gravity.CENTER_HORIZONTAL;
            inputView.setLayoutParams(inputViewlp);
            inputView.setInput(input);
            lemDevice.getInputViewList().add(inputView);
            fatherLayout.addView(inputView);
            bottomLayout.addView(fatherLayout);
        }



        // One more column of the same weight holds the inflated test-output panel, so it takes one
        // share of the bottom row next to the inputs.
        LinearLayout fatherLayout=new LinearLayout(this);
        LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,1);
        fatherLayout.setOrientation(LinearLayout.VERTICAL);
        fatherLayout.setLayoutParams(linearlp);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing fatherLayout as the root attaches the inflated views to it directly.
        inflater.inflate(R.layout.out_test_view,fatherLayout);


        bottomLayout.addView(fatherLayout);

        // INVISIBLE rather than GONE keeps the panel's space, so the input columns keep their
        // widths when there is no test output.
        if(!lemDevice.hasTestOut()){
            LinearLayout layoutTestOut=(LinearLayout)findViewById(R.id.test_out);
            layoutTestOut.setVisibility(View.INVISIBLE);

        }


        Log.d(TAG, "CreateBottomView END");
    }


    /**
     * Read, send and password buttons all send this same 64-byte request with step number 11; only
     * the mode differs (0 here). The reply's mode then decides in onEvent(ReceiveEvent) what
     * happens to the returned buffer.
     */
    public void clickReadButton(View v){

        Log.d(TAG, "Start read from device");
        // costruisco l'array di byte da scrivere nel device
        byte[] data= new byte[64];
        data[0]=(byte)0x40;
        data[1]=(byte)0x07;
        data[2]=(byte)0x02;
        data[3]=(byte)0x00;
        data[4]=(byte)0x84;
        data[5]=(byte)0x02;

        sendData(data,11,0);
    }




    /**
     * Mode 1 first fetches the device's current buffer; the actual write happens in
     * onEvent(ReceiveEvent) through writeByte and sendToDevice, after any password check.
     */
    public void clickSendButton(View v){


        Log.d(TAG, "Start write to device");
        // costruisco l'array di byte da scrivere nel device
        byte[] data= new byte[64];
        data[0]=(byte)0x40;
        data[1]=(byte)0x07;
        data[2]=(byte)0x02;
        data[3]=(byte)0x00;
        data[4]=(byte)0x84;
        data[5]=(byte)0x02;

        sendData(data,11,1);
    }

    /**
     * The reset runs only after the user confirms; cancel just closes the dialog.
     */
    public void clickResetButton(View v){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(R.string.alert_reset_all);
        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                lemDevice.resetDataAndView();
            }
        });
        AlertDialog dialog=alertDialog.create();
        dialog.show();
    }

    /**
     * Mode 3: the reply opens either a password-change dialog or a dialog to set a first password.
     */
    public void clickPswButton(View v){

        byte[] data= new byte[64];

        data[0]=(byte)0x40;
        data[1]=(byte)0x07;
        data[2]=(byte)0x02;
        data[3]=(byte)0x00;
        data[4]=(byte)0x84;
        data[5]=(byte)0x02;

        sendData(data,11,3);

    }

    /**
     * Shows static information only; no device traffic.
     */
    public void infoShow(View v){

        Dialog infoDialog = new Dialog(this);
        infoDialog.setContentView(R.layout.dialog_info);
        infoDialog.setTitle(R.string.dialog_info_title);
        infoDialog.show();
    }


    // mode=0-> read, mode=1-> write, mode=2-> invio dati/psw, mode=3-> psw

    public void sendData(byte[] data, final int stepNumber, final int mode){


        // A null buffer only closes the spinner; nothing is sent and the busy LED is left as it
        // is.
        if (data == null){

            progressUsbTrasmission.dismiss();

            return;
        }




        // Sends only while the USB service runs and its connected device has this screen's product
        // id; otherwise it just shows a short toast, with no spinner or busy LED.
        if (UsbService.isRunning() && UsbService.idDevice() == lemDevice.getProductId()) {

            SendEvent sendEvent = new SendEvent(data);
            sendEvent.setMode(mode);
            sendEvent.setStepNumber(stepNumber);
            sendEvent.setDSP();


            Log.d(TAG, Arrays.toString(data));

            // The busy LED and spinner are cleared in onEvent(ReceiveEvent) when the reply
            // arrives.
            busyLed.setImageResource(R.drawable.led_busy);

            // Skipping show when the spinner is already visible lets chained sends, such as a
            // write after a read, keep the single dialog.
            if(!progressUsbTrasmission.isShowing()) {
                progressUsbTrasmission.setMessage(getString(R.string.please_wait));
                progressUsbTrasmission.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressUsbTrasmission.setIndeterminate(true);
                progressUsbTrasmission.show();
            }

            // send to Usb
            EventBus.getDefault().post(sendEvent);

        } else {
            Toast mytoast = Toast.makeText(this, R.string.disconnect, Toast.LENGTH_SHORT);
            mytoast.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 0);
            mytoast.show();
        }

    }

    /**
     * Connection changes for other products are ignored.
     */
    public void onEvent(DeviceEvent deviceEvent) {

        if (lemDevice.getProductId() == deviceEvent.getIdProduct())

        {

            Log.d(TAG, "[***EVENTO GENERICO***]");
            if (deviceEvent.getStateDevice() == DeviceEvent.CONNECT){
                connectLed.setImageResource(R.drawable.led_connect);
                connectLabel.setText(R.string.connect);

                // A firmware upgrade stored for this product starts here, as on the other
                // screens; the stored request is cleared either way.
                SharedPreferences sharedPreferences = getSharedPreferences(UPGRADE_FW_SHAREDPREFERENCE, Context.MODE_PRIVATE);
                String filePath = sharedPreferences.getString(UPGRADE_FW_FILE_PATH, null);
                // The upgrade starts only when the stored product id equals this device's id and a
                // file path was stored; the device's check string travels with the start event.
                if (lemDevice.getProductId() == sharedPreferences.getInt(UPGRADE_FW_LEM_DEVICE, -1) && filePath != null) {
                    EventBus.getDefault().post(new UpgradeStartEvent(filePath, lemDevice.getCheckStringUpgrade()));
                    progressUpgradeDialog = new ProgressDialog(this);
                    // Not cancelable, so it stays up until an UpgradeEndEvent dismisses it.
                    progressUpgradeDialog.setCancelable(false);
                    progressUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressUpgradeDialog.setMessage(getString(R.string.upgrade_progress_dialog_message));
                    progressUpgradeDialog.show();
                }
                // clear removes every key in this preference file, and commit writes it
                // synchronously before the handler goes on.
                sharedPreferences.edit().clear().commit();
            }
            if (deviceEvent.getStateDevice() == DeviceEvent.DISCONNECT){
                connectLed.setImageResource(R.drawable.led_off);
                connectLabel.setText(R.string.disconnect);

            }
        }

    }

    /**
     * Nulling the field makes any later progress event a no-op.
     */
    public void onEvent(UpgradeEndEvent upgradeEnd) {
        if (progressUpgradeDialog != null) {
            progressUpgradeDialog.dismiss();
            progressUpgradeDialog = null;
        }
        if (upgradeEnd.getEndType() == UpgradeEndEvent.END_ERROR) {
            Toast.makeText(this, "ERRORE UPGRADe", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(UpgradeProgressEvent upgradeProgress) {
        if (progressUpgradeDialog != null) {
            // The value is applied as given; a ProgressDialog's maximum defaults to 100.
            progressUpgradeDialog.setProgress(upgradeProgress.getProgress());
        }
    }

    /**
     * Frames a full write: a 64-byte header, the first PROTOCOL_BUFFER_SIZE bytes of data, 61 zero
     * bytes, a 64-byte footer and a 64-byte terminator. That makes 253 + PROTOCOL_BUFFER_SIZE
     * bytes, sent as one buffer in mode 2 with step 1.
     */
    private void sendToDevice (byte[] data){

        //creo l'header
        byte[] header= new byte[64];
        header[0]=(byte)0x40 ;
        header[1]=(byte)0x06 ;
        header[2]=(byte)0x84 ;
        header[3]=(byte)0x02 ;

        byte[] footer= new byte[64];
        footer[0]=(byte)0x40;
        footer[1]=(byte)0x0B;

        byte[] terminator= new byte[64];
        terminator[0]=(byte)0x40;
        terminator[1]=(byte)0x11;

        //creo un buffer di 61 byte da inserire tra dati e footer per riempire il byte buffer fino al multiplo di 64

        byte[] buffer= new byte[61];

        //combino header, data, buffer, footer e terminator
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(header);
            // data must hold at least PROTOCOL_BUFFER_SIZE bytes, otherwise this write throws
            // IndexOutOfBoundsException, which the IOException catch does not handle.
            stream.write(data,0,LemDeviceDSP.PROTOCOL_BUFFER_SIZE);
            stream.write(buffer);
            stream.write(footer);
            stream.write(terminator);

            sendData(stream.toByteArray(), 1, 2);
        } catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Exactly two bytes are required and anything else is dropped silently; for example, 300
     * arrives as 0x2C, 0x01 and lands in bytes 4 and 5.
     */
    private void sendToDevicePsw(byte[] data) { //data[0] contiene il lsb, data[1] il msb
        if(data.length!=2){
            return;
        }
        byte[] cmdBuffer = new byte[64];
        cmdBuffer[0] = (byte) 0x40;                                 //header
        cmdBuffer[1] = (byte) 0x09;                                 //codice task per invio nuova psw
        cmdBuffer[2] = (byte) 0x00;                                 //bit busy, inizialmente 0
        cmdBuffer[3] = (byte) 0x02;
        cmdBuffer[4] = data[0];
        cmdBuffer[5] = data[1];
        Log.d(TAG, String.format("WRITE PSW[%d]: %s", 64, LemUtils.convertToHexString(cmdBuffer)));
        // Sent in mode 2, so the reply only clears the busy state and is otherwise ignored by
        // onEvent(ReceiveEvent).
        sendData(cmdBuffer, 0, 2);
    }

    /**
     * Handles every reply for this screen; the mode set when the request was sent selects the
     * branch.
     */
    public void onEvent(final ReceiveEvent event){

        Log.d(TAG, "[***EVENTO RICEZIONE DATI***]");

        //cambio immagine  del led busy da led_busy a led_off
        busyLed.setImageResource(R.drawable.led_off);
        // Busy LED and spinner are cleared before any early return, so neither stays on after a
        // reply.
        progressUsbTrasmission.dismiss();

        // Mode 2 replies, which answer sendToDevice and sendToDevicePsw, need nothing more; a
        // buffer shorter than PROTOCOL_BUFFER_SIZE is dropped before any index is read from it.
        if(event.getMode()==2 || event.getData().length < LemDeviceDSP.PROTOCOL_BUFFER_SIZE){
            return;
        }
        //extract hw and sw version from data buffer
        lemDevice.readHwSwVersion(event.getData());

        int pswSet=0; //variabile di controllo se abilitare il popup di psw o no, 0=no psw,1=yes psw
        // A password counts as set when either local byte is non-zero; the global bytes play no
        // part in this test.
        if(event.getData()[lemDevice.getPswNumberByteLocalHight()]!=0x00 || event.getData()[lemDevice.getPswNumberByteLocalLow()]!=0x00) {


            pswSet=1;
        }

        // With a supported and set password, every read, write or password change waits for this
        // dialog; the else branch acts at once.
        if(lemDevice.hasPswSupport() && pswSet==1) {     //Se c'è il supporto per la psw ed è impostata ne controllo la validità
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_password);
            dialog.setTitle(R.string.dialog_password_title);

            EditText editText1 = (EditText) dialog.findViewById(R.id.password);
            editText1.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            EditText editText2 = (EditText) dialog.findViewById(R.id.newPassword);
            editText2.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            if (event.getMode() == 3) {   //modifica psw: rendo visibili i campi per la nuova psw
                ((LinearLayout) dialog.findViewById(R.id.newPasswordLayout)).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.passwordLabel)).setText(R.string.old_password);
            }

            Button BtnCanc = (Button) dialog.findViewById(R.id.cancel_button);
            Button BtnOk = (Button) dialog.findViewById(R.id.ok);

            BtnCanc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.dismiss();
                }
            });


            BtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText psw = (EditText) dialog.findViewById(R.id.password);
                    EditText newPsw = (EditText) dialog.findViewById(R.id.newPassword);

                    // length counts characters, so exactly three digits are needed, e.g. "007" is
                    // value 7. Any other length only shows a toast and leaves the dialog open.
                    if (psw.length() == 3) {        //Controllo correttezza psw se 3 cifre
                        int pswDataMem = Integer.parseInt(psw.getText().toString());     //Valore numerico della psw inserita
                        int pswMsb = event.getData()[lemDevice.getPswNumberByteLocalHight()] & 0xFF;
                        int pswLsb = event.getData()[lemDevice.getPswNumberByteLocalLow()] & 0xFF;
                        // Example: a high byte of 0x01 and a low byte of 0x2C give 0x012C = 300,
                        // so entering "300" matches.
                        int pswDataBucket = ((((int) pswMsb) << 8) & 0xFFFF) | (pswLsb & 0xFF); //psw letta dal data bucket
                        int pswGlobalMsb = event.getData()[lemDevice.getPswNumberByteGlobalHight()] & 0xFF;
                        int pswGlobalLsb = event.getData()[lemDevice.getPswNumberByteGlobalLow()] & 0xFF;
                        int pswDataGlobal = ((((int) pswGlobalMsb) << 8) & 0xFFFF) | (pswGlobalLsb & 0xFF);

                        String deviceSN;
                        deviceSN = lemDevice.readSerialNumber(event.getData());
                        if (deviceSN.equals("SN: ERROR")) {
                            pswDataGlobal = -1;     // no serial number, no global code: only the device's own code opens it
                        }

                        // The global code counts only when set (not 0).
                        if (pswDataMem == pswDataBucket || (pswDataGlobal != 0 && pswDataMem == pswDataGlobal)) {
                            if (event.getMode() == 3) { //psw corretta,giro la nuova se presente
                                byte[] data = new byte[2];
                                if (newPsw.length() == 3) {
                                    pswDataMem = Integer.parseInt(newPsw.getText().toString());
                                    // Example: a new password of 999 (0x03E7) is sent as 0xE7
                                    // followed by 0x03.
                                    data[0] = (byte) (pswDataMem & 0xFF);     //lsb
                                    data[1] = (byte) ((pswDataMem >> 8) & 0xFF); //msb
                                } else { //se psw nuova non settata, invio psw a 0 (cancellazione psw)
                                    data[0] = 0x00;     //lsb
                                    data[1] = 0x00;
                                }
                                sendToDevicePsw(data);
                            } else {
                                if (event.getMode() == 1) {        //Cliccato send
                                    // writeByte builds the outgoing buffer from the buffer just
                                    // read, and sendToDevice then frames and sends it.
                                    byte[] data = lemDevice.writeByte(event.getData());
                                    sendToDevice(data);
                                } else {                         //Cliccato read, leggo il databucket
                                    // Mode 0 loads the received buffer into the model.
                                    lemDevice.readByte(event.getData());
                                }
                            }

                            // The keyboard is hidden and the dialog closed only after a matching
                            // code; a wrong code leaves both as they are, for a retry.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.dismiss();
                        } else {
                            // Wrong code: the dialog stays open so the user can try again.
                            Toast.makeText(getApplicationContext(), R.string.toast_wrong_psw_msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_3digit_psw_msg, Toast.LENGTH_LONG).show();
                    }
                }
            });

            dialog.show();

        }else{      //  Se non c'è la psw, ne faccio settare una al device
            // No password in force, so a write goes out immediately without a dialog.
            if(event.getMode()==1) {                //Cliccato send
                byte[] data = lemDevice.writeByte(event.getData());
                sendToDevice(data);

            }else{
                // The single field collects the first password; the same three-character rule
                // applies.
                if(event.getMode()==3){     //Cliccato psw button, vado a scrivere nel databucket la nuova access psw
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_password);
                    dialog.setTitle(R.string.dialog_password_title);
                    ((TextView)dialog.findViewById(R.id.passwordLabel)).setText(R.string.new_password);

                    EditText editText = (EditText)dialog.findViewById(R.id.password);   //Textbox per input psw nuova
                    editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                    Button BtnCanc = (Button)dialog.findViewById(R.id.cancel_button);
                    Button BtnOk = (Button)dialog.findViewById(R.id.ok);

                    BtnCanc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.dismiss();
                        }
                    });


                    BtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText psw = (EditText)dialog.findViewById(R.id.password);

                            if(psw.length()==3){        //Controllo correttezza psw se 3 cifre
                                int pswData = Integer.parseInt(psw.getText().toString());     //Valore numerico della nuova psw

                                byte[] data = new byte[2];
                                data[0] = (byte)(pswData & 0xFF);     //lsb
                                // Same two-byte split as in the change path; for example, 123
                                // (0x007B) becomes 0x7B followed by 0x00.
                                data[1] = (byte)((pswData >> 8) & 0xFF); //msb

                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                sendToDevicePsw(data);
                                dialog.dismiss();
                            } else{
                                Toast.makeText(getApplicationContext(),R.string.toast_3digit_psw_msg, Toast.LENGTH_LONG).show();
                            }

                        }});
                    dialog.show();
                }else{
                    // Only a read reaches here, since mode 2 replies already returned; readByte
                    // loads the buffer into the model.
                    if(event.getMode()!=2) { //Cliccato read
                        lemDevice.readByte(event.getData());
                    }
                }
            }
        }

    }

}
