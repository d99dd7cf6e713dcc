/*
 * Dialog button handler that dismisses the dialog, then either finishes the MainActivity and
 * requests garbage collection when exitApp is set, or marks the application's ready flag true.
 */
package net.tordavan.map;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final boolean exitApp;

    ExitDialogListener(MainActivity mainActivity, boolean exitApp) {
        this.activity = mainActivity;
        this.exitApp = exitApp;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.exitApp) {
            this.activity.finish();
            System.gc();
            return;
        }
        this.activity.app.ready = true;
    }
}
