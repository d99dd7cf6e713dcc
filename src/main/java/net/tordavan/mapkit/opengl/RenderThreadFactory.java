/*
 * Creates normal-priority threads named by the prefix plus a per-factory count, so tile pool
 * threads are named "RenderTileThread 0", "RenderTileThread 1" and so on. Each pool MapRenderer
 * builds gets a new factory, so numbering restarts at 0.
 */
package net.tordavan.mapkit.opengl;

import java.util.concurrent.ThreadFactory;

/**
 * 线程工厂。
 */
final class RenderThreadFactory implements ThreadFactory {
    /** 线程名字的前缀。 */
    private final String namePrefix;
    
    /** 线程的优先级。 */
    private final int priority = Thread.NORM_PRIORITY;
    
    /** 线程的计数器。 */
    private int threadCount = 0;
    
    /**
     * 创建渲染线程工厂对象。
     * 
     * @param prefix 线程的前缀。
     */
    public RenderThreadFactory(String prefix) {
        this.namePrefix = prefix;
        this.threadCount = 0;
    }
    
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(priority);
        thread.setName(namePrefix + threadCount);
        threadCount++;
        return thread;
    }
}
