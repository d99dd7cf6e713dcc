package net.tordavan.mapkit.opengl;

/**
 * 地图瓦片的请求。
 */
final class TileRequest {
    /** 失败后最多重试的次数。 */
    private static final int MAX_RETRIES = 3;

    /** 瓦片的索引。 */
    private final TileIndex index;

    /** 载入结束时的回调。 */
    final TileCallback callback;

    /** 已经重试的次数。 */
    private int retries = 0;

    /**
     * 创建瓦片请求。
     * 
     * @param index 瓦片的索引。
     * @param renderer 接收结果的地图渲染器。
     */
    TileRequest(TileIndex index, MapRenderer renderer) {
        this.index = index;
        this.callback = renderer;
    }

    final TileIndex getIndex() {
        return index;
    }

    /**
     * 是否还可以重试；每次询问计为一次重试。
     * 
     * @return 重试次数未满时为真。
     */
    final boolean shouldRetry() {
        return ++retries <= MAX_RETRIES;
    }
}
