/*
 * Draws a list of OverlayItem markers and hit-tests taps against them. Both draw and onSingleTap
 * project each item's point into one shared Point and let the item's anchor set the marker bounds,
 * so a tap is tested against the bounds the marker is drawn with at the current center and zoom.
 * Both paths read marker and scale, which populate fills in.
 */
package net.tordavan.mapkit.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.List;

import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.IconType;
import net.tordavan.mapkit.views.MapView;

/**
 * 标记覆盖层：按列表次序画出每个标记（{@link OverlayItem}），单击标记时通知监听器。
 */
public class ItemizedOverlay extends Overlay {
    /** 标记的列表。 */
    protected List items;

    /** 覆盖层的样式。 */
    protected final OverlayStyle style;

    /** 图标的提供者。 */
    protected final IconProvider iconProvider;

    /** 标记被单击的监听器。 */
    private OnItemTapListener listener = null;

    /** 屏幕点的缓存。 */
    private final Point pixel = new Point();

    /**
     * 创建标记覆盖层。
     * 
     * @param items 标记的列表。
     * @param style 覆盖层的样式。
     * @param iconProvider 图标的提供者。
     */
    public ItemizedOverlay(List items, OverlayStyle style, IconProvider iconProvider) {
        super(null);
        this.items = items;
        this.style = style;
        this.iconProvider = iconProvider;
    }

    public final void setItems(List items) {
        // The new list is not prepared here; populate has to follow before the next draw.
        this.items = items;
    }

    public final void setOnItemTapListener(OnItemTapListener listener) {
        this.listener = listener;
    }

    /**
     * 准备标记以便绘制：没有图标的标记使用默认图标，并设置样式的缩放比例。
     * 标记列表改变后调用。
     */
    public final void populate() {
        for (int i = 0; i < items.size(); i++) {
            OverlayItem item = (OverlayItem)items.get(i);
            if (item.marker == null) {
                item.marker = iconProvider.getDrawable(IconType.marker_default);
            }
            // The style's scale replaces any scale an item already had, while a marker the item
            // brought with it is kept.
            item.scale = style.markerScale;
        }
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            OverlayItem item = (OverlayItem)items.get(i);
            mapView.getProjection().toPixels(item.point, pixel);
            item.anchor.place(item.marker, pixel.x, pixel.y, item.scale);
            item.marker.draw(canvas);
        }
    }

    @Override
    public boolean onSingleTap(MotionEvent event, MapView mapView) {
        // Items drawn last lie on top, so they are hit first.
        for (int i = items.size() - 1; i >= 0; i--) {
            OverlayItem item = (OverlayItem)items.get(i);
            mapView.getProjection().toPixels(item.point, pixel);
            item.anchor.place(item.marker, pixel.x, pixel.y, item.scale);
            // Rect.contains leaves out the right and bottom edges: with bounds 180, 250, 220, 310,
            // x 220 misses and x 219 hits.
            if (item.marker.getBounds().contains((int)event.getX(), (int)event.getY())) {
                // The first hit ends the search even when no listener is set; returning false then
                // lets MapView ask the overlays below.
                return listener != null && listener.onItemTap(item);
            }
        }
        return false;
    }
}
