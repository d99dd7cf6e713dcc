package net.tordavan.map;

import net.tordavan.mapkit.util.GeoPoint;

final class MoveToLocationRunnable implements Runnable {
    final GeoPoint point;
    final SaveLocationRunnable parent;

    MoveToLocationRunnable(SaveLocationRunnable saveLocationRunnable, GeoPoint gp) {
        this.parent = saveLocationRunnable;
        this.point = gp;
    }

    @Override
    public final void run() {
        // Zooms to 12 below level 12. Level 12 and anything higher are kept as they are.
        if (this.parent.activity.mapView.getZoomLevel() < 12) {
            this.parent.activity.mapView.getController().setZoom(12);
        }
        this.parent.activity.mapView.getController().animateTo(this.point);
    }
}
