package net.tordavan.mapkit.views;

import android.graphics.Point;

import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.util.MercatorProjection;

/**
 * 地理坐标与地图视图屏幕坐标之间的转换。
 */
public final class Projection {
    /** 地图视图。 */
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * 地理坐标转换为屏幕坐标。
     * 
     * @param point 地理坐标，X为纬度、Y为经度（E6）。
     * @param reuse 存放结果的点，为null时新建。
     * @return 屏幕坐标。
     */
    public Point toPixels(Point2 point, Point reuse) {
        Point out = (reuse != null) ? reuse : new Point();
        double x = MercatorProjection.longitudeToX(point.getY() / 1E6);
        double y = MercatorProjection.latitudeToY(point.getX() / 1E6);
        double size = mapView.getPixelSize();
        // Screen y grows downward while projected y grows northward.
        out.set((int)Math.round(mapView.getWidth() / 2.0 + (x - mapView.centerX) / size),
                (int)Math.round(mapView.getHeight() / 2.0 - (y - mapView.centerY) / size));
        return out;
    }

    /**
     * 屏幕坐标转换为地理坐标。
     * 
     * @param x 屏幕X坐标。
     * @param y 屏幕Y坐标。
     * @return 地理坐标。
     */
    public GeoPoint fromPixels(float x, float y) {
        double size = mapView.getPixelSize();
        double px = mapView.centerX + (x - mapView.getWidth() / 2.0) * size;
        double py = mapView.centerY - (y - mapView.getHeight() / 2.0) * size;
        return new GeoPoint(MercatorProjection.yToLatitude(py), MercatorProjection.xToLongitude(px));
    }
}
