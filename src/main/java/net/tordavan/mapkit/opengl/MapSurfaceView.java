/*
 * Wraps the map renderer in a GLSurfaceView. The constructor installs a MapRenderer, and the
 * public methods turn longitude, latitude, zoom and scale requests into renderer updates. The
 * lifecycle overrides switch to on-demand rendering and release textures on pause and on surface
 * loss.
 */
package net.tordavan.mapkit.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import net.tordavan.mapkit.util.MercatorProjection;

/**
 * OpenGLES地图画布。
 */
public class MapSurfaceView extends GLSurfaceView {
    /** 地图渲染器。 */
    private MapRenderer renderer = null;
    
    /**
     * 创建地图画布。
     * 
     * @param context 应用程序的上下文环境。
     */
    public MapSurfaceView(Context context) {
        super(context);
        
        // 设置地图渲染器。
        setRenderer(renderer = new MapRenderer(this));
    }

    /**
     * 移动地图到指定的地理位置和缩放级别。
     * 如果经纬度参数为负数，则地图仅仅缩放到指定级别；
     * 如果缩放参数为负数，则地图仅仅移动到指定位置。
     * 
     * @param longitude 经度。
     * @param latitude 纬度。
     * @param zoom 地图缩放的级别。
     */
    public final void moveTo(double longitude, double latitude, int zoom) {
        if (renderer != null) {
            // A negative longitude or latitude keeps the current center, and a negative zoom the
            // current zoom; e.g. moveTo(-1, -1, 12) only zooms to level 12.
            if (longitude < 0.0 || latitude < 0.0) {
                renderer.updateView(renderer.centerX, renderer.centerY, (zoom < 0) ? renderer.zoom : zoom);
            } else {
                double tx = MercatorProjection.longitudeToX(longitude);
                double ty = MercatorProjection.latitudeToY(latitude);
                renderer.updateView(tx, ty, (zoom < 0) ? renderer.zoom : zoom);
            }
        }
    }
    
    /**
     * 设置显示的缩放比例。
     * 
     * @param scale 缩放比例因子。
     */
    public final void setScale(float scale) {
        // The scale only changes the drawing transform in onDrawFrame; the loaded tile range stays
        // the same.
        renderer.scale = scale;
        this.requestRender();
    }
    
    /**
     * 放大地图到下一个缩放级别。
     * 
     * @return 是否缩放成功。
     */
    public final boolean zoomIn() {
        boolean ok = false;
        if (renderer != null) {
            renderer.updateView(
                    renderer.centerX, 
                    renderer.centerY, 
                    renderer.zoom + 1);
            
            // true reports only that a renderer exists; updateView may still ignore the new level.
            ok = true;
        }
        return ok;
    }
    
    /**
     * 缩小地图到上一个缩放级别。
     * 
     * @return 是否缩放成功。
     */
    public final boolean zoomOut() {
        boolean ok = false;
        if (renderer != null) {
            renderer.updateView(
                    renderer.centerX, 
                    renderer.centerY, 
                    renderer.zoom - 1);
            
            // From zoom 0 this asks for −1, which updateView ignores, yet true is still returned.
            ok = true;
        }
        return ok;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing frees textures but keeps tile entries and loader threads.
        renderer.releaseTiles(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // From now on, frames are drawn only on requestRender.
        super.surfaceCreated(holder);
        // 仅在请求时才渲染。
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 释放纹理资源。
        renderer.releaseTiles(true);
        // Textures are released and loaders stopped before the base class handles the surface
        // loss.
        super.surfaceDestroyed(holder);
    }
}
