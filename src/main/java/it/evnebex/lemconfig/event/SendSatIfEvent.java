package it.evnebex.lemconfig.event;

public class SendSatIfEvent {

    private byte cmd;
    private int idRequest;

    private boolean pswStepPassed;

    private byte[] data;

    private boolean checkEndToken = false;

    /**
     * Read-only form: idRequest stays 0 and data stays null, so getData returns null for events
     * built this way.
     */
    public SendSatIfEvent(byte cmd) {
        this.cmd=cmd;
        pswStepPassed=false;
        data=null;		//non si tratta di un evento di scrittura
    }

    public SendSatIfEvent(byte cmd, int idRequest, byte[] data) {
        this.cmd=cmd;
        this.idRequest=idRequest;
        pswStepPassed=false;
        this.data=data;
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

    public byte getCmd() {
        return cmd;
    }

    public int getIdRequest() {
        return idRequest;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isPswStepPassed() {
        return pswStepPassed;
    }

    /**
     * One-way flag: pswStepPassed starts false in both constructors and no method resets it.
     */
    public void setPswStepPassed() {
        pswStepPassed=true;
    }


}
