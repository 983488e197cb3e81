/*
 * Carries a single int progress value, stored unchanged and with no range check.
 */
package it.evnebex.lemconfig.event;

public class UpgradeProgressEvent {
    private int progress;

    public UpgradeProgressEvent(int progress) {
        this.progress=progress;
    }

    public int getProgress() {
        return progress;
    }
}
