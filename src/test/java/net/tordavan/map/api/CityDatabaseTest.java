/*
 * Tests CityDatabase's import from a city database file, its city updates and its download-state
 * reset. Each test starts a fresh process through AppHarness and copies the raw city_db resource
 * into the cache folder. It imports from that copy, so changes made to the copy with plain SQLite
 * reach only the import.
 */
package net.tordavan.map.api;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import net.tordavan.map.AppHarness;
import net.tordavan.map.R;
import net.tordavan.map.model.RouteSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityDatabaseTest {
    /** An import starts every city undownloaded; a later start puts waiting and running ones on pause. */
    @Test
    public void importsUpdatesAndResetsDownloadStates() throws Exception {
        AppHarness.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        CityDatabase db = CityDatabase.getInstance(context);
        String path = new File(context.getCacheDir(), "city.db").getPath();
        FileUtils.copyRawResource(context, R.raw.city_db, path);
        SQLiteDatabase file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Sets status and both progress columns to nonzero values in every row. The import must
        // discard them, as the three zero checks below show.
        file.execSQL("UPDATE map_city SET status = 4, download_size = 99, download_index = 7");
        file.close();

        assertTrue(db.importCities(path));
        List<RouteSummary> cities = db.getAllCities();
        assertEquals(16, cities.size());
        RouteSummary beijing = cities.get(1);
        assertEquals("北京", beijing.getOrigin());
        assertEquals("beijing", beijing.getRemark());
        assertEquals(2, beijing.getStepCount());
        // The two coordinate getters return Beijing's latitude and longitude respectively.
        assertEquals(39.90403, beijing.getMaxLat(), 1E-6);
        assertEquals(116.407526, beijing.getMinLat(), 1E-6);
        assertEquals(0, beijing.getTollCount());
        assertEquals(0, beijing.getTurnCount());
        assertEquals(0, beijing.getEndTime());

        // Cities 1 to 4 get states 1 to 4 and a second value of 100 × state; for example, city 3
        // gets 3 and 300.
        for (int state = 1; state <= 4; state++) {
            RouteSummary city = cities.get(state);
            city.setTollCount(state);
            city.setTurnCount(100 * state);
            assertTrue(db.updateCity(city));
        }
        assertTrue(db.resetDownloadStatus());
        cities = db.getAllCities();
        // The reset turns states 2 and 3 into 1, keeps 1 and 4, and leaves the second value
        // untouched.
        int[] states = { 1, 1, 1, 4 };
        for (int i = 0; i < 4; i++) {
            assertEquals(states[i], cities.get(i + 1).getTollCount());
            assertEquals(100 * (i + 1), cities.get(i + 1).getTurnCount());
        }
        assertEquals(3, db.findCityByFileName("tianjin").getDistance());
    }

    /** An import that fails midway, here on a file that lacks a column, keeps the cities and the database usable. */
    @Test
    public void failedImportLeavesTheTableUsable() throws Exception {
        AppHarness.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        CityDatabase db = CityDatabase.getInstance(context);
        String path = new File(context.getCacheDir(), "city.db").getPath();
        FileUtils.copyRawResource(context, R.raw.city_db, path);
        assertTrue(db.importCities(path));
        SQLiteDatabase file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping hot_rank from the copy makes the second import fail partway.
        file.execSQL("ALTER TABLE map_city DROP COLUMN hot_rank");
        file.close();

        // The import returns false, yet the 16 cities from the first import remain and an update
        // still succeeds.
        assertFalse(db.importCities(path));
        assertEquals(16, db.getAllCities().size());
        RouteSummary beijing = db.findCityByFileName("beijing");
        beijing.setTollCount(4);
        assertTrue(db.updateCity(beijing));
        assertEquals(4, db.findCityByFileName("beijing").getTollCount());
    }
}
