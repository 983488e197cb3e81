package it.evnebex.lemconfig.event;

/**
 * Base for SendEvent and ReceiveEvent. It carries the payload bytes plus the view ids, mode and
 * step number, which are all set after construction.
 */
public class LemEvent {

    public static final int NORMAL_MODE = 0;
    public static final int WRITE_MODE = 1;
    public static final int NO_READ = 2;
    public static final int PSW_SET_MODE = 3;
    public static final int WRITE_MODE_2 = 4;

    //Classe padre che tiene in sé i diversi tipi
    //comando di invio, comando di ricezione, (SOLO NJ:) comando di lettura, (SOLO NJ:) comando di scrittura
    // con nel caso del comando di ricezione anche
    // il tipo di identificativo view per discriminare la view a cui data il comando effettua
    //modifiche
    int viewId;
    int lemViewId;

    //serve per tracciare il numero in riferimento all'evento causa scatena celata
    //(0: nessun scatenamento celata)
    int stepNumber = 0;
    /**
     * Defaults to NORMAL_MODE. setMode accepts any int, including NO_READ, PSW_SET_MODE and
     * WRITE_MODE_2, which the note beside this field does not list.
     */
    private int mode = NORMAL_MODE;		//0 -> ANTAB NORMAL MODE, 1 -> ANTAB WRITE MODE

    //MODE 0: scrittura normale oppure scrittura dopo lettura
    //MODE 1: solo scrittura

    byte[] data;	//dati da inviare o da ricevere

    public LemEvent(byte[] data) {
        // Only the reference is stored, so later changes the caller makes to the array show up
        // through getData.
        this.data=data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Metodo che configura il modo in cui è stato scatenato l'evento
     * mode: 0 -> ANTAB NORMAL MODE, mode: 1 -> ANTAB WRITE MODE
     * @param mode modo definito
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Metodo che legge il modo in cui è stato scatenato l'evento
     * @return mode evento
     */
    public int getMode() {
        return this.mode;
    }

    public void setViewId(int viewId) {
        this.viewId=viewId;
    }

    public int getViewId() {
        return viewId;
    }

    public int getLemViewId() {
        return lemViewId;
    }

    public void setLemViewId(int lemViewId) {
        this.lemViewId = lemViewId;
    }

    /**
     * Metodo per definire il numero di step che ha fatto l'utente per scatenare l'apertura della celata
     * @param stepNumber step numero
     */
    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    /**
     * Metodo che restituisce il numero di step che ha fatto l'utente per scatenare l'apertura della celata
     * @return stepNumber
     */
    public int getStepNumber() {
        return stepNumber;
    }
}
