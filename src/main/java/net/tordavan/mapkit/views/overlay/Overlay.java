package net.tordavan.mapkit.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import net.tordavan.mapkit.views.MapView;

/**
 * 地图覆盖层：画在地图之上，接收地图上的单击和长按。
 */
public abstract class Overlay {
    /** 应用程序的上下文环境。 */
    protected final Context context;

    /** 是否可见。 */
    private boolean visible = true;

    /**
     * 创建地图覆盖层。
     * 
     * @param context 应用程序的上下文环境。
     */
    public Overlay(Context context) {
        this.context = context;
    }

    /**
     * 绘制覆盖层。
     * 
     * @param canvas 画布。
     * @param mapView 地图视图。
     */
    protected abstract void draw(Canvas canvas, MapView mapView);

    /**
     * 由地图视图调用，绘制覆盖层。
     * 
     * @param canvas 画布。
     * @param mapView 地图视图。
     */
    public final void dispatchDraw(Canvas canvas, MapView mapView) {
        draw(canvas, mapView);
    }

    /**
     * 地图被单击时执行。
     * 
     * @return 是否处理了此事件。
     */
    public boolean onSingleTap(MotionEvent event, MapView mapView) {
        return false;
    }

    /**
     * 地图被长按时执行。
     * 
     * @return 是否处理了此事件。
     */
    public boolean onLongPress(MotionEvent event, MapView mapView) {
        return false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
