/*
 * Holds the viewport's offset, overall scale, per-axis scale and rotation. getScale reports 1
 * until reset has marked the state scaled.
 */
package net.tordavan.mapkit;

/**
 * ViewportState 视图状态，缩放｜平移
 */
public final class ViewportState {
    float offsetX;
    float offsetY;
    float scale;
    float scaleX;
    float scaleY;
    float rotation;
    boolean scaled;
    boolean flipped;
    boolean dirty;

    public final float getScale() {
        return this.scaled ? this.scale : 1.0f;
    }

    /**
     * Also clears flipped and dirty. A zero scale becomes 1, so reset(0) and reset(1) give the
     * same state.
     */
    public final void reset(float scale) {
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.scaled = true;
        this.scale = 0 ==scale ? 1.0f : scale;
        this.flipped = false;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.dirty = false;
        this.rotation = 0.0f;
    }

    protected final void setTransform(float offsetX, float offsetY, float scale, float scaleX,
            float scaleY, float rotation) {
        // Leaves scaled, flipped and dirty as they were.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Example: setTransform(5, 5, 0, 2, 0, 0) stores scale 1, scaleX 2 and scaleY 1.
        this.scale = 0.0f == scale ? 1.0f : scale;
        this.scaleX = 0.0f == scaleX ? 1.0f : scaleX;
        this.scaleY = 0.0f == scaleY ? 1.0f : scaleY;
        this.rotation = rotation;
    }
}
