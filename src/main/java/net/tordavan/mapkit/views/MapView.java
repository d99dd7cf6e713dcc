/*
 * Hosts an OpenGL map surface as child 0, draws the visible overlays right after it, and lays out
 * the other children at geographic points. The center is kept in projected Mercator meters with an
 * integer zoom, and every pan or zoom goes through moveTo, which clamps the zoom, passes degrees
 * to the surface and triggers layout and redraw. One-finger drags pan the map. Two fingers apply a
 * live scale that snaps to a whole zoom level when a finger lifts. An untouched tap or a held
 * press goes to the overlays, topmost first.
 */
package net.tordavan.mapkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.mapengine.MapEngine;
import net.tordavan.mapkit.TouchSample;
import net.tordavan.mapkit.ViewportState;
import net.tordavan.mapkit.opengl.MapSurfaceView;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.util.MercatorProjection;
import net.tordavan.mapkit.views.overlay.Overlay;

/**
 * 地图视图。
 * 第一个子视图是OpenGL地图画布，覆盖层画在它之上；其他子视图按{@link LayoutParams}放在地理位置上，
 * 随地图移动。拖动平移地图，双指缩放地图，单击和长按交给覆盖层。
 */
public class MapView extends ViewGroup {
    /** 各缩放级别的分辨率（每像素的投影单位），与渲染器相同。 */
    private static final float[] RESOLUTIONS = MapEngine.getResolutions();

    /** 地图画布。 */
    private final MapSurfaceView surfaceView;

    /** 覆盖层列表，后加入的画在上面。 */
    private final List overlays = new ArrayList();

    /** 地图控制器。 */
    private final MapController controller = new MapController(this);

    /** 坐标转换。 */
    private final Projection projection = new Projection(this);

    /** 中心点的投影X坐标。 */
    double centerX = MercatorProjection.longitudeToX(116.396283);

    /** 中心点的投影Y坐标。 */
    double centerY = MercatorProjection.latitudeToY(39.908858);

    /** 缩放级别。 */
    int zoom = 11;

    /** 双指缩放时的视图状态。 */
    private final ViewportState viewport = new ViewportState();

    /** 当前的触摸采样。 */
    private final TouchSample sample = new TouchSample();

    /**
     * Scratch copies of at most two pointers, refilled on every onTouchEvent; a third finger is
     * never read.
     */
    private final float[] xs = new float[2];
    private final float[] ys = new float[2];
    private final float[] sizes = new float[2];
    private final int[] pointerIds = new int[2];

    /** 上次触摸的位置。 */
    private float lastX;
    private float lastY;

    /** 双指缩放开始时两指的距离。 */
    private float startLength;

    /** 本次触摸是否已拖动、缩放或长按。 */
    private boolean moved;
    /**
     * pinched stays true until the next ACTION_DOWN, so after one finger of a pinch lifts, the
     * remaining finger neither pans nor counts as a tap.
     */
    private boolean pinched;
    private boolean longPressed;

    /** 按下时的事件，长按时交给覆盖层。 */
    private MotionEvent downEvent = null;

    /** 拖动的最小距离。 */
    private final int touchSlop;

    /** 长按。 */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread after the long-press timeout unless a drag, a second finger,
            // UP or CANCEL removed it first. Setting longPressed keeps the later UP from also
            // counting as a tap, and overlays are asked topmost first until one consumes the
            // press.
            longPressed = true;
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = (Overlay)overlays.get(i);
                if (overlay.isVisible() && overlay.onLongPress(downEvent, MapView.this)) {
                    break;
                }
            }
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        viewport.reset(1.0f);
        surfaceView = new MapSurfaceView(context);
        // Inserted at index 0 so it draws before every other child; drawChild and onLayout
        // recognise it by reference.
        addView(surfaceView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The renderer keeps this view until its surface has a size.
        moveTo(centerX, centerY, zoom);
    }

    public final MapController getController() {
        return controller;
    }

    public final Projection getProjection() {
        return projection;
    }

    public final int getZoomLevel() {
        return zoom;
    }

    /**
     * 由Activity的onResume调用。
     */
    public final void onResume() {
        surfaceView.onResume();
    }

    /**
     * 由Activity的onPause调用，释放瓦片纹理。
     */
    public final void onPause() {
        surfaceView.onPause();
    }

    /**
     * @return 覆盖层列表，可以加入和移除覆盖层。
     */
    public final List getOverlays() {
        return overlays;
    }

    /**
     * @return 屏幕上一个像素的投影长度，含双指缩放的比例。
     */
    final double getPixelSize() {
        // Projected meters per screen pixel: at resolution r with a pinch scale of 2, one pixel
        // spans r / 2, so content looks twice as large before the zoom snaps.
        return RESOLUTIONS[zoom] / viewport.getScale();
    }

    /**
     * 移动并缩放地图，渲染器随之更新。
     * 
     * @param x 中心点的投影X坐标。
     * @param y 中心点的投影Y坐标。
     * @param zoom 缩放级别，限制在引擎的级别范围内。
     */
    final void moveTo(double x, double y, int zoom) {
        this.centerX = x;
        this.centerY = y;
        // Clamping keeps RESOLUTIONS[zoom] in range: with n levels, a request for -1 becomes 0 and
        // a request for n becomes n - 1, which also bounds pinch snaps and setZoom calls.
        this.zoom = Math.max(0, Math.min(RESOLUTIONS.length - 1, zoom));
        // The surface takes degrees, so the meters are turned back through the inverse projection.
        surfaceView.moveTo(MercatorProjection.xToLongitude(x), MercatorProjection.yToLatitude(y),
                this.zoom);
        // Child views follow their points, overlays are redrawn.
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // Overlays lie on the map and under the other child views.
        if (child == surfaceView) {
            for (int i = 0; i < overlays.size(); i++) {
                Overlay overlay = (Overlay)overlays.get(i);
                if (overlay.isVisible()) {
                    overlay.dispatchDraw(canvas, this);
                }
            }
        }
        return more;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured against this view's own specs, and the view itself takes the full
        // size the specs allow.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point pixel = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == surfaceView) {
                child.layout(0, 0, r - l, b - t);
            } else if (child.getLayoutParams() instanceof LayoutParams) {
                // The child's bottom center stands on its point, moved down by offsetY.
                LayoutParams lp = (LayoutParams)child.getLayoutParams();
                projection.toPixels(lp.point, pixel);
                // Example: a point at pixel (200, 300), a 40 by 60 child and offsetY 10 give top
                // 250 and bounds 180, 250, 220, 310; the one Point is reused for every child.
                int top = pixel.y - h + lp.offsetY;
                child.layout(pixel.x - w / 2, top, pixel.x - w / 2 + w, top + h);
            } else {
                // Children without map LayoutParams sit at the top-left corner at their measured
                // size.
                child.layout(0, 0, w, h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only the first two pointers are copied; the flag passed to TouchSample.set is false only
        // for UP and CANCEL.
        int count = Math.min(event.getPointerCount(), 2);
        for (int i = 0; i < count; i++) {
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
            sizes[i] = event.getSize(i);
            pointerIds[i] = event.getPointerId(i);
        }
        TouchSample.set(sample, count, xs, ys, sizes, pointerIds, action,
                action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL,
                event.getEventTime());

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastX = sample.getCenterX();
            lastY = sample.getCenterY();
            moved = false;
            pinched = false;
            longPressed = false;
            // The copy from the previous gesture is recycled before it is replaced; obtain makes a
            // private copy because the framework reuses the event after dispatch.
            if (downEvent != null) {
                downEvent.recycle();
            }
            downEvent = MotionEvent.obtain(event);
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger cancels the long press and fixes startLength as the reference for
            // the scale ratio.
            if (sample.isTwoPoint()) {
                removeCallbacks(longPress);
                pinched = true;
                startLength = sample.getLength();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (pinched) {
                // startLength > 0 keeps the ratio finite when both fingers start on one spot; a
                // length going from 150 to 300 gives scale 2.
                if (sample.isTwoPoint() && startLength > 0) {
                    // The map is scaled about the view center while the fingers move.
                    viewport.reset(sample.getLength() / startLength);
                    surfaceView.setScale(viewport.getScale());
                    requestLayout();
                    invalidate();
                }
            } else {
                float dx = sample.getCenterX() - lastX;
                float dy = sample.getCenterY() - lastY;
                // The slop test gates only the first movement; once moved is set, every delta
                // pans, even a single pixel.
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                    // lastX and lastY advance on every pan so each move applies only its own
                    // delta: a 10 px drag to the right at 20 m per pixel moves centerX 200 m west.
                    lastX = sample.getCenterX();
                    lastY = sample.getCenterY();
                    // Dragging right shows what lies west, dragging down what lies north.
                    moveTo(centerX - dx * getPixelSize(), centerY + dy * getPixelSize(), zoom);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Rounding examples: scale 0.5 gives -1, 1.3 gives log2 of about 0.38 and rounds to 0
            // so the map snaps back, and 3 gives about 1.58 and rounds to 2; moveTo then clamps
            // zoom + levels.
            if (pinched && viewport.getScale() != 1.0f) {
                // Settle on the nearest zoom level: a scale of 2 is one level in.
                int levels = (int)Math.round(Math.log(viewport.getScale()) / Math.log(2));
                // The live scale is cleared on both the viewport state and the surface before
                // moveTo, so getPixelSize uses the new level alone.
                viewport.reset(1.0f);
                surfaceView.setScale(1.0f);
                moveTo(centerX, centerY, zoom + levels);
            }
            break;
        case MotionEvent.ACTION_UP:
            removeCallbacks(longPress);
            // A tap needs no drag, no pinch and no long press in this gesture; overlays are asked
            // topmost first, and the first that returns true ends the search.
            if (!moved && !pinched && !longPressed) {
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    Overlay overlay = (Overlay)overlays.get(i);
                    if (overlay.isVisible() && overlay.onSingleTap(event, this)) {
                        break;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(longPress);
            break;
        }
        // Every event is consumed, so this view keeps receiving the MOVE and UP events of each
        // gesture it saw start.
        return true;
    }

    /**
     * 地图子视图的布局参数：子视图底边中点放在地理位置上。
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** 子视图所在的地理位置。 */
        public GeoPoint point;

        /** 向下的偏移（像素），负数向上。 */
        public int offsetY;

        /**
         * point must be set before layout, since onLayout projects it for each visible child that
         * carries these params.
         */
        public LayoutParams(int width, int height, GeoPoint point, int offsetY) {
            super(width, height);
            this.point = point;
            this.offsetY = offsetY;
        }
    }
}
