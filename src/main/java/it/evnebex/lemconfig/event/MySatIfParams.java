package it.evnebex.lemconfig.event;

import android.hardware.usb.UsbDevice;

/**
 * Classe usata per creare un oggetto da passare al Async Task per le chiamate sincrone
 */

public class MySatIfParams {
    /**
     * All fields except checkEndToken are set by the constructor, but they are public and can be
     * overwritten afterwards.
     */
    public UsbDevice device;
    public byte[] dataToSend;
    public byte cmd;
    public int idRequest;
    public boolean pswPresented;

    //di default non viene attiva la modalità di controllo per l'Endtoken
    public boolean checkEndToken = false;

    public MySatIfParams(UsbDevice device, byte[] dataToSend, byte cmd, int idRequest,boolean pswPresented) {
        this.device=device;
        this.dataToSend=dataToSend;
        this.cmd = cmd;
        this.idRequest = idRequest;
        this.pswPresented=pswPresented;
    }

    /**
     * Attiva il controllo per il riconoscimento del caratte EndToken
     */

    public void activeCheckingEndToken() {
        // This is a one-way switch: no method turns the check back off.
        this.checkEndToken = true;
    }

    /**
     * Permette di controllare se l'evento può essere processato o se va atteso fine del comando con EndToken
     */
    public boolean checkEndToken() {
        return checkEndToken;
    }

}
