/*
 * Pairs one tile texture with a volatile flag that tells whether pixels have been handed to it;
 * setPixels raises the flag and release lowers it, so a released tile reads as unloaded again.
 */
package net.tordavan.mapkit.opengl;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 地图底图瓦片：一个瓦片纹理，并记录它的像素是否已经载入。
 */
final class TileHolder {
    /** 瓦片纹理。 */
    private final TileTexture texture;

    /** 像素是否已经载入；释放后重新请求。 */
    private volatile boolean loaded = false;

    /**
     * 创建地图底图瓦片。
     * 
     * @param index 瓦片的索引。
     */
    TileHolder(TileIndex index) {
        this.texture = new TileTexture(index);
    }

    final TileIndex getTile() {
        return texture.getTile();
    }

    final boolean isLoaded() {
        return loaded;
    }

    final void setPixels(ByteBuffer pixels) {
        texture.setPixels(pixels);
        // The flag is written after the texture gets the pixels, so by volatile ordering a thread
        // that reads loaded as true also sees that hand-off.
        loaded = true;
    }

    final void release(GL10 gl) {
        texture.release(gl);
        loaded = false;
    }

    final void draw(GL10 gl, float x, float y) {
        texture.draw(gl, x, y);
    }
}
