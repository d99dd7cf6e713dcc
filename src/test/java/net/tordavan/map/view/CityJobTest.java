package net.tordavan.map.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.tordavan.map.AppHarness;
import net.tordavan.map.LmApplication;
import net.tordavan.map.MainActivity;
import net.tordavan.map.R;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: the city list, its filter, and offline packages downloaded, paused, resumed, updated and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CityJobTest {
    /** Tells the app's location through a fix from the GPS. */
    static void locate(MainActivity main, double lat, double lng) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        assertTrue(AppHarness.idleUntil(() -> LmApplication.getInstance().location != null
                && LmApplication.getInstance().location.getLatitudeE6() == (int) Math.round(lat * 1E6), 5000));
    }

    static RouteSummary city(CityView view, String name) {
        return view.cities.stream().filter(c -> name.equals(c.getOrigin())).findFirst().get();
    }

    /** Clicks the button id of the download tab's row for city. */
    static void clickDownloadRow(CityView view, RouteSummary city, int id) {
        ListView list = (ListView) view.findViewById(R.id.lst_download_city);
        int row = view.cityAdapter.items.indexOf(city);
        view.cityAdapter.getView(row, null, list).findViewById(id).performClick();
    }

    /** Clicks the button of city's first row in the city list. */
    static void clickListButton(CityView view, RouteSummary city) {
        for (int group = 0; ; group++) {
            int child = ((java.util.List) view.expandAdapter.children.get(group)).indexOf(city);
            if (child >= 0) {
                view.expandAdapter.getChildView(group, child, false, null, null)
                        .findViewById(R.id.BtnItemAction).performClick();
                return;
            }
        }
    }

    /** Runs the looper until city's download has finished, the last task included. */
    static boolean downloaded(CityView view, RouteSummary city) throws Exception {
        return AppHarness.idleUntil(() -> city.getTollCount() == 4
                && view.searchTask.getStatus() == AsyncTask.Status.FINISHED, 20000);
    }

    static boolean unpacked(String pinyin) {
        return new File(MapUtils.getSdcardPath() + "/TordavanMap/" + pinyin + ".dat").exists()
                && new File(MapUtils.getSdcardPath() + "/TordavanMap/" + pinyin + ".inx").exists();
    }

    @Test
    public void citiesAndOfflinePackages() throws Exception {
        MainActivity main = AppHarness.startMap();
        locate(main, 39.9075, 116.3972);
        LmApplication app = LmApplication.getInstance();
        CityView view = (CityView) main.findViewById(R.id.city_view);
        main.findViewById(R.id.btn_city).performClick();
        assertEquals(View.VISIBLE, view.getVisibility());

        // Groups: the located city, then the hot cities by rank, then the provinces.
        assertTrue(AppHarness.idleUntil(() -> "北京".equals(view.expandAdapter.childAt(0, 0).getOrigin())
                && app.offlineMode, 10000));
        String[] hot = { "全国概要包", "北京", "上海", "广州", "深圳", "杭州" };
        for (int i = 0; i < hot.length; i++) {
            assertEquals(hot[i], view.expandAdapter.childAt(1, i).getOrigin());
        }
        assertEquals("广东", ((RouteSummary) view.expandAdapter.getGroup(4)).getOrigin()); // bj, cq, gd, ...

        // Typing filters by name or pinyin; picking a city moves the map there.
        EditText keyword = (EditText) main.findViewById(R.id.edt_keyword);
        ListView found = (ListView) main.findViewById(R.id.lst_search_city);
        keyword.setText("杭");
        assertEquals("杭州", ((RouteSummary) found.getAdapter().getItem(0)).getOrigin());
        keyword.setText("gz");
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals(View.GONE, view.getVisibility());
        MapView map = (MapView) ((ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
        GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals(23129112, centre.getLatitudeE6(), 10000);
        assertEquals(113264385, centre.getLongitudeE6(), 10000);

        // The keyword "mapapp.example" shows the build information.
        main.findViewById(R.id.btn_city).performClick();
        keyword.setText("mapapp.example");
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("调试", shadowOf(info).getTitle().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.idleUntil(() -> !info.isShowing(), 2000));

        // Three downloads: one runs, two wait; one waiting is paused, the other follows.
        RouteSummary beijing = city(view, "北京"), shanghai = city(view, "上海"), guangzhou = city(view, "广州");
        clickListButton(view, beijing);
        clickListButton(view, shanghai);
        clickListButton(view, guangzhou);
        assertSame(beijing, view.searchTask.cityItem);
        assertEquals(2, shanghai.getTollCount());
        assertEquals(2, guangzhou.getTollCount());
        main.findViewById(R.id.btn_download).performClick();
        assertEquals(3, view.cityAdapter.getCount());
        // A fourth city queued and deleted leaves the running download alone.
        RouteSummary shenzhen = city(view, "深圳");
        clickListButton(view, shenzhen);
        clickDownloadRow(view, shenzhen, R.id.BtnDel);
        assertSame(beijing, view.searchTask.cityItem);
        clickDownloadRow(view, shanghai, R.id.BtnSw);
        assertTrue(downloaded(view, guangzhou));
        assertEquals(4, beijing.getTollCount());
        assertEquals(1, shanghai.getTollCount());
        assertTrue(unpacked("beijing") && unpacked("guangzhou") && !unpacked("shanghai"));

        // Resume, then delete.
        clickDownloadRow(view, shanghai, R.id.BtnSw);
        assertTrue(downloaded(view, shanghai) && unpacked("shanghai"));
        clickDownloadRow(view, guangzhou, R.id.BtnDel);
        assertEquals(0, guangzhou.getTollCount());
        assertFalse(unpacked("guangzhou") || view.cityAdapter.items.contains(guangzhou));

        // New packages on the service: a later run's list load marks them updatable.
        AppHarness.stub().setDataVersion(2);
        try {
            app.offlineMode = false;
            main.findViewById(R.id.btn_back).performClick();
            main.findViewById(R.id.btn_download).performClick();
            assertTrue(AppHarness.idleUntil(() -> beijing.getTollCount() == 5, 10000));
            clickDownloadRow(view, beijing, R.id.BtnSw);
            assertTrue(downloaded(view, beijing));
            // The package's first line ends with its data version.
            String dat = new String(Files.readAllBytes(new File(MapUtils.getSdcardPath()
                    + "/TordavanMap/beijing.dat").toPath()), StandardCharsets.UTF_8);
            assertTrue(dat.split("\n")[0].endsWith(" 2"));
        } finally {
            AppHarness.stub().setDataVersion(1);
        }
    }

    /** The map screen opened again on a city table that has gone empty still shows the city panel. */
    @Test
    public void showsWithNoCities() throws Exception {
        MainActivity first = AppHarness.startMap();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(first.getDatabasePath("map_db").getPath(), null, 0);
        db.delete("map_city", null, null);
        db.close();
        MainActivity main = (MainActivity) AppHarness.start(first.getIntent());
        main.findViewById(R.id.btn_city).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.city_view).getVisibility());
    }
}
