/*
 * Drives a route search from end to end on the map screen under Robolectric. The start is chosen
 * from the suggestion list and the end by a tap on the map, then the route list, step selection
 * and marker taps are checked. The second test repeats a search under a German default locale with
 * names that contain spaces. It then calls MapServiceClient directly to check that the service
 * still reads coordinates and queries the same way. Both tests rely on AppHarness to open the map
 * screen and to run the looper until an asynchronous result appears.
 */
package net.tordavan.map;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.model.Place;
import net.tordavan.map.model.RouteStep;
import net.tordavan.mapkit.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: a route from a suggested start to an end picked on the map, listed and marked. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobTest {
    /** A single tap at (x, y) on the map. */
    public static void tap(MapView map, float x, float y) {
        // Down and up share one down time, lie 50 ms apart and sit at the same point, so the map
        // sees a tap rather than a long press or a drag.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void routeFromSuggestionToPickedPoint() throws Exception {
        MainActivity main = AppHarness.startMap();
        View form = main.findViewById(R.id.search_nav_view);
        main.findViewById(R.id.btn_navigate).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());

        // The start from the suggestions for a typed name.
        ((EditText) main.findViewById(R.id.start_edit)).setText("北京站");
        ListView suggestions = (ListView) main.findViewById(R.id.suggestion_list);
        // Suggestions load asynchronously, so idleUntil runs the looper until the list has rows.
        // The assertion fails if none arrive within 10000 ms.
        assertTrue(AppHarness.idleUntil(() -> suggestions.getAdapter().getCount() > 0, 10000));
        suggestions.performItemClick(null, 0, 0);
        assertEquals("北京站", ((EditText) main.findViewById(R.id.start_edit)).getText().toString());

        // The end from a tap on the map: "在地图上选取" hides the form until the tap.
        main.findViewById(R.id.end_pick_icon).performClick();
        // Index 1 in the dialog that the pick icon opens is the choice that waits for a map tap.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(View.GONE, form.getVisibility());
        assertEquals("请在地图上点击终点", ShadowToast.getTextOfLatestToast());
        MapView map = main.mapView;
        // Taps 120 px right of and 100 px above the map's middle. The end field then gets the
        // fixed label for a picked point instead of a place name.
        tap(map, map.getWidth() / 2f + 120, map.getHeight() / 2f - 100);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("地图上的点", ((EditText) main.findViewById(R.id.end_edit)).getText().toString());

        main.findViewById(R.id.pick_map_radio).performClick();
        main.findViewById(R.id.find_route_button).performClick();
        // The route request is asynchronous, and routeOverlay stays null until its result has been
        // applied.
        assertTrue(AppHarness.idleUntil(() -> main.routeOverlay != null, 10000));

        // The list: origin header, "1. ..." rows, destination footer; the mode the radio chose.
        ListView steps = (ListView) main.findViewById(R.id.nav_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_list_view).getVisibility());
        assertEquals("最短路程", ((TextView) main.findViewById(R.id.mode)).getText().toString());
        // A count of 4 is a header, two numbered steps and a footer, so this route has two steps.
        // Step rows start at position 1 because position 0 is the header.
        assertEquals(4, steps.getAdapter().getCount());
        RouteStep first = (RouteStep) steps.getAdapter().getItem(1);
        // getView builds the row for position 1, whose title puts the step number "1. " before the
        // step's text.
        TextView row = (TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.title);
        assertEquals("1. " + first.getTextInfo(), row.getText().toString());

        // Picking the second step centres it and opens its balloon.
        RouteStep second = (RouteStep) steps.getAdapter().getItem(2);
        steps.performItemClick(null, 2, 2);
        assertEquals(View.GONE, main.findViewById(R.id.nav_list_view).getVisibility());
        assertEquals(View.VISIBLE, main.ballonView.getVisibility());
        Point centre = map.getProjection().toPixels(second.getPoint(), null);
        // The 1 px tolerance covers rounding when the projection turns the step's point into
        // pixels; the map must be centred on the chosen step.
        assertEquals(map.getWidth() / 2, centre.x, 1);
        assertEquals(map.getHeight() / 2, centre.y, 1);

        // A tap on the first step's marker (at the route's start) opens that step's balloon.
        main.ballonView.setVisibility(View.GONE);
        // The marker's screen position comes from the current projection, so the tap hits it even
        // though the map was just recentred on the second step.
        Point p = map.getProjection().toPixels(first.getPoint(), null);
        tap(map, p.x, p.y);
        assertEquals(View.VISIBLE, main.ballonView.getVisibility());
        assertEquals(first.getTextInfo(),
                ((TextView) main.ballonView.findViewById(R.id.txt_title)).getText().toString());
    }

    /**
     * A device whose locale writes decimal commas, and names with spaces: the requests still read
     * the same on the service.
     */
    @Test
    public void commaLocaleAndSpacedNames() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so a coordinate formatted through the
        // default locale would read differently. The previous default is restored in finally so
        // that later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = AppHarness.startMap();
            main.findViewById(R.id.btn_navigate).performClick();
            ListView suggestions = (ListView) main.findViewById(R.id.suggestion_list);
            ((EditText) main.findViewById(R.id.start_edit)).setText("火车站 代售点");
            assertTrue(AppHarness.idleUntil(() -> suggestions.getAdapter().getCount() > 0, 10000));
            suggestions.performItemClick(null, 0, 0);
            assertEquals("北京站", ((EditText) main.findViewById(R.id.start_edit)).getText().toString());
            ((EditText) main.findViewById(R.id.end_edit)).setText("王府井百货");
            // The list may still hold the start's rows, so the wait also requires the first item
            // to be the expected end place.
            assertTrue(AppHarness.idleUntil(() -> suggestions.getAdapter().getCount() > 0
                    && "王府井百货大楼".equals(((Place) suggestions.getAdapter().getItem(0)).getName()), 10000));
            suggestions.performItemClick(null, 0, 0);
            main.findViewById(R.id.find_route_button).performClick();
            assertTrue(AppHarness.idleUntil(() -> main.routeOverlay != null, 10000));

            // These direct calls check the replies for decimal coordinates, a query with a space
            // and a query with a slash. They also expect status 1 for the slash query and for the
            // spaced city name.
            assertEquals("beijing", MapServiceClient.fetchOfflineFileId(116.4, 39.9).optString("pinyin"));
            assertEquals(1, MapServiceClient.reverseGeocode(116.427287, 39.902842).getJSONArray("pois").length());
            assertEquals(3, MapServiceClient.fetchPoiTotal("火车站 代售点", 1).getJSONArray("poi").length());
            assertEquals(1, MapServiceClient.fetchPoiTotal("a/b", 1).getInt("status"));
            assertEquals(1, MapServiceClient.fetchCity("bei jing").getInt("status"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
