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
        String geoPoints = PrefsUtils.getString(this.parent.activity, "last_geopoint");
        if (!TextUtils.isEmpty(geoPoints) && geoPoints.contains(",")) {
            String[] arrGP = geoPoints.split(",");
            // Stored as "latE6,lonE6", e.g. "12345678,87654321". Only two all-digit parts pass, so
            // a value containing a minus sign leaves the map center unchanged.
            if (arrGP.length == 2 && TextUtils.isDigitsOnly(arrGP[0]) && TextUtils.isDigitsOnly(arrGP[1])) {
                GeoPoint gp = new GeoPoint(0, 0);
                gp.setLatitudeE6(Integer.parseInt(arrGP[0]));
                gp.setLongitudeE6(Integer.parseInt(arrGP[1]));
                this.parent.activity.mapView.getController().setCenter(gp);
            }
        }
    }
}
