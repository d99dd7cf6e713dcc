package net.tordavan.mapkit.views.overlay;

/**
 * 标记被单击的监听器。
 */
public interface OnItemTapListener {
    /**
     * 标记被单击时执行。
     * 
     * @param item 被单击的标记（{@link OverlayItem}）。
     * @return 是否处理了此单击。
     */
    boolean onItemTap(Object item);
}
