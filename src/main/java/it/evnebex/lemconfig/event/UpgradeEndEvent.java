/*
 * Carries the outcome of an upgrade as an int, END_OK or END_ERROR; the constructor stores any
 * value without checking it.
 */
package it.evnebex.lemconfig.event;

public class UpgradeEndEvent {

    public static final int END_OK=0;
    public static final int END_ERROR=1;
    private int endType = 0;

    public UpgradeEndEvent(int endType) {
        this.endType=endType;
    }

    public int getEndType() {
        return endType;
    }
}
