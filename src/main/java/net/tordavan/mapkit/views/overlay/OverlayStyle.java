package net.tordavan.mapkit.views.overlay;

/**
 * 标记覆盖层的样式。
 */
public final class OverlayStyle {
    /** 标记图标的缩放比例，1为原始大小。 */
    public float markerScale = 1.0f;
}
