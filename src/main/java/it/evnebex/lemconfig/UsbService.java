/*
 * Relays requests arriving on the EventBus to one USB device and posts the device's replies back
 * on the same bus. Each onEvent handler packs its request into the extras of an
 * ACTION_USB_PERMISSION intent and asks UsbManager for permission on the device captured by
 * onStartCommand. The system answers through mUsbReceiver, which unpacks the extras and starts one
 * AsyncTask: a single interrupt exchange, a bulk read, a chunked DSP exchange, a SatIf protocol
 * call or a firmware upgrade. Each task opens and closes its own connection on a background thread
 * and posts its result event from onPostExecute on the main thread. onStartCommand must run first,
 * because it sets the device that every permission request targets.
 */
package it.evnebex.lemconfig;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import de.greenrobot.event.EventBus;

import it.evnebex.lemconfig.event.LemEvent;
import it.evnebex.lemconfig.event.MyParams;
import it.evnebex.lemconfig.event.MySatIfParams;
import it.evnebex.lemconfig.event.MyUpgradeParams;
import it.evnebex.lemconfig.event.ReceiveEvent;
import it.evnebex.lemconfig.event.ReceiveSatIfEvent;
import it.evnebex.lemconfig.event.SendEvent;
import it.evnebex.lemconfig.event.SendSatIfEvent;
import it.evnebex.lemconfig.event.UpgradeEndEvent;
import it.evnebex.lemconfig.event.UpgradeProgressEvent;
import it.evnebex.lemconfig.event.UpgradeStartEvent;
import it.evnebex.lemconfig.model.LemDeviceIfSatProtocol;
import it.evnebex.lemconfig.utility.LemUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A started service only: work is driven by EventBus events, and results go back as events rather
 * than through a binder.
 */
public class UsbService extends Service
{
    private final static String TAG = "UsbService";
    /**
     * Used both as the action of the permission PendingIntent and as the receiver's filter, so the
     * two must stay identical or grants never reach the receiver.
     */
    private final static String ACTION_USB_PERMISSION = "it.extensys.lem.USB_PERMISSION";

    /**
     * Static so other components can query it through isRunning() without binding; it is set true
     * in onStartCommand and false in onDestroy.
     */
    private static boolean isRunning = false;
    /**
     * Product id of the device passed to the latest start. It is reset to -1 only when
     * onStartCommand finds the service already running; onDestroy leaves it as it is.
     */
    private static int idDevice = -1;

    /**
     * Extra keys that carry each request's details through the permission broadcast, which is the
     * only path from an onEvent handler to the receiver that starts the transfer.
     */
    private static final String DATA_TO_SEND  = "it.extensys.lem.DATA_TO_SEND";
    private static final String FILE_FW_TO_SEND  = "it.extensys.lem.FILE_FW_TO_SEND";
    private static final String EVENT_MODE  = "it.extensys.lem.EVENT_MODE";
    private static final String STRING_CHECK_END_TOKEN  = "it.extensys.lem.STRING_CHECK_END_TOKEN";
    private static final String STRING_CHECK_UPGRADE  = "it.extensys.lem.STRING_CHECK_UPGRADE";
    private static final String VIEW_BUTTON_ID  = "it.extensys.lem.BUTTON_ID";
    private static final String LEM_VIEW_ID  = "it.extensys.lem.LEM_VIEW_ID";
    /**
     * verificationCodeConnection returns this very constant, and doInBackground tests for it by
     * identity.
     */
    private static final String STRING_OK = "OK";
    private static final String STEP_NUMBER = "it.extensys.lem.STEP_NUMBER";
    private static final String IS_DSP_DEVICE = "it.evnebex.lemconfig.IS_DSP_DEVICE";
    private static final String IS_SATIF_DEVICE = "it.evnebex.lemconfig.IS_SATIF_DEVICE";
    private static final String IS_SATIF_PSW_STEP_PASSED = "it.evnebex.lemconfig.IS_SATIF_PSW_STEP_PASSED";
    private static final String SATIF_PROTOCOL_CMD = "it.evnebex.lemconfig.SATIF_PROTOCOL_CMD";
    private static final String SATIF_REQUEST_ID = "it.evnebex.lemconfig.SATIF_REQUEST_ID";

    /**
     * RxTimeoutThread multiplies this by 30, so it waits 300 ms.
     */
    private static final int BULK_RX_TIMEOUT = 10;
    private static final int BULK_RX_RETRY = 10;

    /**
     * Assigned by each onEvent handler before it requests permission, and read by the tasks, so it
     * is set by the time a grant from one of those requests arrives.
     */
    private UsbManager mUsbManager;
    /**
     * Taken from the start intent; every permission request names this device, while the tasks use
     * the device object the system returns in the grant.
     */
    private UsbDevice device;

    /**
     * The task classes are declared inside this anonymous receiver and reach the service's
     * mUsbManager through the enclosing instance.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with any other action are ignored.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A denied request is only logged; no task runs and no result event is posted,
                    // so the subscriber receives no reply for that request.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // The routing order is: the SatIf flag first, then whether a firmware
                            // file path is present, then checkEndToken, and then isDSP.
                            boolean isSatifDevice = intent.getBooleanExtra(IS_SATIF_DEVICE,false);
                            if(!isSatifDevice) {
                                String filePath = intent.getStringExtra(FILE_FW_TO_SEND);
                                // A null path means a plain data exchange; only the upgrade
                                // request puts a path in the intent.
                                if (filePath == null) {
                                    byte[] data = intent.getByteArrayExtra(DATA_TO_SEND);
                                    int eventMode = intent.getIntExtra(EVENT_MODE, 0);
                                    MyParams eventParams = new MyParams(device, data, eventMode);
                                    // Missing extras fall back to false or -1, so a request made
                                    // without them still builds a complete MyParams.
                                    eventParams.checkEndToken = intent.getBooleanExtra(STRING_CHECK_END_TOKEN, false);
                                    eventParams.viewButtonId = intent.getIntExtra(VIEW_BUTTON_ID, -1);
                                    eventParams.lemViewId = intent.getIntExtra(LEM_VIEW_ID, -1);
                                    eventParams.stepNumber = intent.getIntExtra(STEP_NUMBER, -1);
                                    eventParams.isDSP = intent.getBooleanExtra(IS_DSP_DEVICE, false);
                                    // checkEndToken takes precedence over isDSP: a request with
                                    // both set goes to ConnectionBulkTask.
                                    if (eventParams.checkEndToken) {
                                        new ConnectionBulkTask().execute(eventParams);
                                    } else {
                                        if (eventParams.isDSP) {
                                            new ConnectionDSPBulkTask().execute(eventParams);
                                        } else {
                                            new ConnectionTask().execute(eventParams);
                                        }
                                    }
                                } else {
                                    // The four-character check code that the bootloader must send
                                    // before the firmware is accepted.
                                    String checkUpgrade = intent.getStringExtra(STRING_CHECK_UPGRADE);
                                    MyUpgradeParams eventUpgradeParams = new MyUpgradeParams(device, filePath, checkUpgrade);
                                    new UpgradeTask().execute(eventUpgradeParams);
                                }
                            }
                            else{
                                //Satif device

                                byte[] data = intent.getByteArrayExtra(DATA_TO_SEND);
                                // 0xFF is the value used when the request carried no command.
                                byte satifProtocolCmd = intent.getByteExtra(SATIF_PROTOCOL_CMD,(byte)0xFF);
                                int idRequest = intent.getIntExtra(SATIF_REQUEST_ID,-1);
                                // When false, the SatIf task reads passwords instead of running
                                // the command.
                                boolean isPswPresented = intent.getBooleanExtra(IS_SATIF_PSW_STEP_PASSED, false);

                                MySatIfParams eventParams = new MySatIfParams(device, data, satifProtocolCmd, idRequest, isPswPresented);
                                new ConnectionSatIfBulkTask().execute(eventParams);
                            }

                        }
                    } else {
                        Log.d(TAG, "permission denied for device " + device);
                    }
                }
            }
        }

        // Waits 300 ms and then, unless cancel() was called during the wait, closes the
        // connection, cancels and closes the request, and releases the interface.
        class RxTimeoutThread implements Runnable{

            boolean cancel = false;
            UsbDeviceConnection connection;
            UsbRequest mRequest;
            UsbInterface mUsbInterface;

            public RxTimeoutThread(UsbDeviceConnection connection, UsbRequest mRequest, UsbInterface usbInterface){
                this.connection = connection;
                this.mRequest = mRequest;
                this.mUsbInterface = usbInterface;
            }

            public void cancel(){
                cancel = true;
            }

            @Override
            public void run() {
                Log.d(TAG, "WAIT FOR REQUEST");
                try {
                    Thread.sleep(BULK_RX_TIMEOUT * 30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The flag is checked only once, after the sleep, so calling cancel() after that
                // point changes nothing.
                if (!cancel) {
                    Log.d(TAG, "TIMEOUT CANCEL RX REQUEST");
                    connection.close();
                    mRequest.cancel();
                    mRequest.close();
                    connection.releaseInterface(mUsbInterface);
                    connection.close();
                }else{
                    Log.d(TAG, "TIMEOUT CANCELLATO");
                }
            }
        }

        // Sends one packet on the interrupt OUT endpoint and reads the reply from the interrupt IN
        // endpoint through UsbRequest, returning it in a ReceiveEvent tagged with the caller's
        // identifiers.
        class ConnectionTask extends AsyncTask<MyParams, Void, ReceiveEvent> {
            @Override
            protected ReceiveEvent doInBackground(MyParams... params) {
                Log.d(TAG, "Trasmetto");
                MyParams paramTask = params[0];
                UsbDevice device = paramTask.device;
                byte[] data = paramTask.dataToSend;

                // The receiver starts this task only when the checkEndToken field is false.
                return connection(device, data, paramTask.eventMode, paramTask.checkEndToken(),paramTask.viewButtonId,paramTask.lemViewId, paramTask.stepNumber);
            }

            private ReceiveEvent connection(UsbDevice mDevice, byte[] dataToSend, int eventMode, boolean checkEndToken,int viewButtonId,int lemViewId, int stepNumber) {
                UsbDeviceConnection connection = null;
                UsbRequest outRequest;
                int epInMaxPacketSize;
                int epOutMaxPacketSize;
                // Only interface 0 is used.
                UsbInterface usbInterface = mDevice.getInterface(0);
                int numEndpoints = usbInterface.getEndpointCount();

                UsbEndpoint epIn = null;
                UsbEndpoint epOut = null;
                // The interface must have exactly two endpoints, and only interrupt-type endpoints
                // are taken; an endpoint of another type leaves epIn or epOut null.
                if (numEndpoints == 2) {
                    UsbEndpoint ep0 = usbInterface.getEndpoint(0);
                    UsbEndpoint ep1 = usbInterface.getEndpoint(1);
                    if (ep0.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (ep0.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIn = ep0;
                        } else if (ep0.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epOut = ep0;
                        }
                    }
                    if (ep1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (ep1.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIn = ep1;
                        } else if (ep1.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epOut = ep1;
                        }
                    }


                } else {
                    Log.d(TAG, "ENDPOINT NOT FOUND");
                    // The null result goes to onPostExecute, which passes it to EventBus.post as
                    // it is.
                    return null;
                }

                connection = mUsbManager.openDevice(mDevice);
                connection.claimInterface(usbInterface, true);
                int MSG_DATA = 0x3;
                int SERIAL_BAUDRATE = 57;
                // A vendor-type, host-to-device control request (bmRequestType 0x40) with request
                // 3, value 57, index 0, no data stage and timeout 0, sent before every exchange.
                connection.controlTransfer(0x40, MSG_DATA, SERIAL_BAUDRATE, 0, null, 0, 0);

                epOutMaxPacketSize = epOut.getMaxPacketSize();
                // The buffer holds one OUT packet, so dataToSend must fit in it; a longer array
                // makes put throw BufferOverflowException.
                ByteBuffer buffer = ByteBuffer.allocate(epOutMaxPacketSize);

                    outRequest = new UsbRequest();
                    buffer.clear();
                    buffer.put(dataToSend);
                    // Rewind the buffer's read position to zero, so it can be sent
                    buffer.rewind();

                Log.d(TAG, String.format("Tx[%d]: %s",dataToSend.length, Arrays.toString(dataToSend)));
                    outRequest.initialize(connection, epOut);

                    // The queue length is the full packet size rather than dataToSend.length, so a
                    // short message is sent padded with the zeros of the freshly allocated buffer.
                    outRequest.queue(buffer,epOutMaxPacketSize);
                    try {
                        // Only outRequest is queued at this point, so requestWait blocks until the
                        // send completes. An exception is ignored and the read still goes ahead.
                        connection.requestWait();
                    } catch (Exception e) {
                    }

                epInMaxPacketSize = epIn.getMaxPacketSize();

                ByteBuffer inBuffer = ByteBuffer.allocate(epInMaxPacketSize);
                UsbRequest usbRxRequest = new UsbRequest();
                usbRxRequest.initialize(connection, epIn);

                ByteArrayOutputStream output = new ByteArrayOutputStream( );
                boolean stay = true;
                int tryCount = 0;

                while (stay) {
                    try {
                        usbRxRequest.queue(inBuffer, epInMaxPacketSize);
                        // requestWait returns whichever queued request completed, so the
                        // comparison confirms the completion belongs to the read.
                        if (usbRxRequest.equals(connection.requestWait())) {
                            inBuffer.rewind();
                            // get copies into a throwaway array; the payload is taken from the
                            // backing array, so each read yields exactly epInMaxPacketSize bytes,
                            // with no shorter count.
                            inBuffer.get(new byte[epInMaxPacketSize],0,epInMaxPacketSize);
                            byte[] bytesReaded = inBuffer.array();
                            output.write(bytesReaded, output.size(), bytesReaded.length);
                            inBuffer.clear();
                            Log.d(TAG, String.format("Rx[%d]: %s",bytesReaded.length, Arrays.toString(bytesReaded)));
                            Log.d(TAG, "if end token");
                            // Without a token check, one received packet ends the exchange.
                            if(checkEndToken){
                                // Keep reading until the '>' end token arrives
                                Log.d(TAG, "CERCO CARATTERE >");
                                for (int index = 0; index < bytesReaded.length; index++) {
                                    if(bytesReaded[index] == '>'){
                                        stay = false;
                                    }
                                }
                            } else {
                                stay = false;
                            }
                        } else {
                            Log.d(TAG, "Beccato");
                            Thread.sleep(20);
                            // The pre-increment stops the loop on the fourth completion that is
                            // not the read: counts 1 to 3 retry after 20 ms, and count 4 exits.
                            if (++tryCount > 3) {
                                stay = false;
                            }
                        }

                    } catch (Exception e) {
                        // Any exception ends the read and keeps the bytes collected so far.
                        break;
                    }
                }

                // Cleanup failures are ignored so that the connection is still closed below.
                try {
                    usbRxRequest.cancel();
                    usbRxRequest.close();
                    outRequest.cancel();
                    outRequest.close();
                } catch (Exception e) {
                }
                connection.close();

                // The ids travel back with the reply so the subscriber can match it to the view
                // and step that sent the request.
                ReceiveEvent eventReceive = new ReceiveEvent(output.toByteArray());
                eventReceive.setMode(eventMode);
                eventReceive.setViewId(viewButtonId);
                eventReceive.setLemViewId(lemViewId);
                eventReceive.setStepNumber(stepNumber);
                return eventReceive;
            }

            /**
             * Widens a signed byte to the range 0 to 255; for example (byte) 0xF0, which is -16,
             * becomes 240.
             */
            public int unsignedToBytes(byte b) {
                return b & 0xFF;
            }

            @Override
            protected void onPostExecute(ReceiveEvent event) {
                // Runs on the main thread, so subscribers get the reply there.
                EventBus.getDefault().post(event);
            }
        }

        // Runs the bootloader handshake, then sends the firmware in 64-byte packets, each of which
        // must be echoed back unchanged. Ends with END_OK after all packets, or END_ERROR on any
        // failure.
        class UpgradeTask extends AsyncTask<MyUpgradeParams, Integer, UpgradeEndEvent> {

            @Override
            protected UpgradeEndEvent doInBackground(MyUpgradeParams... params) {
                Log.d(TAG,"Trasmetto");
                MyUpgradeParams paramTask = params[0];

                // The handshake runs on its own connection before any firmware is read, and only
                // the STRING_OK constant allows sending.
                String resBtLoader = verificationCodeConnection(paramTask);

                // Identity comparison holds because verificationCodeConnection returns the
                // STRING_OK constant itself and otherwise returns null.
                if( resBtLoader != null && resBtLoader == STRING_OK ){

                    //Invia file
                    String fileSource = paramTask.filePath;
                    // An unreadable file or one that is too short gives an empty array, which
                    // fails the length check below.
                    byte[] filePacket = fileToBytes(fileSource);

                    // 33792 bytes is exactly 528 packets of 64 bytes, matching packetCount.
                    if(filePacket.length == 33792){



                        int i=0;
                        int progressStep = 0;
                        // rxBytePacketInt starts at 1 and reaches 5 after four echoed packets, so
                        // progressStep rises by one every four packets and reaches 132 after the
                        // 528th.
                        int rxBytePacketInt = 1;
                        int packetCount = 528;
                        byte[] inputPacket = new byte[64];
                        while(i < packetCount){
                            for(int k=0;k<inputPacket.length;k++){
                                // Packet i is the 64 bytes at offset i * 64; for example, i = 2
                                // takes bytes 128 to 191.
                                inputPacket[k] = filePacket[(i * 64 )+ k];
                            }

                            // Each packet opens, uses and closes a new connection inside
                            // upgradeConnection.
                            byte[] echo = upgradeConnection(paramTask, inputPacket);
                            // Arrays.equals also compares lengths, and the echo is a whole IN
                            // packet, so it matches only when that packet is 64 bytes long. A null
                            // echo or any differing byte stops the upgrade before the remaining
                            // packets are sent.
                            if(!Arrays.equals(echo, inputPacket)){
                                return new UpgradeEndEvent(UpgradeEndEvent.END_ERROR);
                            } else {
                                rxBytePacketInt++;
                                if(rxBytePacketInt == 5){
                                    progressStep++;
                                    publishProgress(progressStep);
                                    rxBytePacketInt = 1;
                                } else {
                                    if(i == 527){
                                        publishProgress(100);
                                    }
                                }
                            }
                            i++;
                        }

                        return new UpgradeEndEvent(UpgradeEndEvent.END_OK);
                    } else {
                        return new UpgradeEndEvent(UpgradeEndEvent.END_ERROR);
                    }
                }
                // Reached when the handshake did not return STRING_OK.
                return new UpgradeEndEvent(UpgradeEndEvent.END_ERROR);
            }

            @Override
            protected void onProgressUpdate(Integer... params) {
                // Runs on the main thread for each publishProgress call.
                EventBus.getDefault().post(new UpgradeProgressEvent(params[0]));
            }

            /**
             * Waits for a code packet from the bootloader, checks its first 4 bytes against
             * checkUpgrade, sends those bytes back in a 64-byte packet and expects a reply
             * beginning with "OK". It returns STRING_OK on success and null otherwise.
             */
            private String verificationCodeConnection(MyUpgradeParams params){

                UsbDeviceConnection connection = null;
                UsbRequest outRequest;
                UsbDevice mDeviceBootloader = params.device;
                int epInBootMaxPacketSize;
                int epOutBootMaxPacketSize;

                UsbInterface usbInterface = mDeviceBootloader.getInterface(0);
                int numEndpoints = usbInterface.getEndpointCount();

                UsbEndpoint ep0;
                UsbEndpoint ep1Boot;
                UsbEndpoint epIn0Boot = null;
                UsbEndpoint epOut0Boot = null;
                if (numEndpoints == 2) {
                    ep0 = usbInterface.getEndpoint(0);
                    ep1Boot = usbInterface.getEndpoint(1);

                    if (ep0.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (ep0.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIn0Boot = ep0;
                        } else if (ep0.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epOut0Boot = ep0;
                        }
                    }
                    if (ep1Boot.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (ep1Boot.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIn0Boot = ep1Boot;
                        } else if (ep1Boot.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epOut0Boot = ep1Boot;
                        }
                    }


                } else {
                    // A device without exactly two endpoints fails the handshake.
                    return null;
                }



                // Create a connection to the bootloader
                connection = mUsbManager.openDevice(mDeviceBootloader);
                connection.claimInterface(usbInterface, true);

                // Inizio Comando verifica stringa Codice ---------------------------------------------------------------

                epInBootMaxPacketSize = epIn0Boot.getMaxPacketSize();
                ByteBuffer inBuffer = ByteBuffer.allocate(epInBootMaxPacketSize);
                UsbRequest usbRxRequest = new UsbRequest();

                //Riceve codice per verifica
                usbRxRequest.initialize(connection, epIn0Boot);
                boolean stayCodeReply = true;
                byte[] bytesReadCodeReply = null;
                int codeReplyTries = 0;
                // No request is queued for sending here, so this waits for the device to send its
                // code first. The loop gives up with null on the eleventh wrong completion, after
                // about 1.1 s of 100 ms sleeps.
                while (stayCodeReply) {
                    try {
                        usbRxRequest.queue(inBuffer, epInBootMaxPacketSize);
                        if(usbRxRequest.equals(connection.requestWait())){
                            inBuffer.rewind();
                            bytesReadCodeReply = new byte[epInBootMaxPacketSize];
                            inBuffer.get(bytesReadCodeReply, 0, epInBootMaxPacketSize);
                            // array() returns the whole backing array, so the reply is always
                            // epInBootMaxPacketSize bytes long.
                            bytesReadCodeReply = inBuffer.array();
                            inBuffer.clear();
                            stayCodeReply = false;
                        } else {
                            Log.d("zIO LAZZERONE", "aspeto 100 milisecondi");
                            Thread.sleep(100);
                            if (++codeReplyTries > 10) {
                                return null;
                            }
                        }
                    } catch (Exception e) {
                        // An exception ends the wait with whatever bytesReadCodeReply holds at
                        // that point.
                        stayCodeReply = false;
                        Log.e("zIO LAZZERONE", "" + e.getMessage());
                    }
                }

                try {
                    usbRxRequest.cancel();
                    usbRxRequest.close();
                }catch (Exception e){
                    Log.e("zIO LAZZERONE", "" + e.getMessage());
                }


                // Verifica codice
                // Controllo codice prima inviato
                byte[] codePacket = new byte[64];
                // checkUpgrade must have at least 4 characters, and each character is cast to a
                // byte, keeping only its low 8 bits.
                String checkCode = params.checkUpgrade;
                int diffCodeTest = 0;
                for (int i = 0; i < 4; i++) {
                    codePacket[i] = (byte) checkCode.charAt(i);
                }
                // Counts mismatches over the first 4 bytes; a single difference closes the
                // connection and fails the handshake.
                for (int i = 0; i < 4; i++) {
                    if (codePacket[i] == bytesReadCodeReply[i]) {
                        diffCodeTest+=0;
                    } else {
                        diffCodeTest++;
                    }
                }

                if( diffCodeTest > 0 ){
                    connection.close();
                    return null; // Torna NULL
                }
                // Fine verifica codice

                // Invio Codice per verifica
                epOutBootMaxPacketSize = epOut0Boot.getMaxPacketSize();
                // codePacket is 64 bytes, so the OUT packet size must be at least 64 for put to
                // succeed.
                ByteBuffer outBuffer = ByteBuffer.allocate(epOutBootMaxPacketSize);
                outRequest = new UsbRequest();
                outBuffer.clear();
                // The packet sent is the 4 code bytes followed by 60 zero bytes.
                outBuffer.put(codePacket);
                outBuffer.rewind();
                outRequest.initialize(connection, epOut0Boot);
                outRequest.queue(outBuffer, epOutBootMaxPacketSize);
                try {
                    connection.requestWait();
                }catch (Exception e){
                    Log.d("zIO LAZZERONE",e.getMessage());}

                // RICEVO OK

                epInBootMaxPacketSize = epIn0Boot.getMaxPacketSize();
                inBuffer = ByteBuffer.allocate(epInBootMaxPacketSize);
                usbRxRequest = new UsbRequest();
                usbRxRequest.initialize(connection, epIn0Boot);

                byte[] bytesReadOk = null;
                boolean stayOk = true;
                int okTries = 0;
                // This wait is shorter than the first one: it gives up with null on the fourth
                // wrong completion, with 20 ms sleeps between tries.
                while (stayOk) {
                    try {
                        usbRxRequest.queue(inBuffer, epInBootMaxPacketSize);
                        if(usbRxRequest.equals(connection.requestWait())){
                            inBuffer.rewind();
                            byte[] bytesReaded = new byte[epInBootMaxPacketSize];
                            inBuffer.get(bytesReaded, 0, epInBootMaxPacketSize);
                            bytesReadOk = inBuffer.array();
                            inBuffer.clear();
                            stayOk = false;
                        } else {
                            Log.d("zIO LAZZERONE", "aspeto 100 milisecondi");
                            Thread.sleep(20);
                            if (++okTries > 3) {
                                return null;
                            }
                        }

                    } catch (Exception e) {
                        stayOk = false;
                        Log.e("zIO LAZZERONE", "" + e.getMessage());
                    }
                }

                // The connection is closed here, before the reply is checked, so every path after
                // this point leaves no open connection.
                try {
                    usbRxRequest.cancel();
                    usbRxRequest.close();
                    outRequest.close();
                    connection.close();
                }catch (Exception e){
                    Log.e("zIO LAZZERONE", "" + e.getMessage());
                }

                // Fine verifica codice stringa OK

                //Controllo che bytesReadOk sia "OK"
                StringBuilder confermaCodice = new StringBuilder();
                // Only the first two reply bytes are compared, each read as a char, and they must
                // be 'O' then 'K'.
                for (int k = 0; k < 2; k++) {
                        confermaCodice.append((char)bytesReadOk[k]);
                }
                if(confermaCodice.toString().equals(STRING_OK)){
                    return STRING_OK;
                }
                // Fine Comando verifica stringa Codice ---------------------------------------------------------------
                return null;
            }

            /**
             * Sends one firmware packet and returns the first IN packet received as its echo, or
             * null if none arrives within four tries.
             */
            private byte[] upgradeConnection(MyUpgradeParams params, byte[] dataToSend) {
                UsbDeviceConnection connection = null;
                UsbRequest outRequest;
                UsbDevice mDeviceBootloader = params.device;
                int epInBootMaxPacketSize;
                int epOutBootMaxPacketSize;

                UsbInterface usbInterface = mDeviceBootloader.getInterface(0);
                int numEndpoints = usbInterface.getEndpointCount();

                UsbEndpoint ep0;
                UsbEndpoint ep1Boot;
                UsbEndpoint epIn0Boot = null;
                UsbEndpoint epOut0Boot = null;
                if (numEndpoints == 2) {
                    ep0 = usbInterface.getEndpoint(0);
                    ep1Boot = usbInterface.getEndpoint(1);

                    if (ep0.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (ep0.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIn0Boot = ep0;
                        } else if (ep0.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epOut0Boot = ep0;
                        }
                    }
                    if (ep1Boot.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (ep1Boot.getDirection() == UsbConstants.USB_DIR_IN) {
                            epIn0Boot = ep1Boot;
                        } else if (ep1Boot.getDirection() == UsbConstants.USB_DIR_OUT) {
                            epOut0Boot = ep1Boot;
                        }
                    }


                } else {
                    // A null echo makes doInBackground end the upgrade with END_ERROR.
                    return null;
                }



                connection = mUsbManager.openDevice(mDeviceBootloader);
                connection.claimInterface(usbInterface, true);

                epOutBootMaxPacketSize = epOut0Boot.getMaxPacketSize();
                ByteBuffer outBuffer = ByteBuffer.allocate(epOutBootMaxPacketSize);
                outRequest = new UsbRequest();
                outBuffer.clear();
                outBuffer.put(dataToSend);
                // Rewind the buffer's read position to zero, so it can be sent
                outBuffer.rewind();
                outRequest.initialize(connection, epOut0Boot);
                // Queues the full OUT packet size, so a packet shorter than that is sent padded
                // with zeros.
                outRequest.queue(outBuffer, epOutBootMaxPacketSize);
                try {
                    connection.requestWait();
                }catch (Exception e){
                    Log.d("zIO LAZZERONE",e.getMessage());}

                epInBootMaxPacketSize = epIn0Boot.getMaxPacketSize();
                ByteBuffer inBuffer = ByteBuffer.allocate(epInBootMaxPacketSize);

                UsbRequest usbRxRequest = new UsbRequest();

                //Riceve file
                usbRxRequest.initialize(connection, epIn0Boot);
                boolean stayCodeReply = true;
                byte[] bytesReadCodeReply = null;
                int codeReplyTries = 0;
                while (stayCodeReply) {
                    try {
                        usbRxRequest.queue(inBuffer,epInBootMaxPacketSize);
                        if (usbRxRequest.equals(connection.requestWait())) {
                            inBuffer.rewind();
                            byte[] bytesReaded = new byte[epInBootMaxPacketSize];
                            inBuffer.get(bytesReaded, 0, epInBootMaxPacketSize);
                            bytesReadCodeReply = inBuffer.array();
                            inBuffer.clear();
                            stayCodeReply = false;
                        } else {
                            Log.d("zIO LAZZERONE", "aspeto 20 milisecondi");
                            Thread.sleep(20);
                            // After the fourth wrong completion the loop ends with
                            // bytesReadCodeReply still null, which the caller treats as a failed
                            // echo.
                            if (++codeReplyTries > 3) {
                                stayCodeReply = false;
                            }
                        }

                    } catch (Exception e) {
                        stayCodeReply = false;
                        Log.e("zIO LAZZERONE", "" + e.getMessage());
                    }
                }

                try {
                    usbRxRequest.cancel();
                    usbRxRequest.close();
                    outRequest.close();
                    connection.close();
                }catch (Exception e){
                    Log.e("zIO LAZZERONE", "" + e.getMessage());
                }

                // The array is the whole IN buffer, whose length is the endpoint's max packet
                // size.
                return bytesReadCodeReply;
            }

            @Override
            protected void onPostExecute(UpgradeEndEvent eventEnd) {
                EventBus.getDefault().post(eventEnd);
            }

            /**
             * Parses each pair of hex characters into one byte; for example, "0AFF" gives {0x0A,
             * (byte) 0xFF}. An odd last character is dropped, and a non-hex pair makes parseInt
             * throw NumberFormatException.
             */
            private byte[] hexToBytes(String hex) {
                byte[] b = new byte[hex.length() / 2];
                String output = null;
                int j = 0;

                for (int i = 0; i < hex.length() / 2; i++) {
                    int i1 = i * 2;
                    output = hex.substring(i1, i1 + 2);
                    b[j++] = (byte) (Integer.parseInt(output, 16) & 0xFF);

                }
                return b;
            }

            // File Convert
            private byte[] fileToBytes(String filePath) {


                // Holds every line of the file as text.
                ArrayList<String> fileItem = new ArrayList<>();
                BufferedReader bufferedReader = null;

                try {
                    // Read errors are printed and leave whatever lines were read before the error.
                    bufferedReader = new BufferedReader(new FileReader(filePath));
                    String lineStr;
                    while ((lineStr = bufferedReader.readLine()) != null) {
                        fileItem.add(lineStr);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The first 2 lines and the last 1987 lines are skipped; a missing or unreadable
                // file, or one of fewer than 1989 lines, gives no bytes, which the caller rejects.
                // A file of 4101 lines leaves 2112 lines, which at 16 bytes each gives the 33792
                // bytes the upgrade requires.
                if (fileItem.size() < 1989) return new byte[0];
                int firstLine = 2;
                int endLine = fileItem.size() - 1987;
                int cursor=0;
                List<String> dataLines = fileItem.subList(firstLine, endLine);

                // Sized on the assumption that each data line yields 16 bytes.
                byte[] fileBytes = new byte[(dataLines.size()) * 16];

                for (int i = 0; i < dataLines.size(); i++) {

                    // The hex payload runs from character 9 to 3 characters before the end of the
                    // line; for example, a 44-character line gives characters 9 to 40, which is 32
                    // hex digits or 16 bytes. A line shorter than 12 characters makes substring
                    // throw.
                    int startIndex = 9;
                    int hexEnd = (dataLines.get(i).length() - 3);
                    String subString = dataLines.get(i).substring(startIndex, hexEnd);
                    byte[] lineBytes = hexToBytes(subString);

                    for (int k = 0; k < lineBytes.length; k++) {
                        // Each line must yield exactly 16 bytes: more overruns fileBytes, while
                        // fewer shifts the following lines forward and leaves zeros at the end.
                        fileBytes[cursor] = lineBytes[k];
                        cursor++;
                    }

                }

                return fileBytes;
            }

        }

        // Sends one packet through UsbRequest, then reads with bulkTransfer until a read fails or
        // times out. The receiver uses this task for requests that set checkEndToken.
        class ConnectionBulkTask extends AsyncTask<MyParams, Void, ReceiveEvent> {
            @Override
            protected ReceiveEvent doInBackground(MyParams... params) {
                MyParams paramTask = params[0];
                UsbDevice device = paramTask.device;
                byte[] data = paramTask.dataToSend;
                Log.d(TAG, "SONO BULK TRANSFER");
                return connection(device, data,paramTask.eventMode, paramTask.checkEndToken(),paramTask.viewButtonId,paramTask.lemViewId,paramTask.stepNumber);
            }

            private ReceiveEvent connection(UsbDevice mDevice, byte[] dataToSend, int eventMode, boolean checkEndToken,int viewButtonId,int lemViewId, int stepNumber){

                UsbDeviceConnection connection = null;
                UsbRequest outRequest;
                int epInMaxPacketSize;
                int epOutMaxPacketSize;
                UsbInterface usbInterface = mDevice.getInterface(0);
                int numEndpoints = usbInterface.getEndpointCount();

                UsbEndpoint epIn = null;
                UsbEndpoint epOut = null;
                if(numEndpoints == 2)
                {
                    UsbEndpoint ep0 = usbInterface.getEndpoint(0);
                    UsbEndpoint ep1 = usbInterface.getEndpoint(1);
                    if(ep0.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
                    {
                        if(ep0.getDirection() == UsbConstants.USB_DIR_IN )
                        {
                            epIn = ep0;
                        }
                        else if(ep0.getDirection() == UsbConstants.USB_DIR_OUT )
                        {
                            epOut = ep0;
                        }
                    }
                    if(ep1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
                    {
                        if(ep1.getDirection() == UsbConstants.USB_DIR_IN )
                        {
                            epIn = ep1;
                        }
                        else if(ep1.getDirection() == UsbConstants.USB_DIR_OUT )
                        {
                            epOut = ep1;
                        }
                    }


                }else{
                    Log.d(TAG,"ENDPOINTS NOT FOUND");
                    return null;
                }

                connection = mUsbManager.openDevice(mDevice);
                // The interface is claimed with force set, which detaches a kernel driver that may
                // be bound to it.
                connection.claimInterface(usbInterface, true);
                epOutMaxPacketSize = epOut.getMaxPacketSize();
                ByteBuffer buffer = ByteBuffer.allocate(epOutMaxPacketSize);
                outRequest = new UsbRequest();
                buffer.clear();
                buffer.put(dataToSend);
                buffer.rewind();

                for (int i = 0; i < dataToSend.length; i++) {
                    Log.d("zIO LAZZERONE", "T" + i + " int: " + (dataToSend[i] & 0xff));
                }
                outRequest.initialize(connection, epOut);
                // As in ConnectionTask, the whole OUT packet is queued, so a short message is
                // zero-padded.
                outRequest.queue(buffer,epOutMaxPacketSize);
                try {
                    connection.requestWait();
                } catch (Exception e) {
                }

                epInMaxPacketSize = epIn.getMaxPacketSize();
                ByteArrayOutputStream outputTotalInBuffer = new ByteArrayOutputStream(  );
                // Read until a bulk transfer times out
                boolean stay = true;
                while(stay) {
                    try {
                        byte[] bytesReaded = new byte[epInMaxPacketSize];
                        // Each read waits at most 300 ms; a negative status, such as a timeout,
                        // ends the loop.
                        int status = connection.bulkTransfer(epIn, bytesReaded, epInMaxPacketSize, 300);
                        Log.d("ASDRUBALE", "Status " + status);
                        if (status >= 0) {
                            // The full packet array is appended even when status reports fewer
                            // bytes, and a status of 0 still counts as a read, so the result grows
                            // by epInMaxPacketSize on every successful read.
                            outputTotalInBuffer.write(bytesReaded);
                            for (int i = 0; i < epInMaxPacketSize; i++) {
                                Log.d("ASDRUBALE", "R" + i + " int: " + bytesReaded[i]);
                            }
                        } else {
                            stay = false;
                        }
                    } catch (Exception e) {
                        Log.d("ASDRUBALE", e.toString());
                        break;
                    }
                }
                // Only the send request exists to close, since the reads use bulkTransfer.
                outRequest.close();
                connection.close();

                ReceiveEvent eventReceive = new ReceiveEvent(outputTotalInBuffer.toByteArray());
                eventReceive.setMode(eventMode);
                eventReceive.setViewId(viewButtonId);
                eventReceive.setLemViewId(lemViewId);
                eventReceive.setStepNumber(stepNumber);
                return eventReceive;
            }



            @Override
            protected void onPostExecute(ReceiveEvent event) {
                EventBus.getDefault().post(event);
            }
        }

        // Sends the message in chunks, and after each chunk collects a set number of reply packets
        // before sending the next one. The replies are gathered into a single ReceiveEvent.
        class ConnectionDSPBulkTask extends AsyncTask<MyParams, Void, ReceiveEvent> {
            @Override
            protected ReceiveEvent doInBackground(MyParams... params) {
                MyParams paramTask = params[0];
                UsbDevice device = paramTask.device;
                byte[] data = paramTask.dataToSend;
                Log.d(TAG, "SONO DSP BULK TRANSFER");



                return connection(device, data,paramTask.eventMode, paramTask.isDSP,paramTask.viewButtonId,paramTask.lemViewId,paramTask.stepNumber);
            }

            private ReceiveEvent connection(UsbDevice mDevice, byte[] dataToSend, int eventMode, boolean isDSP, int viewButtonId,int lemViewId, int stepNumber){


                UsbDeviceConnection connection = null;
                UsbRequest outRequest;
                int epInMaxPacketSize;
                int epOutMaxPacketSize;
                UsbInterface usbInterface = mDevice.getInterface(0);
                int numEndpoints = usbInterface.getEndpointCount();

                UsbEndpoint epIn = null;
                UsbEndpoint epOut = null;


                // Logs the interface count, although only interface 0 is used below.
                Log.d(TAG, "INTERFACE: "+mDevice.getInterfaceCount());

                if(numEndpoints == 2)
                {
                    UsbEndpoint ep0 = usbInterface.getEndpoint(0);
                    UsbEndpoint ep1 = usbInterface.getEndpoint(1);
                    if(ep0.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
                    {
                        if(ep0.getDirection() == UsbConstants.USB_DIR_IN )
                        {
                            epIn = ep0;
                        }
                        else if(ep0.getDirection() == UsbConstants.USB_DIR_OUT )
                        {
                            epOut = ep0;
                        }
                    }
                    if(ep1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
                    {
                        if(ep1.getDirection() == UsbConstants.USB_DIR_IN )
                        {
                            epIn = ep1;
                        }
                        else if(ep1.getDirection() == UsbConstants.USB_DIR_OUT )
                        {
                            epOut = ep1;
                        }
                    }


                }else{
                    Log.d(TAG,"ENDPOINTS NOT FOUND");
                    return null;
                }

                connection = mUsbManager.openDevice(mDevice);
                connection.claimInterface(usbInterface, true);
                epOutMaxPacketSize = epOut.getMaxPacketSize();
                int numberBytes = dataToSend.length;


                epInMaxPacketSize = epIn.getMaxPacketSize();
                // LOOP PER INVIARE TUTTO IL MESSAGGIO (ANCHE SE PIU GRANDE DEL MASSIMO PACCHETTO SEND)
                int index = 0;
                ByteArrayOutputStream outputTotalInBuffer = new ByteArrayOutputStream(  );
                // Each pass sends the chunk that starts at index and waits for its replies before
                // the next chunk goes out.
                while(numberBytes > 0) {
                        int curSize;
                        if (numberBytes > epOutMaxPacketSize)
                            curSize = epInMaxPacketSize;
                        else
                            curSize = numberBytes;

                    ByteArrayOutputStream outputTmp = new ByteArrayOutputStream(  );
                    outputTmp.write(dataToSend, index,curSize);
                    index = (index + curSize);

                    numberBytes -= curSize;
                    // The last chunk raises stepNumber by one. For example, with stepNumber 2 and
                    // two chunks, the first chunk waits for 2 reply packets, the second waits for
                    // 3, and the event reports 3.
                    if(numberBytes == 0) stepNumber++;

                    outRequest = new UsbRequest();
                    // A new buffer for each chunk, so a final chunk shorter than the packet is
                    // padded with zeros.
                    ByteBuffer outBuffer = ByteBuffer.allocate(epOutMaxPacketSize);
                    outBuffer.clear();

                    outBuffer.put(outputTmp.toByteArray());
                    outBuffer.rewind();

                    Log.d(TAG, String.format("Tx[%d]: %s",outBuffer.array().length, LemUtils.convertToHexString(outBuffer.array())));

                    outRequest.initialize(connection, epOut);
                    outRequest.queue(outBuffer,epOutMaxPacketSize);

                    try {
                        // The outcome is only logged; the replies are read whether or not the send
                        // completed.
                        if(outRequest.equals(connection.requestWait())){
                            Log.d(TAG,"OK TRASMISSION");
                        }else{
                            Log.d(TAG,"FAIL TRASMISSION");
                        }
                    }catch (Exception e){
                        Log.d(TAG,e.toString());
                    }

                    outRequest.close();

                    boolean stayIn = true;

                    // Read packets until stepNumber replies have been received
                    int counterTotal = 0;

                    while(stayIn ){
                        try{

                            // A new request is made for each read. A completion that belongs to
                            // another request is skipped and the read is queued again, with no
                            // retry limit.
                            ByteBuffer inBuffer = ByteBuffer.allocate(epInMaxPacketSize);
                            UsbRequest inRequest = new UsbRequest();
                            inRequest.initialize(connection,epIn);
                            inRequest.queue(inBuffer,epInMaxPacketSize);

                            if(inRequest.equals(connection.requestWait())){

                                inBuffer.rewind();
                                byte[] bytesReaded = new byte[epInMaxPacketSize];
                                inBuffer.get(bytesReaded,0,epInMaxPacketSize);
                                // The whole packet is appended, so every reply adds
                                // epInMaxPacketSize bytes.
                                outputTotalInBuffer.write(inBuffer.array());

                                Log.d(TAG,String.format("Rx[%d]: %s",inBuffer.array().length, LemUtils.convertToHexString(inBuffer.array())));

                                inBuffer.clear();
                                inRequest.close();
                                counterTotal++;
                                // counterTotal starts again at 0 for each chunk, so the limit
                                // applies per chunk, not to the whole message.
                                if(counterTotal == stepNumber) stayIn = false;
                            }
                        }catch (Exception e){
                            Log.d(TAG,e.toString());
                            // The break leaves only the reply loop; the outer loop goes on to the
                            // next chunk.
                            break;
                        }
                    }

                }
                connection.close();
                Log.d(TAG, "INVIO DATI AD ACTIVITY");

                ReceiveEvent eventReceive;

                // NO_READ discards the replies and reports a null payload.
                if(eventMode == LemEvent.NO_READ){
                    eventReceive = new ReceiveEvent(null);
                } else {
                    eventReceive = new ReceiveEvent(outputTotalInBuffer.toByteArray());
                }

                eventReceive.setMode(eventMode);
                eventReceive.setViewId(viewButtonId);
                eventReceive.setLemViewId(lemViewId);
                // Reports the stepNumber after the increment made for the last chunk.
                eventReceive.setStepNumber(stepNumber);
                return eventReceive;
            }

            @Override
            protected void onPostExecute(ReceiveEvent event) {
                EventBus.getDefault().post(event);
            }
        }


        // Runs a SatIf exchange through UsbConnection and LemDeviceIfSatProtocol, which handle the
        // framing, and reports the result in a ReceiveSatIfEvent.
        class ConnectionSatIfBulkTask extends AsyncTask<MySatIfParams, Void, ReceiveSatIfEvent> {
            @Override
            protected ReceiveSatIfEvent doInBackground(MySatIfParams... params) {
                MySatIfParams paramTask = params[0];
                UsbDevice device = paramTask.device;
                byte[] data = paramTask.dataToSend;
                UsbConnection conn = UsbConnection.createConnection(mUsbManager,device);
                return connection(conn, data, paramTask.cmd, paramTask.idRequest, paramTask.pswPresented);
            }

            private ReceiveSatIfEvent connection(UsbConnection connection, byte[] dataToSend, byte cmd, int idRequest, boolean pswPresented){

                byte[] received = null;
                // Until the password step is passed, the passwords are read and the command and
                // data are not used; cmd and idRequest are still returned in the event so the
                // caller can match it.
                if(!pswPresented){
                    received = LemDeviceIfSatProtocol.readPasswords(connection);
                } else {
                    received = LemDeviceIfSatProtocol.cmdManagement(cmd,connection,dataToSend,idRequest);
                }
                // Closed after either path, before the event is built.
                connection.close();
                ReceiveSatIfEvent eventReceive = new ReceiveSatIfEvent(cmd,idRequest);
                eventReceive.setData(received);
                // The flag is set only after a command run, never after a password read.
                if(pswPresented) eventReceive.setPswAsPresented();
                return eventReceive;
            }

            @Override
            protected void onPostExecute(ReceiveSatIfEvent event) {
                EventBus.getDefault().post(event);
            }
        }
};


    /**
     * A repeated start unregisters the receiver and the EventBus subscription before registering
     * them again, so neither is registered twice.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "PArto");
        if(isRunning()){
            EventBus.getDefault().unregister(this);
            isRunning = false;
            idDevice = -1;
            unregisterReceiver(mUsbReceiver);
        }
        isRunning = true;
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(UsbService.ACTION_USB_PERMISSION);
        // From API 33, receivers registered at runtime must declare whether they are exported. The
        // grant broadcast comes from this app's own PendingIntent, so the not-exported receiver
        // still gets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUsbReceiver, filter);
        }
        // The start intent must carry EXTRA_DEVICE, because its product id is read straight away.
        device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        idDevice = device.getProductId();
        return Service.START_NOT_STICKY;
    }

    public static boolean isRunning(){
        return isRunning;
    }

    public static int idDevice(){
        return idDevice;
    }

    /**
     * An EventBus handler found by its onEvent name; it runs on the poster's thread and only
     * issues the permission request.
     */
    public void onEvent(SendEvent event) {
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Intent intentUsb = new Intent(ACTION_USB_PERMISSION);
        // setPackage makes the intent explicit to this app, so the grant goes only to receivers in
        // this package.
        intentUsb.setPackage(getPackageName());
        intentUsb.putExtra(DATA_TO_SEND, event.getData());
        intentUsb.putExtra(EVENT_MODE, event.getMode());
        intentUsb.putExtra(STRING_CHECK_END_TOKEN, event.checkEndToken());
        intentUsb.putExtra(VIEW_BUTTON_ID, event.getViewId());
        intentUsb.putExtra(LEM_VIEW_ID, event.getLemViewId());
        intentUsb.putExtra(STEP_NUMBER, event.getStepNumber());
        intentUsb.putExtra(IS_DSP_DEVICE, event.isDSP());

        // Request code 0 with FLAG_UPDATE_CURRENT means a request issued while an earlier one is
        // still pending replaces that one's extras. FLAG_MUTABLE lets the system add the device
        // and the grant to the intent it sends back.
        PendingIntent pi = PendingIntent.getBroadcast(this,0,intentUsb,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // If permission is already granted, UsbManager still sends the broadcast at once, so every
        // request passes through the receiver.
        mUsbManager.requestPermission(device,pi);
    }

    /**
     * Puts only the file path and check code in the intent, so the receiver takes the upgrade
     * branch whenever getFilePath is non-null.
     */
    public void onEvent(UpgradeStartEvent upgradeEvent){
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Intent intentUsb = new Intent(ACTION_USB_PERMISSION);
        intentUsb.setPackage(getPackageName());
        intentUsb.putExtra(FILE_FW_TO_SEND, upgradeEvent.getFilePath());
        intentUsb.putExtra(STRING_CHECK_UPGRADE, upgradeEvent.getCheckUpgrade());
        PendingIntent pi = PendingIntent.getBroadcast(this,0,intentUsb,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        mUsbManager.requestPermission(device,pi);
    }

    public void onEvent(SendSatIfEvent event) {
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Intent intentUsb = new Intent(ACTION_USB_PERMISSION);
        intentUsb.setPackage(getPackageName());
        intentUsb.putExtra(STRING_CHECK_END_TOKEN, event.checkEndToken());
        // This flag is tested before any other routing, so SatIf requests always go to
        // ConnectionSatIfBulkTask.
        intentUsb.putExtra(IS_SATIF_DEVICE, true);
        intentUsb.putExtra(IS_SATIF_PSW_STEP_PASSED, event.isPswStepPassed());
        intentUsb.putExtra(SATIF_PROTOCOL_CMD, event.getCmd());
        intentUsb.putExtra(SATIF_REQUEST_ID, event.getIdRequest());
        intentUsb.putExtra(DATA_TO_SEND, event.getData());
        PendingIntent pi = PendingIntent.getBroadcast(this,0,intentUsb,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        mUsbManager.requestPermission(device,pi);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "Mi Fermo");
        isRunning = false;
        // Unregistering matches the registration in onStartCommand; idDevice keeps its last value.
        unregisterReceiver(mUsbReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents
        // and EventBus events.
        return null;
    }
}
