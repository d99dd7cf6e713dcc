/*
 * Applies the map view once the renderer knows its size. onSurfaceChanged sends a message here,
 * and handleMessage either reapplies the stored center and zoom or moves to a fixed longitude and
 * latitude at zoom 11.
 */
package net.tordavan.mapkit.opengl;

import android.os.Handler;
import android.os.Message;

import net.tordavan.mapkit.util.MercatorProjection;

/**
 * 使用默认的中心点。
 */
final class DefaultCenterHandler extends Handler {
    /** 地图渲染器的引用。 */
    final MapRenderer renderer;
    
    /**
     * Creates a new {@link DefaultCenterHandler} instance.
     */
    DefaultCenterHandler(MapRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        // updateView never stores a non-positive center, so failing this test means no view has
        // been set yet.
        if (!(renderer.centerX > 0 && renderer.centerY > 0)) {
            double x = MercatorProjection.longitudeToX(116.396283);
            double y = MercatorProjection.latitudeToY(39.908858);
            renderer.updateView(x, y, 11);
        } else {
            renderer.updateView(renderer.centerX, renderer.centerY, renderer.zoom);
        }
    }
}
