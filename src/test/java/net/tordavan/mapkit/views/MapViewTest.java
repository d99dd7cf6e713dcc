/*
 * Drives the app's MapView, started through AppHarness, with single-pointer touch events. It
 * checks its Projection, where child views with MapView.LayoutParams are placed and how they
 * follow a drag, and how taps, long presses and draws reach overlays. Noting overlays record each
 * call in calls, so both the order and the target can be asserted.
 */
package net.tordavan.mapkit.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tordavan.map.AppHarness;
import net.tordavan.map.MainActivity;
import net.tordavan.map.R;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.overlay.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private MainActivity main;
    private MapView map;
    private final List<String> calls = new ArrayList<>();

    /** Notes each call it gets and takes taps and presses when told to. */
    private final class Noting extends Overlay {
        private final String name;
        private final boolean takes;

        /**
         * visible is applied at construction, and takes is what both the tap and the press
         * handlers return.
         */
        Noting(String name, boolean takes, boolean visible) {
            super(main);
            this.name = name;
            this.takes = takes;
            setVisible(visible);
        }

        @Override
        protected void draw(Canvas canvas, MapView mapView) {
            calls.add("draw " + name);
        }

        @Override
        public boolean onSingleTap(MotionEvent event, MapView mapView) {
            // Records x so the assertions can tell which event was delivered.
            calls.add("tap " + name + " " + (int) event.getX());
            return takes;
        }

        @Override
        public boolean onLongPress(MotionEvent event, MapView mapView) {
            calls.add("press " + name + " " + (int) event.getX());
            return takes;
        }
    }

    @Before
    public void setUp() throws Exception {
        main = AppHarness.startMap();
        map = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at time now with zero meta state.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        // Idling runs anything the map posted for the gesture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void projectionUndoesItselfAndChildViewsStandOnTheirPointAsTheMapMoves() {
        Projection projection = map.getProjection();
        // Converting a pixel to a point and back gives the same pixel.
        assertEquals(new Point(31, 47), projection.toPixels(projection.fromPixels(31, 47), null));
        GeoPoint centre = projection.fromPixels(map.getWidth() / 2f, map.getHeight() / 2f);
        Point northEast = projection.toPixels(new GeoPoint(centre.getLatitudeE6() + 10000,
                centre.getLongitudeE6() + 10000), new Point());
        // A greater latitude lies up the screen and a greater longitude to the right.
        assertTrue(northEast.x > map.getWidth() / 2 && northEast.y < map.getHeight() / 2);

        GeoPoint at = projection.fromPixels(100, 120);
        View child = new View(main);
        map.addView(child, new MapView.LayoutParams(40, 20, at, 5));
        shadowOf(Looper.getMainLooper()).idle();
        // Worked case: the point is at pixel (100,120). A width of 40 gives left 80 and right 120,
        // centred on x. The bottom is at 125, 5 below the point, matching the 5 passed above, and
        // the top is 20 above that.
        assertEquals(Arrays.asList(80, 105, 120, 125), Arrays.asList(child.getLeft(),
                child.getTop(), child.getRight(), child.getBottom()));
        drag(200, 200, 30, -20);
        // A drag of 30, -20 moves the point with the finger, from (100,120) to (130,100).
        assertEquals(new Point(130, 100), projection.toPixels(at, null));
        // The child moves with its point: left 80 + 30, bottom 125 - 20.
        assertEquals(110, child.getLeft());
        assertEquals(105, child.getBottom());
    }

    @Test
    public void tapsAndLongPressesReachTheTopmostVisibleOverlayThatTakesThem() throws Exception {
        map.getOverlays().add(new Noting("lower", true, true));
        map.getOverlays().add(new Noting("upper", false, true));
        // Hidden, although it would take taps.
        map.getOverlays().add(new Noting("hidden", true, false));

        // A long press goes by the main looper's clock, which the map's threads leave alone.
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        // Confirms the clock stood still while idling, so no long-press timeout could fire before
        // the up.
        assertFalse(AppHarness.idleUntil(() -> SystemClock.uptimeMillis() != now, 100));
        touch(MotionEvent.ACTION_UP, 50, 60);
        // The tap goes to the last-added overlay first. hidden is skipped, and upper returns
        // false, so it passes on to lower.
        assertEquals(Arrays.asList("tap upper 50", "tap lower 50"), calls);
        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 70, 60);
        // Advancing the main looper by the long-press timeout fires the press while the pointer is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(MotionEvent.ACTION_UP, 70, 60);
        // Presses travel the same way as taps, and the up after a press brings no tap.
        assertEquals(Arrays.asList("press upper 70", "press lower 70"), calls);
        calls.clear();
        // A 40 px drag followed by the timeout gives neither a tap nor a press.
        drag(90, 60, 40, 0);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        assertEquals(Arrays.asList(), calls);

        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // Drawing runs in the order the overlays were added, the reverse of taps, and the hidden
        // overlay is not drawn.
        assertEquals(Arrays.asList("draw lower", "draw upper"), calls);
    }
}
