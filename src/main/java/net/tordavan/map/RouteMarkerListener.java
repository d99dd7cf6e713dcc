/*
 * Handles taps on route step markers by placing the shared balloon view over the tapped step,
 * showing that step's text and panning the map to it. It acts only while routeOverlay exists and
 * is visible. It sets no tag on the balloon, so the tag keeps whatever was last stored there.
 */
package net.tordavan.map;

import android.view.View;

import net.tordavan.map.overlay.StepMarker;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.overlay.OnItemTapListener;

/** 路段标记点单击监听器 */
final class RouteMarkerListener implements OnItemTapListener {

    final MainActivity activity;

    private RouteMarkerListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    RouteMarkerListener(MainActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public boolean onItemTap(Object item) {
        StepMarker stepMarker = (StepMarker) item;
        if ((this.activity.routeOverlay != null)
                && (this.activity.routeOverlay.isVisible())) {
            MapView.LayoutParams lp =
                    (MapView.LayoutParams) this.activity.ballonView.getLayoutParams();
            lp.point.setLatitudeE6(stepMarker.getPoint().getLatitudeE6());
            lp.point.setLongitudeE6(stepMarker.getPoint().getLongitudeE6());
            lp.offsetY = (-stepMarker.getHeight());
            this.activity.ballonView.setVisibility(View.VISIBLE);
            // The balloon gets the step's text rather than a Place.
            this.activity.ballonView.setBallon(stepMarker.getStep().getTextInfo());
            this.activity.mapView.requestLayout();
            this.activity.mapView.getController().animateTo(stepMarker.getPoint());
            return true;
        }
        // The tap is left unconsumed when there is no visible route layer.
        return false;
    }
}
