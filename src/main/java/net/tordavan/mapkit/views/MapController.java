/*
 * Lets callers outside the view package move the map by forwarding to MapView.moveTo, keeping
 * whichever of center or zoom a call leaves unchanged.
 */
package net.tordavan.mapkit.views;

import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.util.MercatorProjection;

/**
 * 地图视图的控制器：移动和缩放地图。
 */
public final class MapController {
    /** 地图视图。 */
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * 缩放到指定级别，中心不变。
     * 
     * @param zoom 缩放级别。
     */
    public void setZoom(int zoom) {
        mapView.moveTo(mapView.centerX, mapView.centerY, zoom);
    }

    /**
     * 移动地图中心到指定点，级别不变。
     * 
     * @param point 新的中心点。
     */
    public void setCenter(GeoPoint point) {
        // E6 integers are turned into degrees and then into projected meters, the units that
        // centerX and centerY hold.
        mapView.moveTo(MercatorProjection.longitudeToX(point.getLongitudeE6() / 1E6),
                MercatorProjection.latitudeToY(point.getLatitudeE6() / 1E6), mapView.zoom);
    }

    /**
     * 把地图中心移到指定点，级别不变。
     * 
     * @param point 新的中心点。
     */
    public void animateTo(GeoPoint point) {
        // The map jumps at once; no animation is run.
        setCenter(point);
    }
}
