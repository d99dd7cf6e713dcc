/*
 * Drives the map screen's place features against the service stub. These are keyword search with
 * its live list, paging and history; the balloon and detail-panel actions that fill the route and
 * nearby panels; nearby search by category or keyword; and the long-press lookup that names a
 * point. Results arrive through background tasks, so the helpers send raw touches to the map view
 * and poll with AppHarness.idleUntil. Every helper reads main, so each test must set it from
 * startMap before calling any of them. The last test runs ReverseGeocodeTask directly to check how
 * it treats stale replies.
 */
package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.tordavan.map.model.Place;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5 and 7 (place search, place actions, nearby search, point lookup) from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {
    /**
     * Set at the start of each test and shared by every helper below.
     */
    private MainActivity main;

    /** A touch on the map: down, held for holdMs of the main looper's time (a long press from 500), up. */
    private void touch(float x, float y, long holdMs) {
        // Both events share the down time t, and the up event is stamped t plus holdMs. idleFor
        // advances the looper clock so a pending long-press timer can fire. For example, 600 gives
        // a long press and 0 gives a tap.
        long t = SystemClock.uptimeMillis();
        main.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        }
        main.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the marker that stands on point. */
    private void tapMarker(GeoPoint point) {
        Point p = main.mapView.getProjection().toPixels(point, null);
        // With the default bottom-centre anchor the icon stands above its point, so the touch goes
        // 5 pixels up to land on the icon.
        touch(p.x, p.y - 5, 0);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private AdapterView<?> list(int id) {
        return (AdapterView<?>) view(id);
    }

    private boolean waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Every wait in these tests gives up after 8 seconds.
        return AppHarness.idleUntil(done, 8000);
    }

    /** Types keyword into the search panel and picks the first place it lists. */
    private Place searchAndPick(String keyword) throws Exception {
        view(R.id.btn_search).performClick();
        ((EditText) view(R.id.search_query)).setText(keyword);
        AdapterView<?> results = list(R.id.search_result_list);
        // The list fills from a background search, so the test waits for a first row.
        assertTrue(waitFor(() -> results.getCount() > 0));
        Place place = (Place) results.getItemAtPosition(0);
        // A null view with position 0 and id 0 is enough to reach the list's item listener.
        results.performItemClick(null, 0, 0);
        return place;
    }

    private void assertBalloonOn(Place place) {
        assertEquals(View.VISIBLE, main.ballonView.getVisibility());
        assertSame(place, main.ballonView.getTag());
        assertEquals(place.getName(), main.ballonView.getTitle());
        GeoPoint at = ((MapView.LayoutParams) main.ballonView.getLayoutParams()).point;
        // The raw X and Y values must match, so the balloon stands exactly on the place.
        assertEquals(place.getPoint().getX(), at.getX());
        assertEquals(place.getPoint().getY(), at.getY());
    }

    @Test
    public void placeSearch() throws Exception {
        main = AppHarness.startMap();
        View searchView = view(R.id.search_view);
        View poiList = view(R.id.poi_list_view);
        AdapterView<?> pois = list(R.id.list_view);
        // The list button stays hidden until a search has produced a list.
        assertEquals(View.GONE, view(R.id.btn_poi_list).getVisibility());
        view(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, searchView.getVisibility());
        view(R.id.search_clear).performClick();
        // Pressed with an empty field, the button only shows this prompt.
        assertEquals("请输入搜索关键字！", ShadowToast.getTextOfLatestToast());

        // Typing searches at once; the submit button opens the paged list (13 places: 10 + 3).
        ((EditText) view(R.id.search_query)).setText("北京");
        // The first page holds 10 of the 13 places.
        assertTrue(waitFor(() -> list(R.id.search_result_list).getCount() == 10));
        // With text in the field, the same button submits the search and opens the paged list.
        view(R.id.search_clear).performClick();
        assertTrue(waitFor(() -> poiList.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, searchView.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_poi_list).getVisibility());
        assertEquals(10, pois.getCount());
        poiList.findViewById(R.id.next_button).performClick();
        assertTrue(waitFor(() -> text(poiList, R.id.page_text).equals("第2页")));
        // Page 2 holds the remaining 3 of the 13 places.
        assertEquals(3, pois.getCount());
        poiList.findViewById(R.id.prev_button).performClick();
        assertTrue(waitFor(() -> text(poiList, R.id.page_text).equals("第1页")));
        assertEquals(10, pois.getCount());

        // Picking a place marks it and opens the balloon over the marker; tapping the marker does too.
        Place place = (Place) pois.getItemAtPosition(1);
        pois.performItemClick(null, 1, 1);
        assertEquals(View.GONE, poiList.getVisibility());
        assertBalloonOn(place);
        main.ballonView.setVisibility(View.GONE);
        // The balloon was hidden just before, so this shows that the tap alone brings it back.
        tapMarker((GeoPoint) place.getPoint());
        assertBalloonOn(place);
        // Advancing the looper 50 ms lets the balloon settle before its bounds are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Point p = main.mapView.getProjection().toPixels(place.getPoint(), null);
        // The balloon's bottom edge lies above the marker's point, and its horizontal centre is
        // within 1 pixel of it.
        assertTrue(main.ballonView.getBottom() < p.y);
        assertEquals(p.x, (main.ballonView.getLeft() + main.ballonView.getRight()) / 2, 1);

        // The submitted keyword is in the history: its row searches again, the last row clears it.
        view(R.id.btn_search).performClick();
        AdapterView<?> history = list(R.id.search_suggestion_list);
        // There are two rows: the submitted keyword, then the row that clears the history.
        assertEquals(2, history.getCount());
        assertEquals("北京", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> poiList.getVisibility() == View.VISIBLE));
        poiList.findViewById(R.id.close_button).performClick();
        view(R.id.btn_search).performClick();
        history.performItemClick(null, 1, 1);
        // After clearing, the list is empty, clear row included.
        assertEquals(0, history.getCount());
    }

    @Test
    public void placeActions() throws Exception {
        main = AppHarness.startMap();
        Place place = searchAndPick("北京站");
        assertEquals("北京站", place.getName());
        View nav = view(R.id.search_nav_view);
        View around = view(R.id.search_surround_view);
        View detail = view(R.id.poi_detail_view);

        // Balloon: route, nearby, and the text area opens the detail panel.
        view(R.id.btn_1).performClick();
        assertEquals(View.VISIBLE, nav.getVisibility());
        // From the balloon's route button, only the end field is filled.
        assertEquals("", text(nav, R.id.start_edit));
        assertEquals("北京站", text(nav, R.id.end_edit));
        view(R.id.nav_close_button).performClick();
        view(R.id.btn_2).performClick();
        assertEquals(View.VISIBLE, around.getVisibility());
        assertEquals("在 北京站 附近搜索", text(around, R.id.title_text));
        view(R.id.surround_close_button).performClick();
        // This view is the balloon's text area.
        view(R.id.layout_container).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("北京站", text(detail, R.id.name_text));
        assertEquals(place.getAddress(), text(detail, R.id.address_text));

        // Detail panel: start, end, nearby; the marker brings the balloon back each time.
        detail.findViewById(R.id.add_start_poi_button).performClick();
        // Choosing a start hides the detail panel and fills only the start field.
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals("北京站", text(nav, R.id.start_edit));
        assertEquals("", text(nav, R.id.end_edit));
        view(R.id.nav_close_button).performClick();
        tapMarker((GeoPoint) place.getPoint());
        view(R.id.layout_container).performClick();
        detail.findViewById(R.id.add_end_poi_button).performClick();
        assertEquals(View.VISIBLE, nav.getVisibility());
        assertEquals("", text(nav, R.id.start_edit));
        assertEquals("北京站", text(nav, R.id.end_edit));
        view(R.id.nav_close_button).performClick();
        tapMarker((GeoPoint) place.getPoint());
        view(R.id.layout_container).performClick();
        // The nearby panel is still hidden just before this button opens it.
        assertEquals(View.GONE, around.getVisibility());
        detail.findViewById(R.id.show_detail_button).performClick();
        assertEquals(View.VISIBLE, around.getVisibility());
        assertEquals("在 北京站 附近搜索", text(around, R.id.title_text));
    }

    @Test
    public void nearbySearch() throws Exception {
        main = AppHarness.startMap();
        searchAndPick("天安门");
        view(R.id.btn_2).performClick();
        View around = view(R.id.search_surround_view);
        assertEquals(View.VISIBLE, around.getVisibility());

        // A category of the grid: the places are marked and listed, the panel gives way to the map.
        list(R.id.category_grid).performItemClick(null, 0, 0);
        // Position 0 of the grid puts its category name into the search field.
        assertEquals("美食", text(around, R.id.search_edit));
        assertTrue(waitFor(() -> around.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, view(R.id.btn_poi_list).getVisibility());
        AdapterView<?> pois = list(R.id.list_view);
        // The category search found two places.
        assertEquals(2, pois.getCount());
        Place second = (Place) pois.getItemAtPosition(1);
        main.ballonView.setVisibility(View.GONE);
        tapMarker((GeoPoint) second.getPoint());
        assertBalloonOn(second);

        // A typed keyword lists its places, nearest first; picking one shows it.
        view(R.id.btn_2).performClick();
        // The panel's title now names the second place, which was the last one shown.
        assertEquals("在 " + second.getName() + " 附近搜索", text(around, R.id.title_text));
        ((EditText) around.findViewById(R.id.search_edit)).setText("交通");
        AdapterView<?> results = list(R.id.surround_list_view);
        // Three places are listed; position 2, the farthest of them, is picked.
        assertTrue(waitFor(() -> results.getCount() == 3));
        Place pick = (Place) results.getItemAtPosition(2);
        assertEquals("北京西站", pick.getName());
        results.performItemClick(null, 2, 2);
        assertEquals(View.GONE, around.getVisibility());
        assertBalloonOn(pick);
    }

    @Test
    public void pointLookup() throws Exception {
        main = AppHarness.startMap();
        int w = main.mapView.getWidth(), h = main.mapView.getHeight();
        // Near the default centre the nearest place is named; far from any place it is "未知".
        touch(w / 2f, h / 2f, 600);
        assertEquals(View.VISIBLE, main.ballonView.getVisibility());
        assertTrue(waitFor(() -> main.ballonView.getTag() != null));
        assertEquals("天安门广场", main.ballonView.getTitle());
        assertEquals("北京市东城区东长安街", ((Place) main.ballonView.getTag()).getAddress());
        touch(5, 5, 600);
        assertTrue(waitFor(() -> main.ballonView.getTag() != null));
        assertEquals("未知", main.ballonView.getTitle());
        GeoPoint corner = main.mapView.getProjection().fromPixels(5, 5);
        // The balloon stays on the touched point itself, not on any nearby place.
        assertEquals(corner.getX(), ((MapView.LayoutParams) main.ballonView.getLayoutParams()).point.getX());
    }

    /** A reply for a point the balloon no longer stands on, or for a hidden balloon, changes nothing. */
    @Test
    public void reverseGeocodeIgnoresStalePoint() throws Exception {
        main = AppHarness.startMap();
        GeoPoint square = new GeoPoint(39.903179, 116.397755);
        // This is the live point object of the balloon's layout params, so changing it changes the
        // point that replies are compared with.
        GeoPoint at = ((MapView.LayoutParams) main.ballonView.getLayoutParams()).point;
        main.ballonView.setBallon("地图上的点");
        main.ballonView.setVisibility(View.VISIBLE);
        // 1000 in E6 units is 0.001 degrees, so the reply for square no longer matches the
        // balloon's point.
        at.setLatitudeE6(square.getLatitudeE6() + 1000);
        at.setLongitudeE6(square.getLongitudeE6());
        lookUp(square);
        assertEquals("地图上的点", main.ballonView.getTitle());
        at.setLatitudeE6(square.getLatitudeE6());
        main.ballonView.setVisibility(View.GONE);
        // The point matches again, but the balloon is hidden, so the reply must still be ignored.
        lookUp(square);
        assertEquals("地图上的点", main.ballonView.getTitle());
        main.ballonView.setVisibility(View.VISIBLE);
        lookUp(square);
        // Visible and on the point, the balloon takes the reply's name.
        assertEquals("天安门广场", main.ballonView.getTitle());
    }

    private void lookUp(GeoPoint point) throws Exception {
        // The constructor takes longitude before latitude.
        ReverseGeocodeTask task = new ReverseGeocodeTask(main, point.getLongitudeE6(), point.getLatitudeE6());
        task.execute();
        // Waiting for FINISHED ensures the task's result has been applied before the title is
        // checked.
        assertTrue(waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
    }
}
