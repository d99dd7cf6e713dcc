/*
 * Dismisses the dialog it is attached to. Because the constructor always sets finishOnExit to
 * true, it then also requests garbage collection and finishes the welcome activity.
 */
package net.tordavan.map;

import android.content.DialogInterface;

final class WelcomeExitListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;
    final boolean finishOnExit;

    WelcomeExitListener(WelcomeActivity activity) {
        this.activity = activity;
        finishOnExit = true;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (finishOnExit) {
            System.gc();
            this.activity.finish();
        }
    }
}
