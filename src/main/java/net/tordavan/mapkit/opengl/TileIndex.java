/*
 * Holds an immutable column, row and zoom triple that is compared by value, so two indexes created
 * separately for the same tile find the same map entry.
 */
package net.tordavan.mapkit.opengl;

/**
 * 瓦片的索引：列、行和缩放级别，可用作HashMap的键。
 */
final class TileIndex {
    /** 列号。 */
    public final int x;

    /** 行号，向北增长。 */
    public final int y;

    /** 缩放级别。 */
    public final int zoom;

    private TileIndex(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /**
     * 获得瓦片的索引。
     * 
     * @param x 列号。
     * @param y 行号。
     * @param zoom 缩放级别。
     * @return 瓦片的索引。
     */
    static TileIndex of(int x, int y, int zoom) {
        return new TileIndex(x, y, zoom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TileIndex)) {
            return false;
        }
        TileIndex other = (TileIndex)obj;
        return x == other.x && y == other.y && zoom == other.zoom;
    }

    @Override
    public final int hashCode() {
        // Example: x 1, y 2, zoom 3 gives (31 + 2) * 31 + 3 = 1026; int overflow just wraps, and
        // equal indexes still hash equally.
        return (x * 31 + y) * 31 + zoom;
    }
}
