/*
 * Dialog button handler that stops the city view's search, releases the map engine, then ends the
 * process through System.exit(0) before the activity's finish call.
 */
package net.tordavan.map;

import android.content.DialogInterface;

import net.tordavan.mapengine.MapEngine;

final class ExitAppListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitAppListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.cityView.cancelSearch();
        MapEngine.release();
        System.exit(0);
        this.activity.finish();
    }
}
