package net.tordavan.map.view;

import static org.junit.Assert.*;

import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import net.tordavan.map.AppHarness;
import net.tordavan.map.LmApplication;
import net.tordavan.map.MainActivity;
import net.tordavan.map.R;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityDownloadTaskTest {
    private static File saved(RouteSummary city) {
        return new File(MapUtils.getSdcardPath() + "/TordavanMap/temp/" + city.getRemark() + ".zip");
    }

    /** Leaves city paused with bytes saved, as a download stopped there would. */
    private static void pausedWith(RouteSummary city, byte[] bytes) throws Exception {
        Files.write(saved(city).toPath(), bytes);
        city.setTollCount(1);
        city.setTurnCount(bytes.length);
    }

    /**
     * A paused download asks for the rest only; a package whose md5 fails is invalid, kept, and
     * downloads again from its start.
     */
    @Test
    public void resumesChecksMd5AndDownloadsInvalidAgain() throws Exception {
        MainActivity main = AppHarness.startMap();
        CityView view = (CityView) main.findViewById(R.id.city_view);
        main.findViewById(R.id.btn_city).performClick();
        assertTrue(AppHarness.idleUntil(() -> LmApplication.getInstance().offlineMode, 10000));
        byte[] zip;
        try (InputStream in = new URL(AppHarness.stub().baseUrl() + "/files/shanghai.zip").openStream()) {
            zip = in.readAllBytes();
        }
        RouteSummary shanghai = CityJobTest.city(view, "上海"), tianjin = CityJobTest.city(view, "天津");
        pausedWith(shanghai, Arrays.copyOf(zip, 100));
        pausedWith(tianjin, new byte[100]);
        CityJobTest.clickListButton(view, shanghai);
        CityJobTest.clickListButton(view, tianjin);
        assertEquals(2, tianjin.getTollCount());
        assertTrue(AppHarness.idleUntil(() -> tianjin.getTollCount() == 6
                && view.searchTask.getStatus() == AsyncTask.Status.FINISHED, 20000));
        assertEquals(4, shanghai.getTollCount());
        assertTrue(CityJobTest.unpacked("shanghai"));
        assertFalse(saved(shanghai).exists());
        assertTrue(saved(tianjin).exists());
        assertFalse(CityJobTest.unpacked("tianjin"));
        CityDatabase db = CityDatabase.getInstance(main);
        assertEquals(4, db.findCityByFileName("shanghai").getTollCount());
        assertEquals(6, db.findCityByFileName("tianjin").getTollCount());

        CityJobTest.clickListButton(view, tianjin);
        assertTrue(CityJobTest.downloaded(view, tianjin));
        assertTrue(CityJobTest.unpacked("tianjin"));
    }
}
