/*
 * Drives the app's start from the launcher activity to MainActivity. It then checks what start-up
 * leaves on external storage, in the city database and in preferences. Helpers find data files
 * under TordavanMap on external storage and compare them with the raw resources they came from,
 * joining split resources in order. The tests cover a first start, later starts with the same or
 * another data version, unmounted storage, and Back pressed on the welcome screen.
 */
package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.PrefsUtils;
import net.tordavan.map.model.RouteSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 1: start-up from the LAUNCHER to the map screen, and DataInitTask's branches. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static File data(String name) {
        return new File(Environment.getExternalStorageDirectory(), "TordavanMap/" + name);
    }

    // The data file holds the raw resource, or its parts 001.. joined in order.
    static void assertData(String file, String raw, int parts) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // When parts is 0 the loop runs once with i = 0 for the single resource. Otherwise i runs
        // from 1 to parts; for example, parts 7 reads suffixes 001 to 007.
        for (int i = parts == 0 ? 0 : 1; i <= parts; i++) {
            // %03d pads the part number to three digits, so part 5 of zh_cn_ttf is the resource
            // zh_cn_ttf005.
            String name = parts == 0 ? raw : String.format("%s%03d", raw, i);
            // The resource id is read by reflection from the generated R.raw class, so a missing
            // part fails with NoSuchFieldException.
            try (InputStream in = context.getResources().openRawResource(R.raw.class.getField(name).getInt(null))) {
                out.write(in.readAllBytes());
            }
        }
        assertArrayEquals(file, out.toByteArray(), Files.readAllBytes(data(file).toPath()));
    }

    static Activity startToMap() throws Exception {
        Activity welcome = AppHarness.launch();
        // Waits up to 30 s for the welcome screen to start another activity; start-up must lead to
        // MainActivity.
        Intent next = AppHarness.nextActivity(welcome, 30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        return welcome;
    }

    @Test
    public void startPreparesDataAndOpensMap() throws Exception {
        Activity welcome = startToMap();
        assertEquals("v1.1", ((TextView) welcome.findViewById(R.id.text_version)).getText().toString());
        assertEquals("读取配置...", ((TextView) welcome.findViewById(R.id.text_progress)).getText().toString());
        assertTrue(((LmApplication) welcome.getApplication()).ready);
        assertTrue(CityDatabase.getInstance(welcome).hasCities());
        assertTrue(data("cache").isDirectory());
        assertEquals(0, data("temp").list().length); // the parts are gone
        assertData("custom.cfg", "custom_cfg", 0);
        assertData("map.cfg", "map_cfg", 0);
        assertData("openwater.inx", "openwater_inx", 0);
        // openwater.dat is joined from 7 parts and the font from 5; each other file comes from a
        // single resource.
        assertData("openwater.dat", "openwater_dat", 7);
        assertData("zh_cn.ttf", "zh_cn_ttf", 5);
        // The first line of version.cfg records data version 2, which later starts compare
        // against.
        assertEquals("2", Files.readAllLines(data("version.cfg").toPath()).get(0));
        assertTrue(PrefsUtils.getInt(welcome, "screen_width", 0) > 0);
    }

    @Test
    public void laterStartsResetDownloadsAndRestoreOrExportData() throws Exception {
        startToMap();
        CityDatabase db = CityDatabase.getInstance(RuntimeEnvironment.getApplication());
        List<RouteSummary> cities = db.getAllCities();
        for (int i = 0; i < 3; i++) {
            // i + 2 puts states 2, 3 and 4 on the first three cities, so the next start shows
            // which states it resets.
            cities.get(i).setTollCount(i + 2); // downloading, paused, done
            db.updateCity(cities.get(i));
        }
        assertTrue(data("map.cfg").delete());
        Files.write(data("custom.cfg").toPath(), "edited".getBytes());
        File old = data("cache/old.png");
        File fresh = data("cache/fresh.png");
        old.createNewFile();
        fresh.createNewFile();
        // Dates old.png 31 days back so that the next start's cache cleanup removes it, while the
        // just-created fresh.png stays.
        old.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);

        // Same version: missing files come back, existing ones stay.
        startToMap();
        cities = db.getAllCities();
        // On restart, states 2 and 3 fall back to 1 and state 4 is kept.
        assertEquals(1, cities.get(0).getTollCount());
        assertEquals(1, cities.get(1).getTollCount());
        assertEquals(4, cities.get(2).getTollCount());
        assertData("map.cfg", "map_cfg", 0);
        assertEquals("edited", new String(Files.readAllBytes(data("custom.cfg").toPath())));
        assertFalse(old.exists());
        assertTrue(fresh.exists());

        // Another version in version.cfg: every data file is written again.
        Files.write(data("version.cfg").toPath(), "1\n".getBytes());
        startToMap();
        assertData("custom.cfg", "custom_cfg", 0);
        assertEquals("2", Files.readAllLines(data("version.cfg").toPath()).get(0));
    }

    @Test
    public void noExternalStorageShowsErrorWhoseButtonClosesTheScreen() throws Exception {
        Application app = AppHarness.device();
        // With external storage unmounted, start-up shows an error dialog instead of preparing
        // data.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity welcome = AppHarness.start(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SD卡不可用！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that the work following the click is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        // No activity was started, so the map screen never opens and ready stays false.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(((LmApplication) app).ready);
    }

    @Test
    public void backOnWelcomeStopsMapService() throws Exception {
        Activity welcome = AppHarness.launch();
        LmApplication app = (LmApplication) welcome.getApplication();
        // ready is set by hand so the test can see the Back press clear it.
        app.ready = true;
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        assertFalse(app.ready);
        assertEquals("net.tordavan.map.MAP_SERVICE", shadowOf(app).getNextStoppedService().getAction());
        AppHarness.nextActivity(welcome, 30000); // lets start-up's task end
    }
}
