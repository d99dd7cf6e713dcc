/*
 * Renders the map with OpenGL ES: base tiles fetched on a one-thread executor and annotation
 * overlays fetched by an AnnotationThread, each kept in a map keyed by TileIndex and locked on
 * that map. updateView turns a projected center and zoom into a visible tile range and pixel
 * offset, requests missing or unloaded tiles and schedules the annotation thread. onTileLoaded
 * stores pixels for visible tiles, and onDrawFrame, on the GL thread, trims tiles and overlays,
 * then draws the visible ones. Until onSurfaceChanged sets the size, updateView only stores the
 * view; onSurfaceChanged then posts to DefaultCenterHandler, which calls updateView.
 */
package net.tordavan.mapkit.opengl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.tordavan.mapengine.MapEngine;

/**
 * 地图渲染器。
 */
final class MapRenderer implements GLSurfaceView.Renderer, TileCallback {
    /** 瓦片缩放比例。 */
    protected float scale = 1.0f;
    
    /** 地图视图的宽度。 */
    protected int viewWidth = 0;
    
    /** 地图视图的高度。 */
    protected int viewHeight = 0;
    
    /** OpenGL ES 的引用。 */
    private GL10 gl = null;

    /** 地图画布的引用。 */
    GLSurfaceView surfaceView = null;
    
    /** 地图分辨率。 */
    private static final float[] RESOLUTIONS = MapEngine.getResolutions();
    
    /** 地图瓦片大小。 */
    private static final int TILE_SIZE = MapEngine.getTileSize();
    
    /** 当前地图中心点的X坐标。 */
    protected double centerX;
    
    /** 当前地图中心点的Y坐标。 */
    protected double centerY;
    
    /** 当前地图的缩放级别。 */
    protected int zoom;
    
    /** 需要绘制的最大瓦片数据。*/
    private int maxCachedTiles = 0;

    /** 绘制的瓦片最小X坐标。 */
    private int minTileX = 0;

    /** 绘制的瓦片最小Y坐标。 */
    private int minTileY = 0;

    /** 绘制的瓦片最大X坐标。 */
    private int maxTileX = 0;

    /** 绘制的瓦片最大Y坐标。 */
    private int maxTileY = 0;

    /** 绘制的瓦片X偏移。 */
    private double offsetX = 0;

    /** 绘制的瓦片Y偏移。 */
    private double offsetY = 0;

    /** 地图瓦片的HashMap集合。 */
    private HashMap tiles = null;

    /** 地图覆盖层的HashMap集合。 */
    HashMap overlays = null;

    /** 地图瓦片下载器的线程池。 */
    private ExecutorService executor = null;

    /** 正在载入的瓦片。 */
    ConcurrentHashMap loadingTiles = null;

    /** 同步锁对象。 */
    private Object lock = new Object();
    
    /** 地图瓦片请求的缓存。 */
    LinkedHashMap cache = null;
    
    /** 当需要裁减地图覆盖层时。 */
    boolean needsTrim = false;
    
    /** 地图注解渲染线程。 */
    private AnnotationThread annoThread = null;
    
    /** 当视图初始化完毕时，加载默认的中心点。 */
    private Handler handler = new DefaultCenterHandler(this);
    
    /** 地图中心点交叉十字光标顶点缓存。 */
    private FloatBuffer crossBuffer = null;
    
    /**
     * 创建地图渲染器对象。
     */
    public MapRenderer(GLSurfaceView view) {
        // 创建地图画布。
        this.surfaceView = view;
        // 构造地图瓦片HashMap集合。
        this.tiles = new HashMap();
        // 构造地图覆盖层的HashMap集合。
        this.overlays = new HashMap();
        // 瓦片请求线程池
        this.executor = Executors.newFixedThreadPool(1,
                new RenderThreadFactory("RenderTileThread "));
        // 构造正在加载地图的集合。
        this.loadingTiles = new ConcurrentHashMap();
        // 瓦片请求的缓存
        this.cache = new TileRequestCache(this);
        // 注解的渲染线程
        this.annoThread = new AnnotationThread(this);
        // The annotation thread starts in WAITING and loads nothing until the first updateView
        // schedules it.
        this.annoThread.start();
    }
    
    /**
     * 从请求缓存和正在载入的集合中移除瓦片。
     * 
     * @param index 瓦片的索引。
     */
    void removeRequest(TileIndex index) {
        // TileRequestCache is an access-ordered LinkedHashMap that reorders even on get, so it
        // needs this lock; loadingTiles is a ConcurrentHashMap and is updated without one.
        synchronized (cache) {
            cache.remove(index);
        }
        loadingTiles.remove(index);
    }
    
    /**
     * 判断此索引的瓦片是否在活动视区可见。
     * 
     * @param index 瓦片的索引。
     * @return 此瓦片是否在活动视区可见。
     */
    private boolean isVisible(TileIndex index) {
        // Visible means the current zoom and inside the inclusive tile range; e.g. with columns
        // 3..5 and rows 7..8 at zoom 12, (5,8,12) is visible while (6,8,12) and (4,7,11) are not.
        return index.zoom == this.zoom && index.x >= this.minTileX
                && index.x <= this.maxTileX && index.y >= this.minTileY
                && index.y <= this.maxTileY;
    }
    
    /**
     * 请求瓦片数据。
     * 
     * @param request 瓦片的请求对象。
     */
    private void requestTile(TileRequest request) {
        // 添加到缓存，综合考虑是否清除优先级最低的瓦片
        synchronized (cache) {
            // The cache keeps at most 25 requests in access order, so a 26th put evicts the least
            // recently used one; a request for an index already present replaces it. The task
            // submitted next is given only the renderer, not this request.
            cache.put(request.getIndex(), request);
        }
        
        // After releaseTiles shuts the executor down, execute throws; the rejection is logged and
        // no task runs, though the request stays cached until updateView builds a new executor.
        try {
            // 执行
            executor.execute(new TileLoadTask(this));
        } catch (RejectedExecutionException ex) {
            // 抛弃
            Log.w("RejectedExecutionException", ex);
        }
    }
    
    /**
     * 移动并缩放地图。
     * 
     * @param tx 中心点的X坐标。
     * @param ty 中心点的Y坐标。
     * @param zoom 缩放的级别。
     */
    protected final void updateView(double tx, double ty, int zoom) {
        // 防止坐标溢出（移动至越界）。
        if (tx <= 0 || ty <= 0 || zoom < 0) {
            // Non-positive coordinates or a negative zoom leave the stored view unchanged;
            // DefaultCenterHandler relies on this by treating a center still at 0 as unset.
            // RESOLUTIONS is indexed by zoom, so zoom must be below its length.
            return;
        }
        
        this.centerX = tx;
        this.centerY = ty;
        this.zoom = zoom;
        
        // 必须检查视口宽高，因为调用、初始化之间没有确定的次序。 
        if (this.viewWidth <= 0 || this.viewHeight <= 0) {
            // Before onSurfaceChanged sets the size only the view is kept; DefaultCenterHandler
            // reapplies it once the size is known.
            return;
        }

        // 当前的分辨率
        double resolution = RESOLUTIONS[this.zoom];
        
        // 边界框的左上角和右下角的投影坐标。
        int w = this.viewWidth;
        int h = this.viewHeight;
        // Bounds in projected units are the center plus or minus half the view in pixels times the
        // resolution; e.g. 800 × 480 at resolution 2.0 around tx = 100000 gives minX = 100000 −
        // 400 × 2.0 = 99200 and maxX = 100800.
        double minX = tx - w / 2.0 * resolution;
        double minY = ty - h / 2.0 * resolution;
        double maxX = tx + w / 2.0 * resolution;
        double maxY = ty + h / 2.0 * resolution;
        
        // 左上角和右下角切片的列/行号。
        int minTileX = (int)(minX / (TILE_SIZE * resolution));
        // One tile spans TILE_SIZE × resolution units and the casts truncate; with 256-pixel tiles
        // that is 512, so 99200 / 512 = 193.75 gives column 193 and 100800 / 512 = 196.875 gives
        // 196.
        int minTileY = (int)(minY / (TILE_SIZE * resolution));
        int maxTileX = (int)(maxX / (TILE_SIZE * resolution));
        int maxTileY = (int)(maxY / (TILE_SIZE * resolution));
        
        // 左上角瓦片的左上角和右下角的投影坐标
        double minTileLeft = minTileX * TILE_SIZE * resolution;
        double minTileUp = minTileY * TILE_SIZE * resolution;
        
        // 更新地图信息。
        this.minTileX = minTileX;
        this.minTileY = minTileY;
        this.maxTileX = maxTileX;
        this.maxTileY = maxTileY;
        // The offset is the pixel distance from the view's edge to the first tile's edge, zero or
        // negative for a positive minX: continuing the example, (193 × 512 − 99200) / 2.0 = −192.
        this.offsetX = (minTileLeft - minX) / resolution;
        this.offsetY = (minTileUp - minY) / resolution;
        
        // 裁减超出可见区域（主要是放大了）的瓦片
        synchronized (cache) {
            // 快照
            Object[] keys = cache.keySet().toArray();
            // Requests outside the new range are removed over a key snapshot, since removing
            // during a live keySet iteration would throw ConcurrentModificationException.
            for (Object obj : keys) {
                // 从LRU表中移除
                if (!this.isVisible((TileIndex)obj)) {
                    cache.remove(obj);
                }
            }
        }
        
        // A pool shut down by releaseTiles cannot take tasks again, so a new one is created.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1,
                    new RenderThreadFactory("RenderTileThread "));
        }
        
        // 遍历可见的瓦片
        for (int x = minTileX; x <= maxTileX; x++) {
            // A missing holder is created and requested, an unloaded one is requested again, and a
            // loaded one is left as is; the tiles lock covers only the lookup and insert.
            for (int y = minTileY; y <= maxTileY; y++) {
                // 建立KEY
                TileIndex index = TileIndex.of(x, y, this.zoom);
                
                // 获取瓦片
                TileHolder tile = null;
                synchronized (tiles) {
                    tile = (TileHolder)tiles.get(index);
                }
                
                // 没有立即请求
                if (tile == null) {
                    tile = new TileHolder(index);
                    
                    // 添加到HASHMAP
                    synchronized (tiles) {
                        tiles.put(index, tile);
                    }
                    
                    // 发起请求
                    this.requestTile(new TileRequest(index, this));
                }
                // 检查是否需要刷新
                else if (!tile.isLoaded()) {
                    this.requestTile(new TileRequest(index, this));
                }
            }
        }
        
        // 更新层
        if (annoThread == null 
                || annoThread.getState() == Thread.State.TERMINATED) {
            // A thread stopped by releaseTiles(true) cannot be restarted, so a new one replaces
            // it.
            annoThread = new AnnotationThread(this);
            annoThread.start();
        }
        // Each call restarts the annotation countdown with the new range, so quick successive
        // moves load annotations once.
        annoThread.scheduleUpdate(
                this.centerX,
                this.centerY,
                this.zoom,
                this.minTileX,
                this.minTileY,
                this.maxTileX,
                this.maxTileY);
    }
    
    /**
     * A failure is resubmitted only if the request allows a retry and its tile is still visible;
     * it is logged with column, row and zoom either way.
     */
    @Override
    public final void onTileFailed(TileRequest request) {
        // 是否发起重试
        if (request.shouldRetry() && this.isVisible(request.getIndex())) {
            requestTile(request);
        }
        Log.w("MapRenderer", 
                String.format("mapTileRequestFailed: [%d,%d,%d]", 
                        request.getIndex().x, 
                        request.getIndex().y, 
                        request.getIndex().zoom));
    }
    
    /**
     * Pixels for a tile no longer visible are not kept; a visible tile without a holder gets a new
     * one.
     */
    @Override
    public final void onTileLoaded(TileRequest request, Buffer data) {
        // 获取请求对象的索引
        TileIndex index = request.getIndex();

        // 更新GL上下文 - 仅仅在当前的视口可见时。
        if (this.isVisible(index)) {
            TileHolder tile = null;
            synchronized (tiles) {
                tile = (TileHolder)tiles.get(index);
            }
            if (tile != null) {
                tile.setPixels((ByteBuffer)data);
            }
            // 没有立即请求
            else {
                tile = new TileHolder(index);
                tile.setPixels((ByteBuffer)data);
                
                // 添加到HASHMAP
                synchronized (tiles) {
                    tiles.put(index, tile);
                }
            }
        }
        
        // The view renders only on request, so a frame is requested after every load.
        surfaceView.requestRender();
    }
    
    /**
     * 回收页面使用的资源。
     * 
     * @param isShutdown 确实不再使用此渲染器。
     */
    public final void releaseTiles(boolean isShutdown) {
        // Both branches use the gl stored in onSurfaceCreated and keep every map entry, releasing
        // only resources; a shutdown also stops the loader threads, which updateView starts again.
        if (isShutdown) {
            // shutdownNow interrupts the tile loader and drops its queued tasks; the annotation
            // thread stops before its next tile.
            executor.shutdownNow();
            annoThread.shutdown();
            
            synchronized(tiles) {
                // 释放地图瓦片
                Iterator iter = this.tiles.keySet().iterator();
                while (iter.hasNext()) {
                    TileHolder tile = (TileHolder)tiles.get(iter.next());
                    if (tile != null) {
                        tile.release(gl);
                    }
                }
            }
            
            synchronized (overlays) {
                // 释放地图覆盖层
                Iterator iter = overlays.keySet().iterator();
                while (iter.hasNext()) {
                    TileTexture tile = (TileTexture)overlays.get(iter.next());
                    if (tile != null) {
                        tile.release(gl);
                    }
                }
            }
        }
        // 仅仅裁减不可见的覆盖层
        else {
            // Without shutdown every base tile is released but overlays only outside the visible
            // range, so visible annotations keep their textures.
            synchronized (tiles) {
                // 释放地图瓦片
                Iterator iter = tiles.keySet().iterator();
                while (iter.hasNext()) {
                    TileHolder tile = (TileHolder)tiles.get(iter.next());
                    if (tile != null) {
                        tile.release(gl);
                    }
                }
            }
            
            synchronized (overlays) {
                // 释放地图覆盖层
                Iterator iter = overlays.keySet().iterator();
                while (iter.hasNext()) {
                    TileIndex index = (TileIndex)iter.next();
                    TileTexture tile = (TileTexture)overlays.get(index);
                    if (tile != null && !this.isVisible(index)) {
                        tile.release(gl);
                    }
                }
            }
        }
    }
    
    @Override
    public final void onDrawFrame(GL10 gl) {
        // Tiles over maxCachedTiles are freed in two passes, first any from another zoom, then any
        // outside the view, stopping when recycled hits zero; e.g. 36 tiles over a limit of 30
        // gives recycled = 6, and with 4 from old zooms the second pass frees up to 2. Visible
        // tiles are never freed here.
        int recycled = 0;
        // 计算释放瓦片的数量
        if (tiles.size() > maxCachedTiles) {
            recycled = tiles.size() - maxCachedTiles;
            synchronized (tiles) {
                // 优先考虑以前缩放级别的
                Object[] keys = tiles.keySet().toArray();
                for (int i = 0; i < keys.length; i++) {
                    TileIndex index = (TileIndex)keys[i];
                    TileHolder tile = (TileHolder)tiles.get(keys[i]);
                    if (tile != null && index.zoom != this.zoom) {
                        tile.release(gl);
                        tiles.remove(keys[i]);
                        recycled--;
                        if (recycled == 0) {
                            break;
                        }
                    }
                }
                
                // 再处理不可见范围的
                if (tiles.size() > maxCachedTiles) {
                    // 注意快照
                    keys = tiles.keySet().toArray();
                    // A fresh snapshot leaves out entries the first pass removed; recycled carries
                    // its remaining count over.
                    for (int i = 0; i < keys.length; i++) {
                        TileIndex index = (TileIndex)keys[i];
                        TileHolder tile = (TileHolder)tiles.get(keys[i]);
                        if (tile != null && !this.isVisible(index)) {
                            tile.release(gl);
                            tiles.remove(keys[i]);
                            recycled--;
                            if (recycled == 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 释放不可见的覆盖层瓦片
        if (this.needsTrim) {
            // needsTrim is set by the annotation thread after a full pass; the textures outside
            // the view are deleted here, on the GL thread.
            this.needsTrim = false;
            synchronized (this.overlays) {
                // 快照
                Object[] keys = this.overlays.keySet().toArray();
                for (Object key : keys) {
                    TileTexture texture = (TileTexture)this.overlays.get(key);
                    TileIndex index = texture.getTile();
                    if (!this.isVisible(index)) {
                        texture.release(gl);
                        this.overlays.remove(key);
                    }
                }
            }
        }
 
        // 清除背景
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // 重置前复位
        gl.glLoadIdentity();
        
        // glClearColor affects later clears, so this grey is used from the next frame's glClear
        // on.
        gl.glClearColor(0.94f, 0.94f, 0.94f, 1.0f);
        
        // 地图缩放
        gl.glLoadIdentity(); // 复位
        // A scale other than 1 zooms about the view's center, so with 800 × 480 the point (400,
        // 240) stays fixed; the glLoadIdentity above drops the previous frame's transform.
        if (this.scale != 1.0f) {
            // 屏幕中心点
            gl.glTranslatef(this.viewWidth / 2, this.viewHeight / 2, 0f);
            gl.glScalef(this.scale, this.scale, 1f);
            gl.glTranslatef(-this.viewWidth / 2, -this.viewHeight / 2, 0f);
        }
        
        // 地图瓦片
        synchronized (tiles) {
            Iterator iter = tiles.values().iterator();
            while(iter.hasNext()) {
                TileHolder tile = (TileHolder)iter.next();
                if (tile != null) {
                    TileIndex index = tile.getTile();
                    if (this.isVisible(index)) {
                        // Placement is the offset plus whole tiles from the first column and row;
                        // in the example, column 195 lands at −192 + 2 × 256 = 320. With the
                        // bottom-left origin, higher rows are drawn higher on screen.
                        tile.draw(
                                gl,
                                (float)(this.offsetX + (index.x - this.minTileX) * TILE_SIZE),
                                (float)(this.offsetY + (index.y - this.minTileY) * TILE_SIZE));
                    }
                }
            }
        }

        // 地图覆盖层
        synchronized (this.overlays) {
            Iterator iter = this.overlays.values().iterator();
            while(iter.hasNext()) {
                TileTexture tile = (TileTexture)iter.next();
                TileIndex index = tile.getTile();
                if (this.isVisible(index)) {
                    // Overlays are drawn after the tiles at the same placement, so blending puts
                    // them on top.
                    tile.draw(
                            gl,
                            (float)(this.offsetX + (index.x - this.minTileX) * TILE_SIZE),
                            (float)(this.offsetY + (index.y - this.minTileY) * TILE_SIZE));
                }
            }
        }
    }
    
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // 当可视区域改变
        gl.glViewport(0, 0, width, height);
        // The projection maps one unit to one pixel with the origin at the bottom-left, which the
        // tile offsets assume.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, 0, width, 0, height);// 坐标不反转
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        // 视图宽高
        this.viewWidth = width;
        // The stored size lets updateView proceed; the cache limit computed next is twice the
        // tiles across times down, e.g. 800 × 480 with 256-pixel tiles gives 2 × (int)4.125 ×
        // (int)2.875 = 16.
        this.viewHeight = height;
        // 缓存地图瓦片的最大数量，是屏幕可以同时显示的瓦片数量的2倍。
        this.maxCachedTiles = 2 * (int)(1.0 * width / TILE_SIZE + 1.0) * 
                (int)(1.0 * height / TILE_SIZE + 1.0);
        
        // 更新地图中心标
        float[] vertices = new float[] {
                width / 2 - 10,  height / 2,
                width / 2 + 10,  height / 2,

                width / 2,  height / 2 - 10,
                width / 2,  height / 2 + 10,
        };
        ByteBuffer buf = ByteBuffer.allocateDirect(vertices.length * 4);
        buf.order(ByteOrder.nativeOrder());
        crossBuffer = buf.asFloatBuffer();
        crossBuffer.put(vertices);
        crossBuffer.position(0);
        
        // DefaultCenterHandler then applies the view on the thread that created the renderer, not
        // on the GL thread.
        handler.sendEmptyMessage(1);
    }
    
    /**
     * gl is kept for releaseTiles, which the view's lifecycle calls rather than a renderer
     * callback.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // 初始化环境
        this.gl = gl;
    }
}
