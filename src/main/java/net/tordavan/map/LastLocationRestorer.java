/*
 * Reads the "last_geopoint" preference, parses it as two integer E6 coordinates and centres the
 * parent's MainActivity map on that point. RestoreLocationRunnable posts it to the UI thread.
 */
package net.tordavan.map;

import android.text.TextUtils;

import net.tordavan.map.api.PrefsUtils;
import net.tordavan.mapkit.util.GeoPoint;

final class LastLocationRestorer implements Runnable {
    final RestoreLocationRunnable parent;

    LastLocationRestorer(RestoreLocationRunnable restoreLocationRunnable) {
        this.parent = restoreLocationRunnable;
    }

    @Override
    public final void run() {
        String saved = PrefsUtils.getString(this.parent.activity, "last_geopoint");
        // Rejects a missing or empty value and any value without a comma before splitting. The map
        // then keeps its current centre.
        if (!TextUtils.isEmpty(saved) && saved.contains(",")) {
            String[] parts = saved.split(",");
            // Both halves must contain digits only, so a value such as "39904200,116407400"
            // passes. A minus sign makes isDigitsOnly false, so negative coordinates are skipped.
            // Three or more parts are also rejected.
            if (parts.length == 2 && TextUtils.isDigitsOnly(parts[0]) && TextUtils.isDigitsOnly(parts[1])) {
                GeoPoint gp = new GeoPoint(0, 0);
                gp.setLatitudeE6(Integer.parseInt(parts[0]));
                gp.setLongitudeE6(Integer.parseInt(parts[1]));
                this.parent.activity.mapView.getController().setCenter(gp);
            }
        }
    }
}
