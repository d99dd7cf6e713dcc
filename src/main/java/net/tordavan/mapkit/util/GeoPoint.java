package net.tordavan.mapkit.util;

import java.io.Serializable;

import net.tordavan.mapkit.geometry.Point2;

/**
 * 地理坐标点，经纬度以百万分之一度（E6）的整数保存。
 * X坐标是纬度，Y坐标是经度。
 */
public final class GeoPoint implements Point2, Serializable {
    private static final long serialVersionUID = 1L;

    /** 纬度（E6）。 */
    private int latitudeE6;

    /** 经度（E6）。 */
    private int longitudeE6;

    /**
     * 创建地理坐标点。
     * 
     * @param latitudeE6 纬度（E6）。
     * @param longitudeE6 经度（E6）。
     */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    /**
     * 创建地理坐标点。
     * 
     * @param latitude 纬度（度）。
     * @param longitude 经度（度）。
     */
    public GeoPoint(double latitude, double longitude) {
        // Rounded to the nearest E6 unit, so 39.9088585 becomes 39908859.
        this((int)Math.round(latitude * 1E6), (int)Math.round(longitude * 1E6));
    }

    /**
     * 复制地理坐标点。
     * 
     * @param point 被复制的坐标点。
     */
    public GeoPoint(GeoPoint point) {
        this(point.latitudeE6, point.longitudeE6);
    }

    public final int getLatitudeE6() {
        return latitudeE6;
    }

    public final void setLatitudeE6(int latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    public final int getLongitudeE6() {
        return longitudeE6;
    }

    public final void setLongitudeE6(int longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }

    /**
     * @return 纬度（E6）。
     */
    @Override
    public final int getX() {
        return latitudeE6;
    }

    /**
     * @return 经度（E6）。
     */
    @Override
    public final int getY() {
        return longitudeE6;
    }

    public final void setX(int x) {
        this.latitudeE6 = x;
    }

    public final void setY(int y) {
        this.longitudeE6 = y;
    }
}
