package it.evnebex.lemconfig.event;

public class SendEvent extends LemEvent{

    //di default non viene attiva la modalità di controllo per l'Endtoken
    private boolean checkEndToken = false;
    private boolean isDSP = false;

    public SendEvent(byte[] data) {
        super(data);
    }

    /**
     * Attiva il controllo per il riconoscimento del caratte EndToken
     */

    public void activeCheckingEndToken() {
        // End-token checking and the DSP flag exclude each other. Each setter clears the other
        // flag, so whichever is called last wins.
        this.checkEndToken = true;
        this.isDSP = false;
    }

    /**
     * Permette di controllare se l'evento può essere processato o se va atteso fine del comando con EndToken
     * @return true se va rimandata la risposta, false se va processata la risposta
     */
    public boolean checkEndToken() {
        return checkEndToken;
    }

    /**
     * Permette di sapere che è un comando di setting del DSP
     * @return true se è un comando di setting del DSP, false altrimenti
     */
    public boolean isDSP() {
        return isDSP;
    }

    /**
     * Definisce che è un comando di settaggio del DSP
     */
    public void setDSP() {
        // After this call checkEndToken returns false, even if activeCheckingEndToken was called
        // earlier.
        this.isDSP = true;
        checkEndToken = false;
    }


}
