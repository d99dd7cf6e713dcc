package net.tordavan.mapkit.opengl;

import java.nio.Buffer;

/**
 * 地图瓦片请求的回调。
 */
interface TileCallback {
    /**
     * 当地图瓦片加载完毕时执行。
     * 
     * @param request 请求对象。
     * @param data 瓦片字节数据。
     */
    public void onTileLoaded(TileRequest request, Buffer data);
    
    /**
     * 当地图瓦片加载失败时执行。
     * 
     * @param request 瓦片请求对象。
     */
    public void onTileFailed(TileRequest request);
}
