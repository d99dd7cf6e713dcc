package net.tordavan.map;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String upgradePath;
    final boolean forceUpdate;
    final String versionName;

    /**
     * versionName is stored here, but onClick never passes it on.
     */
    ConfirmDialogListener(MainActivity mainActivity, String versionName, String upgradePath, boolean forceUpdate) {
        this.activity = mainActivity;
        this.versionName = versionName;
        this.upgradePath = upgradePath;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses first, then hands upgradePath and forceUpdate to MainActivity.downloadUpdate.
        dialog.dismiss();
        MainActivity.downloadUpdate(this.activity, this.upgradePath, this.forceUpdate);
    }
}
