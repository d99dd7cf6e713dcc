/*
 * Holds a BaseActivity for a dialog cancel callback whose onCancel body is empty, so cancelling
 * triggers no activity action.
 */
package net.tordavan.map;

import android.content.DialogInterface;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    ActivityCancelListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
