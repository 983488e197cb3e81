/*
 * Carries a file path and a check string for starting an upgrade; both strings are stored exactly
 * as given.
 */
package it.evnebex.lemconfig.event;

public class UpgradeStartEvent {
    private String fileFwPath;
    private String checkUpgrade;

    public UpgradeStartEvent(String fileFwPath,String checkUpgrade) {
        this.fileFwPath=fileFwPath;
        this.checkUpgrade=checkUpgrade;
    }

    public String getFilePath() {
        return fileFwPath;
    }

    public String getCheckUpgrade() {
        return checkUpgrade;
    }
}
