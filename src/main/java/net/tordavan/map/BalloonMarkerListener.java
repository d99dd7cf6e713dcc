/*
 * Handles taps on POI markers by moving the activity's shared balloon view to the tapped marker,
 * filling it with that marker's place and panning the map to it. It acts only while poiOverlay
 * exists and is visible, and its boolean return tells whether the tap was consumed.
 */
package net.tordavan.map;

import android.view.View;

import net.tordavan.map.overlay.PlaceMarker;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.overlay.OnItemTapListener;

/* Poi标记点单击监听器 */
final class BalloonMarkerListener implements OnItemTapListener {
    final MainActivity activity;

    private BalloonMarkerListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    BalloonMarkerListener(MainActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public boolean onItemTap(Object item) {
        PlaceMarker placeMarker = (PlaceMarker) item;
        if ((this.activity.poiOverlay != null)
                && (this.activity.poiOverlay.isVisible())) {
            MapView.LayoutParams lp =
                    (MapView.LayoutParams) this.activity.ballonView.getLayoutParams();
            // The layout point is changed in place, and the requestLayout call below makes the map
            // reposition the balloon.
            lp.point.setLatitudeE6(placeMarker.getPoint().getLatitudeE6());
            lp.point.setLongitudeE6(placeMarker.getPoint().getLongitudeE6());
            // Offsets the balloon by the marker's height in the negative y direction.
            lp.offsetY = (-placeMarker.getHeight());
            this.activity.ballonView.setVisibility(View.VISIBLE);
            this.activity.ballonView.setBallon(placeMarker.getPlace());
            // The tag keeps the place on the balloon, the same field that ReverseGeocodeTask later
            // overwrites.
            this.activity.ballonView.setTag(placeMarker.getPlace());
            this.activity.mapView.requestLayout();
            this.activity.mapView.getController().animateTo(placeMarker.getPoint());
            return true;
        }
        // The tap is left unconsumed when the POI layer is absent or hidden.
        return false;
    }
}
