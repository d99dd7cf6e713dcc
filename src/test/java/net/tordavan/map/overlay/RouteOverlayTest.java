/*
 * Checks which screen points RouteOverlay puts into a step's line. The line helper turns screen
 * pixels into geo points through the map's projection and builds a one-segment route from them. It
 * then draws the overlay on a canvas whose drawPath only records the path's bounds, and returns
 * those bounds. The test measures and lays the map out at 480 by 800 before calling the helper,
 * because the projection works in that screen space. Each assertion then reads one edge of the
 * bounds to tell whether a point was drawn.
 */
package net.tordavan.map.overlay;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Locale;

import net.tordavan.map.model.Poi;
import net.tordavan.map.model.Route;
import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.IconType;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.overlay.OverlayStyle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteOverlayTest {
    /**
     * Shared by the helper and the test; the test sizes this map before the helper projects
     * through it.
     */
    private final MapView map = new MapView(RuntimeEnvironment.getApplication());

    /**
     * Every icon type gets the same colour drawable, no bitmap and a zoom of 1, so the overlay can
     * draw without image resources.
     */
    private final IconProvider icons = new IconProvider() {
        public Drawable getDrawable(IconType type) {
            return new ColorDrawable(0xff0000ff);
        }

        public Bitmap getBitmap(IconType type) {
            return null;
        }

        public float getZoom() {
            return 1;
        }
    };

    /** The bounds of the line drawn for one step through the given screen points. */
    private RectF line(float... xy) throws Exception {
        StringBuilder coor = new StringBuilder();
        for (int i = 0; i < xy.length; i += 2) {
            GeoPoint p = map.getProjection().fromPixels(xy[i], xy[i + 1]);
            // Writes longitude,latitude pairs with six decimals, which keeps the E6 precision.
            // Locale.ROOT keeps the decimal point a dot whatever the default locale is, so
            // fromJson can read the numbers back.
            coor.append(String.format(Locale.ROOT, "%s%.6f,%.6f", i == 0 ? "" : ",",
                    p.getLongitudeE6() / 1E6, p.getLatitudeE6() / 1E6));
        }
        Poi end = new Poi();
        end.setName("终点");
        // One named Poi, placed on the first screen point, serves as both start and end of the
        // route.
        end.setPoint(map.getProjection().fromPixels(xy[0], xy[1]));
        Route route = Route.fromJson(new JSONObject().put("segmentList", new org.json.JSONArray()
                .put(new JSONObject().put("coor", coor))), 0, end, end);
        RectF bounds = new RectF();
        new RouteOverlay(route, new OverlayStyle(), icons).draw(new Canvas(
                Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Draws nothing and overwrites bounds for each path, so the rectangle returned is
                // that of the last path drawn.
                path.computeBounds(bounds, true);
            }
        }, map);
        return bounds;
    }

    @Test
    public void drawsEveryPointApartFromTheLastDrawn() throws Exception {
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);
        // Two points make a line.
        assertEquals(new RectF(100, 100, 200, 150), line(100, 100, 200, 150));
        // A point next to the first, but far from the one before it, is kept.
        assertEquals(99, line(100, 100, 200, 100, 99, 100).left, 0);
        // A point next to the one before it is left out.
        assertEquals(200, line(100, 100, 200, 100, 201, 100).right, 0);
    }
}
