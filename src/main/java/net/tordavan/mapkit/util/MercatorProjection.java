package net.tordavan.mapkit.util;

/**
 * 球面墨卡托投影。
 * 投影坐标以米为单位，原点移到西南角（经度-180，纬度约-85.05），所以坐标处处为正，Y向北增长；
 * 世界宽 2 * ORIGIN_SHIFT，与地图引擎给出的各级分辨率（瓦片大小 * 2^级别个瓦片）一致。
 */
public final class MercatorProjection {
    /** 地球半径（米）。 */
    private static final double RADIUS = 6378137.0;

    /** 原点偏移：赤道长度的一半。 */
    private static final double ORIGIN_SHIFT = Math.PI * RADIUS;

    private MercatorProjection() {
    }

    /**
     * 经度转换为投影X坐标。
     * 
     * @param longitude 经度（度）。
     * @return 投影X坐标（米）。
     */
    public static double longitudeToX(double longitude) {
        return RADIUS * Math.toRadians(longitude) + ORIGIN_SHIFT;
    }

    /**
     * 纬度转换为投影Y坐标。
     * 
     * @param latitude 纬度（度）。
     * @return 投影Y坐标（米）。
     */
    public static double latitudeToY(double latitude) {
        return RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2))
                + ORIGIN_SHIFT;
    }

    /**
     * 投影X坐标转换为经度。
     * 
     * @param x 投影X坐标（米）。
     * @return 经度（度）。
     */
    public static double xToLongitude(double x) {
        return Math.toDegrees((x - ORIGIN_SHIFT) / RADIUS);
    }

    /**
     * 投影Y坐标转换为纬度。
     * 
     * @param y 投影Y坐标（米）。
     * @return 纬度（度）。
     */
    public static double yToLatitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((y - ORIGIN_SHIFT) / RADIUS)) - Math.PI / 2);
    }
}
