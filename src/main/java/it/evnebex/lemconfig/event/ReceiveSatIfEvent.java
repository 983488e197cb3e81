/*
 * Holds the command byte and request id for a received reply. The data is attached later through
 * setData. Two flags, password presented and end-token checking, both start false and can only be
 * switched on, since no method turns either back off.
 */
package it.evnebex.lemconfig.event;

public class ReceiveSatIfEvent {

    private byte cmd;
    private int idRequest;

    private byte[] data;
    private boolean pswPresented;

    private boolean checkEndToken = false;

    public ReceiveSatIfEvent(byte cmd, int idRequest) {
        this.cmd = cmd;
        this.idRequest = idRequest;
        pswPresented = false;
    }

    public void activeCheckingEndToken() {
        this.checkEndToken = true;
    }

    /**
     * Permette di controllare se l'evento può essere processato o se va atteso fine del comando con EndToken
     */
    public boolean checkEndToken() {
        return checkEndToken;
    }

    public byte getCmd() {
        return cmd;
    }

    public int getIdRequest() {
        return idRequest;
    }

    /**
     * Returns null until setData is called, because the constructor never sets the data.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data=data;
    }

    public boolean isPswPresented() {
        return pswPresented;
    }

    public void setPswAsPresented() {
        pswPresented = true;
    }


}
