/*
 * Takes the location tracker's last GeoPoint and saves it as "latE6,lonE6", the form
 * LastLocationRestorer parses. It then posts a MoveToLocationRunnable so the map animates there on
 * the UI thread.
 */
package net.tordavan.map;

import net.tordavan.map.api.PrefsUtils;
import net.tordavan.mapkit.util.GeoPoint;

final class SaveLocationRunnable implements Runnable {
    final MainActivity activity;

    SaveLocationRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        GeoPoint gp = this.activity.locationTracker.getLastLocation();
        // For example, latitude E6 39904200 and longitude E6 116407400 are stored as
        // "39904200,116407400".
        PrefsUtils.putString(this.activity, "last_geopoint", String.format("%1$d,%2$d", gp.getLatitudeE6(), gp.getLongitudeE6()));
        this.activity.runOnUiThread(new MoveToLocationRunnable(this, gp));
    }
}
