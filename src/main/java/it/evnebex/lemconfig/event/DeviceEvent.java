package it.evnebex.lemconfig.event;

/**
 * Classe DeviceEvent
 * Classe che permette di passare il tipo avvenuto sul sottosistema usb
 */
public class DeviceEvent {
    //COSTANTI PER TIPO EVENTO
    public static final int CONNECT=0;
    public static final int DISCONNECT=1;

    private int idProduct;
    /**
     * Holds CONNECT or DISCONNECT, but the constructor does not check this, so any int passes
     * through unchanged.
     */
    private int stateDevice;

    /**
     * Costruttore classe dove viene specificato il tipo di evento avvenuto
     * @param idProduct id Product del dispositivo
     * @param stateDevice tipo di evento avvenuto (CONNECT o DISCONNECT)
     */
    public DeviceEvent(int idProduct, int stateDevice) {
        // Both values are fixed at construction; the class has no setters.
        this.idProduct=idProduct;
        this.stateDevice=stateDevice;
    }

    /**
     * Metodo che restituisce l'id Product del dispositivo
     * @return idProduct
     */
    public int getIdProduct() {
    	return idProduct;
    }
    
    /**
     * Metodo che restituisce il tipo di evento avvenuto
     * @return stateDevice
     */
    public int getStateDevice() {
    	return stateDevice;
    }
}
