package net.tordavan.mapkit.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import net.tordavan.mapengine.MapEngine;

/**
 * 地图瓦片的载入任务：取出最新的请求，从地图引擎读取它的像素。
 */
final class TileLoadTask implements Runnable {
    /** RGBA每个像素的字节数。 */
    private static final int BYTES_PER_PIXEL = 4;

    /** 地图渲染器的引用。 */
    private final MapRenderer renderer;

    TileLoadTask(MapRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        TileRequest request = null;
        synchronized (renderer.cache) {
            // The cache is access-ordered, so its last entry is the newest request.
            Iterator iter = renderer.cache.values().iterator();
            while (iter.hasNext()) {
                request = (TileRequest)iter.next();
            }
            if (request == null) {
                // An earlier task already took it, or updateView dropped it.
                return;
            }
            renderer.removeRequest(request.getIndex());
        }

        TileIndex index = request.getIndex();
        MapEngine.setZoom(index.zoom);
        int size = MapEngine.getTileSize();
        byte[] pixels = MapEngine.getTileImage(index.x, index.y, size, BYTES_PER_PIXEL);
        if (pixels == null) {
            request.callback.onTileFailed(request);
            return;
        }
        // Native-order direct memory, as the GL thread uploads it.
        ByteBuffer data = ByteBuffer.allocateDirect(pixels.length);
        data.order(ByteOrder.nativeOrder());
        data.put(pixels);
        data.position(0);
        request.callback.onTileLoaded(request, data);
    }
}
