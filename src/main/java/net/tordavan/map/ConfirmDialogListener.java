package net.tordavan.map;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String message;
    final boolean refresh;
    final String title;

    /**
     * title is stored here, but onClick never passes it on.
     */
    ConfirmDialogListener(MainActivity mainActivity, String title, String message, boolean refresh) {
        this.activity = mainActivity;
        this.title = title;
        this.message = message;
        this.refresh = refresh;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses first, then hands message and refresh to MainActivity.downloadUpdate.
        dialog.dismiss();
        MainActivity.downloadUpdate(this.activity, this.message, this.refresh);
    }
}
