/*
 * An overlay that takes its placement from a ViewportState, reports whether it is visible in one,
 * and carries a tag.
 */
package net.tordavan.mapkit;

public interface MapOverlay {
    void applyViewport(ViewportState viewportState);

    Object getTag();

    boolean isVisibleIn(ViewportState viewportState);

    void setTag(Object obj);
}
