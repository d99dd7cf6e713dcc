package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.tordavan.map.api.PrefsUtils;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the map screen, its gestures, the location, the locate button and the download tip. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    static GeoPoint center(MapView map) {
        return map.getProjection().fromPixels(map.getWidth() / 2f, map.getHeight() / 2f);
    }

    static void assertAt(double lat, double lon, GeoPoint p) {
        assertEquals(lat, p.getLatitudeE6() / 1E6, 1E-4);
        assertEquals(lon, p.getLongitudeE6() / 1E6, 1E-4);
    }

    // Dispatches a touch event with one pointer per (x, y) pair.
    static void touch(MapView map, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void mapOpensMovesFollowsLocationAndRestoresIt() throws Exception {
        MainActivity main = AppHarness.startMap();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = main.mapView;
        assertAt(39.908858, 116.396283, center(map));
        assertEquals(11, map.getZoomLevel());

        // First start: the download tip stands over the bar, once.
        PopupWindow tip = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("下载“全国概要包”，省流量，速度快",
                ((TextView) tip.getContentView().findViewById(R.id.bubble_text)).getText().toString());
        assertFalse(PrefsUtils.getBoolean(main, "show_download_tip"));

        // A drag keeps the touched point under the finger; a pinch to twice the span zooms in.
        GeoPoint touched = map.getProjection().fromPixels(100, 100);
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 160, 140);
        touch(map, MotionEvent.ACTION_UP, 160, 140);
        assertAt(touched.getLatitudeE6() / 1E6, touched.getLongitudeE6() / 1E6,
                map.getProjection().fromPixels(160, 140));
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 150, 100);
        touch(map, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        touch(map, MotionEvent.ACTION_POINTER_UP | (1 << 8), 100, 100, 200, 100);
        touch(map, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(12, map.getZoomLevel());
        map.getController().setZoom(11);

        // A location update is kept by the screen and drawn there.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.30);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        LmApplication app = (LmApplication) main.getApplication();
        assertAt(39.95, 116.30, app.location);

        // Locate: saved, centred, zoomed to 12 at least; the position is drawn at the centre.
        main.findViewById(R.id.btn_locate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("39950000,116300000", PrefsUtils.getString(main, "last_geopoint"));
        assertAt(39.95, 116.30, center(map));
        assertTrue(map.getZoomLevel() >= 12);
        assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2),
                map.getProjection().toPixels(main.locationTracker.getMyLocation(), null));

        // The next start opens where the last locate left the map, without the tip.
        main = AppHarness.startMap();
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(39.95, 116.30, center(main.mapView));
        assertSame(tip, shadowOf(main.getApplication()).getLatestPopupWindow());

        // Paused by another screen and resumed, the screen counts as visible again.
        Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        assertTrue(main.isVisible());
    }
}
