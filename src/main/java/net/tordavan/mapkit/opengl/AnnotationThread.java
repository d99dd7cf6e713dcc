/*
 * Loads annotation images for the visible tile range on a background thread and hands them to the
 * renderer as overlay textures. scheduleUpdate records the view and sets the state to IDLE. run
 * then counts down up to 300 one-millisecond parks, and each new call restarts that count, before
 * it switches to LOADING and calls loadAnnotations. A pass checks the state before every tile, so
 * a newer scheduleUpdate or a shutdown ends it early. Overlay entries are read and written under a
 * lock on renderer.overlays, the map the GL thread draws and trims.
 */
package net.tordavan.mapkit.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.LockSupport;

import net.tordavan.mapengine.MapEngine;

/**
 * 地图注解渲染线程。
 */
final class AnnotationThread extends Thread {
    /**
     * The view of the pending load, written by scheduleUpdate on the caller's thread; the later
     * volatile write of state makes these plain fields visible to this thread.
     */
    private double centerX;
    
    private double centerY;
    
    private int zoom;
    
    private int minX;

    private int minY;
    
    private int maxX;
    
    private int maxY;
    
    /** 地图渲染器的引用。 */
    final MapRenderer renderer;
    
    /** 螺旋型坐标顺序。 */
    final int[] spiralX = { 0, 0, 1, 1, 1, 0, -1, -1, -1, -1, 0, 1, 2, 2,
            2, 2, 2, 1, 0, -1, -2, -2, -2, -2, -2, -2, -1, 0, 1, 2, 3, 3,
            3, 3, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -3, -3, -3, -3, -3,
            -2, -1, 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0, -1,
            -2, -3, -4, -4, -4, -4, -4, -4, -4, -4, -4 };
    
    /**
     * Paired with spiralX by position: entry i is the offset (spiralX[i], spiralY[i]) from the
     * middle tile, starting (0,0), (0,1), (1,1), (1,0), so tiles near the middle load first; both
     * arrays hold 81 entries.
     */
    final int[] spiralY = { 0, 1, 1, 0, -1, -1, -1, 0, 1, 2, 2, 2, 2,
            1, 0, -1, -2, -2, -2, -2, -2, -1, 0, 1, 2, 3, 3, 3, 3, 3, 3, 2,
            1, 0, -1, -2, -3, -3, -3, -3, -3, -3, -3, -2, -1, 0, 1, 2, 3,
            4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0, -1, -2, -3, -4, -4, -4, -4,
            -4, -4, -4, -4, -4, -3, -2, -1, 0, 1, 2, 3, 4 };
    
    /** 线程已经停止。 */
    private final int STATE_STOPPED = -1;

    /** 线程空闲。 */
    private final int STATE_IDLE = 0;

    /** 线程正在加载。 */
    private final int STATE_LOADING = 1;

    /** 加载被新的请求打断。 */
    private final int STATE_INTERRUPTED = 2;
    
    /** 线程等待。 */
    private final int STATE_WAITING = 3;

    /** 当前任务状态。 */
    private volatile int state = STATE_WAITING;
    
    /** 等待时间片。 */
    private volatile int waitTicks = 300;
    
    /**
     * Creates a new {@link AnnotationThread} instance.
     */
    public AnnotationThread(MapRenderer renderer) {
        super();
        this.renderer = renderer;
        this.setName("RenderAnnoThread");
        this.setPriority(Thread.NORM_PRIORITY);
    }

    /**
     * 加载注解。
     * 
     * @return 加载结束后的状态。
     */
    private int loadAnnotations() {
        // 快照值
        int minX = this.minX;
        // The bounds are copied once so count and the direct loop use one range even if
        // scheduleUpdate rewrites the fields mid-pass; the spiral branch reads the fields
        // themselves.
        int minY = this.minY;
        int maxX = this.maxX;
        int maxY = this.maxY;
        
        // 检查此位置是否有注解
        if (!MapEngine.hasAnnotations(this.centerX, this.centerY, this.zoom)) {
            // With no annotations here, nothing loads, existing overlays stay, and needsTrim is
            // left unset.
            return STATE_WAITING;
        }

        // 计算加载的数量
        int count = (maxY - minY + 1) * (maxX - minX + 1);

        // 螺旋型加载
        // The spiral reaches 4 tiles either side of the middle, so it serves ranges at most 9
        // columns wide and 9 rows tall.
        if (maxX - minX <= 8 && maxY - minY <= 8) {
            // 已加载的数量
            int loaded = 0;
            
            // 中心点
            int centerX = (this.maxX + this.minX) / 2;
            // Middle tile by integer division, e.g. columns 3..8 give (8 + 3) / 2 = 5, so an
            // even-width range has one more column on the high side.
            int centerY = (this.maxY + this.minY) / 2;
            
            // 螺旋型加载
            for (int i = 0; i < spiralX.length; i++) {
                // A newer scheduleUpdate moves state off LOADING, which ends this pass early.
                if (state != STATE_LOADING) {
                    return STATE_INTERRUPTED;
                }
                int x = spiralX[i] + centerX; 
                int y = spiralY[i] + centerY;

                // 是否越界
                if (x < this.minX || x > this.maxX || y < this.minY || y > this.maxY) {
                    // Offsets outside the range are skipped without counting toward loaded, which
                    // happens whenever the range is narrower than 9 tiles.
                    continue;
                }
                
                // 创建索引
                TileIndex index = TileIndex.of(x, y, this.zoom);
                // 图片字节数据
                byte[] buffer = MapEngine.getAnnotationImage(index.x, index.y);

                // 读取完毕，转换为直接内存
                if (buffer != null) {
                    // The bytes are copied into direct native-order memory for the GL upload;
                    // position is reset to 0 after put so the upload starts at the first byte.
                    ByteBuffer image = ByteBuffer.allocateDirect(buffer.length);
                    image.order(ByteOrder.nativeOrder());
                    image.put(buffer);
                    image.position(0);
                    
                    TileTexture tile = null;
                    // The lock covers only the lookup and, below, the insert, not setPixels or the
                    // render request.
                    synchronized (renderer.overlays) {
                        tile = (TileTexture)renderer.overlays.get(index);
                    }
                    // 生成纹理
                    if (tile != null) {
                        tile.setPixels(image);
                    }
                    // 创建新的瓦片纹理对象
                    else {
                        tile = new TileTexture(index);
                        tile.setPixels(image);
                        
                        // 置入到瓦片的队列
                        synchronized (renderer.overlays) {
                            renderer.overlays.put(index, tile);
                        }
                    }
                    // 更新
                    renderer.surfaceView.requestRender();
                }

                // loaded counts every in-range offset whether or not an image came back; once it
                // equals count, e.g. 3 × 2 = 6 for columns 2..4 and rows 5..6, the rest of the
                // spiral is skipped.
                if (++loaded == count) {
                    break;
                }
            }
        }
        // 直接加载
        else {
            // Wider or taller ranges are walked from the largest column and row down; as in the
            // spiral, an index's existing texture is reused, since only the GL thread can delete one.
            for (int x = maxX; x >= minX; x--) {
                for (int y = maxY; y >= minY; y--) {
                    if (state != STATE_LOADING) {
                        return STATE_INTERRUPTED;
                    }
                    // 创建索引
                    TileIndex index = TileIndex.of(x, y, this.zoom);
                    // 图片字节数据
                    byte[] buffer = MapEngine.getAnnotationImage(index.x, index.y);
    
                    // 读取完毕，转换为直接内存
                    if (buffer != null) {
                        ByteBuffer image = ByteBuffer.allocateDirect(buffer.length);
                        image.order(ByteOrder.nativeOrder());
                        image.put(buffer);
                        image.position(0);
                        
                        // 创建瓦片
                        TileTexture tile = null;
                        synchronized (renderer.overlays) {
                            tile = (TileTexture)renderer.overlays.get(index);
                        }
                        if (tile == null) {
                            tile = new TileTexture(index);
                        }
                        tile.setPixels(image);

                        // 置入到瓦片的队列
                        synchronized (renderer.overlays) {
                            renderer.overlays.put(index, tile);
                        }
                        // 更新
                        renderer.surfaceView.requestRender();
                    }
                }
            }
        }
        
        // 延时处理
        renderer.needsTrim = true;
        // Only a pass that runs to the end sets needsTrim, so the GL thread drops overlays outside
        // the new range on its next frame; an interrupted pass leaves that to the following pass.
        return STATE_WAITING;
    }
    
    /**
     * 更新渲染。
     * 
     * @param minX 最小列
     * @param minY 最小行
     * @param maxX 最大列
     * @param maxY 最大行
     */
    public final synchronized void scheduleUpdate(
            double centerX,
            double centerY,
            int zoom,
            int minX,
            int minY,
            int maxX,
            int maxY) 
    {
        // These plain fields are written before the volatile state writes below, which publish
        // them to the loading thread once it reads state.
        this.centerX = centerX;
        this.centerY = centerY;
        this.zoom = zoom;
        
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        
        // 原地停泊
        this.state = STATE_WAITING;
        // The countdown restarts at 300 on every call, so a burst of updates closer together than
        // the countdown yields one load after the last. IDLE is written after the count, so a run
        // loop that sees IDLE also sees the fresh count.
        this.waitTicks = 300;
        // Leaving LOADING also stops a pass that is already running.
        this.state = STATE_IDLE;
    }
    
    /**
     * 停止线程：本次加载在下一个瓦片前结束，随后线程退出。
     */
    public final synchronized void shutdown() {
        // A thread stopped this way ends, and MapRenderer.updateView then creates a new one, since
        // a Thread cannot be started twice.
        this.state = STATE_STOPPED;
    }
    
    /**
     * @see java.lang.Thread#run()
     */
    @Override
    public final void run() {
        // 重复运行
        while (this.state != STATE_STOPPED) {
            // Each tick parks for up to one millisecond; leaving IDLE, as shutdown does, ends the
            // wait early.
            while (this.state == STATE_IDLE && this.waitTicks > 0) {
                this.waitTicks--;
                LockSupport.parkNanos(1000000L);
            }
            
            // Loading starts only if the wait ran out of ticks while still IDLE.
            if (this.state == STATE_IDLE) {
                // 开始加载
                this.state = STATE_LOADING;
                // The returned state is not stored; the thread stays LOADING until the next
                // scheduleUpdate.
                this.loadAnnotations();
            }
            LockSupport.parkNanos(1000000L);
        }
    }
}
