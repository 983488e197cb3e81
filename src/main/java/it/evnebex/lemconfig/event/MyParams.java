package it.evnebex.lemconfig.event;

import android.hardware.usb.UsbDevice;

/**
 * Classe usata per creare un oggetto da passare al Async Task per le chiamate sincrone
 */

public class MyParams {
    /**
     * Callers write these public fields directly. The constructor sets only device, payload and
     * mode; the rest keep Java defaults (0 or false) until assigned.
     */
    public UsbDevice device;
    public byte[] dataToSend;
    public int eventMode;
    public int viewButtonId; //ID della view a cui è associato il bottone che fa partire l'invio
    public int lemViewId; //set per il comando in entrata (NORMAL MODE).
    public int stepNumber;


    //di default non viene attiva la modalità di controllo per l'Endtoken
    public boolean checkEndToken = false;
    /**
     * This has no setter, and activeCheckingEndToken leaves it unchanged.
     */
    public boolean isDSP = false;

    public MyParams(UsbDevice device,byte[] dataToSend, int eventMode) {
        this.device=device;
        this.dataToSend=dataToSend;
        this.eventMode=eventMode;
    }

    /**
     * Attiva il controllo per il riconoscimento del caratte EndToken
     */

    public void activeCheckingEndToken() {
        this.checkEndToken = true;
    }

    /**
     * Permette di controllare se l'evento può essere processato o se va atteso fine del comando con EndToken
     */
    public boolean checkEndToken() {
        return checkEndToken;
    }

}
