/*
 * Holds one map marker: its title and description, a position, an optional drawable, and an anchor
 * that defaults to bottom centre. The scale field is package-private, so classes in this package
 * can change it. Its only effect here is on getHeight, which multiplies the drawable's intrinsic
 * height by scale and truncates the result to an int.
 */
package net.tordavan.mapkit.views.overlay;

import android.graphics.drawable.Drawable;

import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;

/**
 * 地图上的一个标记。
 */
public class OverlayItem {
    /** 标题。 */
    protected final String title;

    /** 描述。 */
    protected final String snippet;

    /** 标记的位置。 */
    protected final GeoPoint point;

    /** 标记的图标。 */
    protected Drawable marker;

    /** 图标对准位置的方式。 */
    protected Anchor anchor = Anchor.BOTTOM_CENTER;

    /** 图标的缩放比例，由所在的覆盖层设置。 */
    float scale = 1.0f;

    /**
     * 创建标记。
     * 
     * @param title 标题。
     * @param snippet 描述。
     * @param point 位置，X为纬度、Y为经度（E6）。
     */
    public OverlayItem(String title, String snippet, Point2 point) {
        this.title = title;
        this.snippet = snippet;
        // A new GeoPoint is built from the X and Y values, so the item keeps its own point object
        // rather than the argument.
        this.point = new GeoPoint(point.getX(), point.getY());
    }

    public final void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public final void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public final GeoPoint getPoint() {
        return point;
    }

    /**
     * 获得图标在地图上的高度（像素）。
     * 
     * @return 图标的高度，没有图标时为0。
     */
    public final int getHeight() {
        // The cast truncates toward zero. For example, a 25-pixel icon at scale 0.5 gives 12.5,
        // which becomes 12.
        return (marker == null) ? 0 : (int)(marker.getIntrinsicHeight() * scale);
    }
}
