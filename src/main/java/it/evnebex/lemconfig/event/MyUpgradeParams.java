package it.evnebex.lemconfig.event;

import android.hardware.usb.UsbDevice;

/**
 * Classe usata per creare un oggetto da passare al Async Task per l'aggiornamento del firmware
 */

public class MyUpgradeParams {
    /**
     * Holder passed to the upgrade task; both strings are stored exactly as given, null included.
     */
    public UsbDevice device;
    public String filePath;
    public String checkUpgrade;

    public MyUpgradeParams(UsbDevice device,String filePath,String checkUpgrade) {
        this.device=device;
        this.filePath=filePath;
        this.checkUpgrade=checkUpgrade;
    }
}
