package net.tordavan.mapkit.opengl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地图瓦片请求的缓存。
 * 
 * 提示：
 * 父类的构造方法，根据容量、加载因子、排序方式。
 * 后两个参数：accessOrder a value of false represents insertion-order 
 * and a value of true represents access-order. 
 */
final class TileRequestCache extends LinkedHashMap {
    /** 地图渲染器的引用。 */
    final MapRenderer renderer;

    /**
     * 构造地图瓦片请求的缓存。
     */
    TileRequestCache(MapRenderer renderer) {
        // Access order: every get or put moves the entry to the end, so the eldest entry is the
        // least recently used.
        super(27, 0.1f, true);
        this.renderer = renderer;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        // A put that makes 26 entries evicts the eldest, capping the cache at 25.
        return size() > 25;
    }
}
