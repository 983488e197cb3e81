/*
 * Shows the BLE connection dialogs of one activity, at most one at a time. Every show goes through
 * show(), which dismisses the current dialog before storing and displaying the new one, and
 * dismiss() also forgets it. Each dialog's Scan button runs the Runnable passed to its show
 * method.
 */
package it.evnebex.lemconfig.BLE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import it.evnebex.lemconfig.R;

/**
 * The BLE connection dialogs of one activity. One dialog at a time: each show closes the previous
 * one. The "Scan" button of each dialog runs the Runnable given to it.
 */
public class ShowAlertDialogs {
    private final Activity activity;
    /**
     * The dialog on screen, or null once dismissed.
     */
    private Dialog dialog;

    public ShowAlertDialogs(Activity activity) {
        this.activity = activity;
    }

    public void showAutoConnectDialog(Runnable scan) {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.ble_auto_connecting));
        // Not cancelable, so the back key leaves it up; it goes with its Scan button or when a
        // later show or dismiss replaces it.
        progress.setCancelable(false);
        // The progress dialog puts Scan in the negative slot; the alerts below put it in the
        // positive one.
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.ble_scan), onClick(scan));
        show(progress);
    }

    public void showFailedToConnectDialog(Runnable scan) {
        showAlert(R.string.ble_failed_to_connect, scan);
    }

    public void showLostConnectionDialog(Runnable scan) {
        showAlert(R.string.ble_lost_connection, scan);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a second dismiss does nothing.
            dialog = null;
        }
    }

    private void showAlert(int message, Runnable scan) {
        show(new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ble_scan, onClick(scan))
                .setNegativeButton(android.R.string.cancel, null)
                .create());
    }

    private void show(Dialog d) {
        // Dismissing before the assignment keeps the single-dialog rule: the old dialog would
        // otherwise stay up with no reference left to close it.
        dismiss();
        dialog = d;
        d.show();
    }

    /**
     * Static, as it only wraps the Runnable and needs no instance state.
     */
    private static DialogInterface.OnClickListener onClick(final Runnable scan) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                scan.run();
            }
        };
    }
}
