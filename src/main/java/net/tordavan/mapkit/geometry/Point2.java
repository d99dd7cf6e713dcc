package net.tordavan.mapkit.geometry;

/**
 * 在二维空间中的点。
 */
public interface Point2 {
    /**
     * 获得此点的X坐标。
     * 
     * @return 此点的X坐标。
     */
    public int getX();

    /**
     * 获得此点的Y坐标。
     * 
     * @return 此点的Y坐标。
     */
    public int getY();
}
