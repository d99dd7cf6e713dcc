/*
 * Holds one tile's RGBA pixels and the GL texture built from them. setPixels may run on a loader
 * thread and only stores the buffer, marking an existing texture for re-upload. draw, on the GL
 * thread, creates or refreshes the texture, drops the pixel buffer and draws a size × size quad at
 * the given position. release frees the buffer and the texture, after which new pixels build a
 * fresh texture on the next draw.
 */
package net.tordavan.mapkit.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.tordavan.mapengine.MapEngine;

/**
 * 地图纹理。
 */
final class TileTexture {
    /** 地图瓦片大小。 */
    public final int size = MapEngine.getTileSize();

    /** 地图瓦片数据。 */
    private ByteBuffer pixels = null;

    /** 瓦片纹理坐标。 */
    private Buffer texCoords = null;

    /** 瓦片纹理顶点。 */
    private Buffer vertices = null;

    /** 纹理ID。 */
    private int textureId = 0;

    /** 纹理是否需要重新绑定，当{@link #setPixels}方法执行后为真。 */
    private boolean dirty = false;
    
    /** 瓦片纹理的索引。 */
    private TileIndex tile = null;

    /**
     * 创建瓦片纹理。
     * 
     * @param tile 所对应的瓦片索引。
     */
    public TileTexture(TileIndex tile) {
        this.tile = tile;
    }
    
    /**
     * 转换浮点数组到字节缓存，以传递到OpenGL ES。
     * 
     * @return 转换之后的字节缓存。
     */
    private static Buffer toFloatBuffer(float[] array) {
        // Four bytes per float in native order, rewound to position 0 so GL reads from the first
        // value.
        ByteBuffer mbb = ByteBuffer.allocateDirect(array.length * 4);
        mbb.order(ByteOrder.nativeOrder());
        FloatBuffer fbb = mbb.asFloatBuffer();
        fbb.put(array);
        fbb.position(0);
        return fbb;
    }
    
    /**
     * 获得纹理所对应的瓦片索引。
     * 
     * @return 所对应的瓦片索引。
     */
    public final TileIndex getTile() {
        return tile;
    }
    
    /**
     * 设置比特。
     * 
     * @param pixels 瓦片地图数据。
     */
    public final void setPixels(ByteBuffer pixels) {
        // draw is synchronized on this too, so the buffer is never replaced while draw is
        // uploading it.
        synchronized (this) {
            this.pixels = pixels;
        }
        
        // With a texture already built, dirty makes draw upload into the same id; without one,
        // draw builds the texture from pixels regardless.
        if (this.textureId != 0) {
            this.dirty = true;
        } else {
            this.dirty = false;
        }
    }

    /**
     * 释放纹理。
     * 
     * @param gl OpenGL ES的引用。
     */
    public final void release(GL10 gl) {
        // 纹理数据是否回收，如果没有回收，那么一定是还未读取
        if (pixels != null) {
            // clear resets only position and limit; the reference is then dropped.
            pixels.clear();
            pixels = null;
        }
        // 删除OpenGL纹理
        if (textureId != 0) {
            gl.glDeleteTextures(1, new int[] { textureId }, 0);
            // Resetting the id to 0 makes the next draw with new pixels create a new texture.
            textureId = 0;
        }
    }

    /**
     * 绘制至画布。
     * 
     * @param gl OpenGL ES的引用。
     * @param x 顶点X坐标。
     * @param y 顶点Y坐标。
     */
    public final synchronized void draw(GL10 gl, float x, float y) {
        // Nothing is drawn until pixels arrive or a texture exists.
        if (pixels == null && textureId == 0) {
            return;
        }

        // Push and pop keep the caller's transform, including onDrawFrame's scale, for the next
        // tile.
        gl.glPushMatrix();
        
        // 纹理的定义
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // 启用纹理混合
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        // Source-alpha blending lets transparent overlay pixels show the tiles drawn before them.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        // 移动顶点
        gl.glTranslatef(x, y, 0f);
        // 纹理坐标
        if (texCoords == null) {
            // These pair with the vertices below, so the first row of pixel data sits on the
            // quad's bottom edge, the lower side on screen under the bottom-left origin.
            texCoords = toFloatBuffer(new float[] { 
                    0.0f, 0.0f, 1.0f, 0.0f, 0f, 1.0f, 1.0f, 1.0f });
        }
        // 顶点坐标
        if (vertices == null) {
            // The quad spans size units each way, one pixel per unit under the renderer's
            // projection, in triangle-strip order.
            vertices = toFloatBuffer(new float[] {
                    0.0f, 0.0f,
                    size, 0.0f,
                    0.0f, size,
                    size, size });
        }

        // 创建纹理
        if (textureId == 0 && pixels != null) {
            // 画布添加纹理
            IntBuffer textureBuf = IntBuffer.allocate(1);
            // A non-zero id from here on marks the texture as created.
            gl.glGenTextures(1, textureBuf); // 初始化纹理

            textureId = textureBuf.get(0);
            // 指定一个默认的纹理
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            // 通过参数，控制使用最接近的像素点或插补的像素点
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            // Linear filtering smooths tiles drawn at a scale other than 1, and clamping stops
            // edge texels wrapping. The upload below reads size × size RGBA pixels, so pixels must
            // hold at least size × size × 4 bytes.
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // 选择应用方式
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            // 上传纹理数据
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, size, size,
                    0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
            
            // 释放
            pixels = null;
        }
        // 需要重新绑定的纹理
        else if (this.dirty && pixels != null) {
            // 指定一个默认的纹理
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            // 通过参数，控制使用最接近的像素点或插补的像素点
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // 选择应用方式
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            // 上传纹理数据
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, size, size,
                    0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
            
            // Clearing dirty and dropping pixels makes later draws only bind the texture until
            // setPixels is called again.
            this.dirty = false;
            // 释放
            pixels = null;
        }
        
        // 绑定纹理
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        // 填充顶点
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        // 画图，这里采用三角带的方式，也就是4个点绘制2个三角形
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        
        // 回去原点
        gl.glTranslatef(-x, -y, 0.0f);
        
        // Disabling these states leaves later drawing untextured and unblended unless it enables
        // them itself.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        
        gl.glPopMatrix();
    }
}
