/*
 * Checks the rules that place search, nearby search, route suggestions and result paging rest on,
 * using local servers. setUp calls AppHarness.stub() and builds a bare Activity, so each view can
 * be created and initialised without the map screen. serve() uses the service system property to
 * replace the service with a server that returns one fixed body. Each test that uses it stops that
 * server and calls stub() in finally. assertToast clears toasts, runs an action and idles the
 * looper until the expected text appears. Searches are started by setting field text or clicking
 * next.
 */
package net.tordavan.map.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.AdapterView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.tordavan.map.AppHarness;
import net.tordavan.map.R;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.model.Place;
import net.tordavan.map.model.RouteSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules place search and nearby search rest on: history order, paging ends, search outcomes. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Points the service at the stub before each test, so searches that use no serve() server
        // have something to answer them.
        AppHarness.stub();
        // A plain Activity is enough to host these views, since each test calls the view's own
        // init method.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A submitted keyword moves to the front; an entry that differs only in case gives way to it. */
    @Test
    public void historyKeepsNewestFirstIgnoringCase() throws Exception {
        SearchView view = new SearchView(activity);
        view.initViews();
        // Five submissions give three entries. " KTV " is trimmed and replaces "ktv", and the
        // second 北京 moves to the front, so the order is 北京, 广州, KTV.
        for (String keyword : new String[] {"ktv", "北京", " KTV ", "广州", "北京"}) {
            view.searchInput.setText(keyword);
            // Clicking search_clear after typing is what submits the keyword to the history.
            view.findViewById(R.id.search_clear).performClick();
        }
        // Clearing shows the history list, which ends with one row whose item is null after the
        // keywords.
        view.clearInput();
        AdapterView<?> rows = (AdapterView<?>) view.findViewById(R.id.search_suggestion_list);
        List<Object> history = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            history.add(rows.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("北京", "广州", "KTV", null), history);
    }

    /** Page 1 has nothing before it, and a page short of 10 rows is the last, though next stays enabled. */
    @Test
    public void pagingStopsAtFirstAndShortPage() throws Exception {
        PoiListView view = new PoiListView(activity);
        view.initView();
        int[] started = {0};
        view.setOnPoiListViewActionListener(new PoiListListener() {
            public void onPoiClicked(Place poi, int position) {
            }

            public void onResultsLoaded(List<Place> results) {
            }

            public void onSearchStart() {
                started[0]++;
            }

            public void onSearchFinish() {
            }

            public void onListClosed() {
            }
        });
        // Ten places make a full first page, so next may ask for page 2.
        view.setData("北京", Collections.nCopies(10, new Place()));
        // On page 1, prev starts no search and the counter stays at 0.
        view.prevButton.performClick();
        assertEquals(0, started[0]);
        // onSearchStart is counted as soon as the click happens, before any reply arrives.
        view.nextButton.performClick();
        assertEquals(1, started[0]);
        assertTrue(AppHarness.idleUntil(() -> view.page == 2, 8000));
        // The stub's page 2 has 3 rows, fewer than 10, which makes it the last page.
        assertEquals(3, view.adapter.getCount());
        assertTrue(view.nextButton.isEnabled());
        // Next is still enabled, but this click starts no search, so the counter stays at 1.
        view.nextButton.performClick();
        assertEquals(1, started[0]);
        assertEquals("第2页", view.pageText.getText().toString());
    }

    /** Status 1 is no data, another status a server error, and no network is told before asking. */
    @Test
    public void searchTasksTellNoDataServerErrorAndNoNetwork() throws Exception {
        SearchView search = new SearchView(activity);
        search.initViews();
        SearchSurroundView around = new SearchSurroundView(activity);
        around.initView();
        // The two views word the same no-data outcome differently; only the first ends in "！".
        assertToast("没有数据！", () -> search.searchInput.setText("无此地"));
        assertToast("没有数据", () -> around.keywordEdit.setText("无此地"));

        // Status 2 is neither 0 nor 1, so both views must report a server error.
        HttpServer server = serve("{\"status\":2}");
        try {
            assertToast("服务器错误！", () -> search.searchInput.setText("北京"));
            assertToast("服务器错误！", () -> around.keywordEdit.setText("北京"));
        } finally {
            server.stop(0);
            AppHarness.stub();
        }

        // With no active network, both views show the toast before any request is made.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertToast("网络不可用！", () -> search.searchInput.setText("广州"));
        assertToast("网络不可用！", () -> around.keywordEdit.setText("广州"));
    }

    /** A count past the reply's rows, as a total over pages, reads the rows there are in each search. */
    @Test
    public void searchesReadOnlyTheRowsGiven() throws Exception {
        SearchView search = new SearchView(activity);
        search.initViews();
        SearchSurroundView around = new SearchSurroundView(activity);
        around.initView();
        SearchNavView route = new SearchNavView(activity);
        route.initView();
        PoiListView pages = new PoiListView(activity);
        pages.initView();
        pages.setData("北京", Collections.nCopies(10, new Place()));
        // count claims 30 rows, three pages of 10, but poi holds one row; each view must list just
        // that row.
        HttpServer server = serve("{\"status\":0,\"count\":30,\"poi\":[{\"name\":\"Z\",\"x\":116.43,\"y\":39.9}]}");
        try {
            search.searchInput.setText("北京");
            around.keywordEdit.setText("北京");
            // In the route form, text in the start field fills suggestAdapter.
            route.startEdit.setText("北京");
            pages.nextButton.performClick();
            assertTrue(AppHarness.idleUntil(() -> search.resultAdapter.getCount() == 1, 8000));
            assertTrue(AppHarness.idleUntil(() -> around.resultAdapter.getCount() == 1, 8000));
            assertTrue(AppHarness.idleUntil(() -> route.suggestAdapter.getCount() == 1, 8000));
            assertTrue(AppHarness.idleUntil(() -> pages.page == 2 && pages.adapter.getCount() == 1, 8000));
        } finally {
            server.stop(0);
            AppHarness.stub();
        }
    }

    /** Downloads queued at the same time compare equal, either way round. */
    @Test
    public void sameEndTimesCompareEqual() {
        RouteSummary first = new RouteSummary();
        RouteSummary second = new RouteSummary();
        first.setEndTime(5);
        second.setEndTime(5);
        ItemOrderComparator order = new ItemOrderComparator(null);
        // Both orders are checked, so a result of 0 does not depend on which summary comes first.
        assertEquals(0, order.compare(first, second));
        assertEquals(0, order.compare(second, first));
    }

    /** The service at a local server that answers every request with body. */
    private static HttpServer serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The same body answers every path, so any endpoint the views call gets it.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Points MapServiceClient at this server for the requests that follow.
        System.setProperty(MapServiceClient.SERVICE_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static void assertToast(String text, Runnable action) throws Exception {
        // Clears the earlier toast, so a toast left by a previous step cannot satisfy this check.
        ShadowToast.reset();
        action.run();
        // The expected text doubles as the failure message.
        assertTrue(text, AppHarness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000));
    }
}
