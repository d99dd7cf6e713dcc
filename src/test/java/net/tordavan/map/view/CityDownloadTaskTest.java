/*
 * Drives the city panel's offline downloads against the app harness's stub service. It covers
 * resuming paused packages, md5 checks, invalid packages, a service that ignores Range, a failed
 * extraction and a stalled transfer. A city's state is its toll count: 1 paused, 2 waiting, 4
 * downloaded, 6 invalid, 7 failed. Its turn count holds the bytes already saved, and the partial
 * zip sits under temp, named by its remark. Each scenario sets a city's state, clicks its button,
 * then idles the looper until the city reaches a toll count and the view's search task has
 * finished. ignoringRange puts a local proxy in place of the service through a system property,
 * and each use then calls AppHarness.stub() again.
 */
package net.tordavan.map.view;

import static org.junit.Assert.*;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.tordavan.map.AppHarness;
import net.tordavan.map.LmApplication;
import net.tordavan.map.MainActivity;
import net.tordavan.map.R;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityDownloadTaskTest {
    /**
     * The partial package goes to TordavanMap/temp, named by the city's remark plus .zip.
     */
    private static File saved(RouteSummary city) {
        return new File(MapUtils.getSdcardPath() + "/TordavanMap/temp/" + city.getRemark() + ".zip");
    }

    /** Leaves city paused with bytes saved, as a download stopped there would. */
    private static void pausedWith(RouteSummary city, byte[] bytes) throws Exception {
        // The file length and the turn count are both set to bytes.length, so a resume starts from
        // a saved size that matches the file.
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
        // Fetches the real shanghai package from the stub. Its first 100 bytes are a true prefix,
        // so the resumed file equals the package, while tianjin's 100 zero bytes end invalid.
        try (InputStream in = new URL(AppHarness.stub().baseUrl() + "/files/shanghai.zip").openStream()) {
            zip = in.readAllBytes();
        }
        RouteSummary shanghai = CityJobTest.city(view, "上海"), tianjin = CityJobTest.city(view, "天津");
        pausedWith(shanghai, Arrays.copyOf(zip, 100));
        pausedWith(tianjin, new byte[100]);
        // Shanghai starts first, so tianjin's click while shanghai is running queues it, and its
        // toll count reads 2 at once.
        CityJobTest.clickListButton(view, shanghai);
        CityJobTest.clickListButton(view, tianjin);
        assertEquals(2, tianjin.getTollCount());
        // Tianjin runs after shanghai, so waiting for tianjin to reach 6 and for the task to
        // finish also covers shanghai reaching 4.
        assertTrue(AppHarness.idleUntil(() -> tianjin.getTollCount() == 6
                && view.searchTask.getStatus() == AsyncTask.Status.FINISHED, 20000));
        assertEquals(4, shanghai.getTollCount());
        assertTrue(CityJobTest.unpacked("shanghai"));
        // A package that passes and unpacks has its zip deleted; an invalid one keeps its zip. The
        // database then holds the same 4 and 6 as the objects.
        assertFalse(saved(shanghai).exists());
        assertTrue(saved(tianjin).exists());
        assertFalse(CityJobTest.unpacked("tianjin"));
        CityDatabase db = CityDatabase.getInstance(main);
        assertEquals(4, db.findCityByFileName("shanghai").getTollCount());
        assertEquals(6, db.findCityByFileName("tianjin").getTollCount());

        // Clicking the invalid tianjin downloads it again from its start, past the zero prefix,
        // and this time it unpacks.
        CityJobTest.clickListButton(view, tianjin);
        assertTrue(CityJobTest.downloaded(view, tianjin));
        assertTrue(CityJobTest.unpacked("tianjin"));

        // "下载" of an invalid package in the search list and in the download tab, too.
        RouteSummary guangzhou = CityJobTest.city(view, "广州"), hangzhou = CityJobTest.city(view, "杭州");
        pausedWith(guangzhou, new byte[100]);
        pausedWith(hangzhou, new byte[100]);
        CityJobTest.clickListButton(view, guangzhou);
        CityJobTest.clickListButton(view, hangzhou);
        assertTrue(AppHarness.idleUntil(() -> hangzhou.getTollCount() == 6
                && view.searchTask.getStatus() == AsyncTask.Status.FINISHED, 20000));
        assertEquals(6, guangzhou.getTollCount());
        ((EditText) main.findViewById(R.id.edt_keyword)).setText("广州");
        ListView found = (ListView) main.findViewById(R.id.lst_search_city);
        found.getAdapter().getView(0, null, found).findViewById(R.id.BtnItemAction).performClick();
        assertTrue(CityJobTest.downloaded(view, guangzhou));
        CityJobTest.clickDownloadRow(view, hangzhou, R.id.BtnSw);
        assertTrue(CityJobTest.downloaded(view, hangzhou));

        // A service that ignores Range sends the whole file, which is then saved from its start.
        RouteSummary shenzhen = CityJobTest.city(view, "深圳");
        // 100 bytes are saved, but the proxy answers 200 with the whole file. Appending that after
        // the saved bytes would make the package 100 bytes too long, so reaching 4 shows the file
        // was written from offset 0.
        pausedWith(shenzhen, new byte[100]);
        HttpServer whole = ignoringRange(null);
        try {
            CityJobTest.clickListButton(view, shenzhen);
            assertTrue(CityJobTest.downloaded(view, shenzhen));
        } finally {
            whole.stop(0);
            AppHarness.stub();
        }

        // An extraction that fails, here on a folder where the map file goes, keeps the zip as invalid.
        RouteSummary chongqing = CityJobTest.city(view, "重庆");
        assertTrue(new File(MapUtils.getSdcardPath() + "/TordavanMap/chongqing.dat").mkdirs());
        CityJobTest.clickListButton(view, chongqing);
        assertTrue(AppHarness.idleUntil(() -> chongqing.getTollCount() == 6
                && view.searchTask.getStatus() == AsyncTask.Status.FINISHED, 20000));
        // After the extraction fails, the zip is still there and the toll count is 6, the same
        // outcome as an md5 failure.
        assertTrue(saved(chongqing).exists());

        // A service that stalls in the middle of a package ends that download as failed.
        RouteSummary ningbo = CityJobTest.city(view, "宁波");
        CountDownLatch stall = new CountDownLatch(1);
        HttpServer stalling = ignoringRange(stall);
        try {
            CityJobTest.clickListButton(view, ningbo);
            // The handler stays held until the finally block, so the download has to end as failed
            // (7) by itself after only 10 bytes; the wait allows 40000 ms for that.
            assertTrue(AppHarness.idleUntil(() -> ningbo.getTollCount() == 7
                    && view.searchTask.getStatus() == AsyncTask.Status.FINISHED, 40000));
        } finally {
            // Releasing the latch first frees the handler thread, which would otherwise sit in
            // await for up to 60 s.
            stall.countDown();
            stalling.stop(0);
            AppHarness.stub();
        }
    }

    /**
     * Stands for the service, but answers every request whole with 200, whatever Range asks; with
     * stall, a package stops after its first bytes until stall is counted down.
     */
    private static HttpServer ignoringRange(CountDownLatch stall) throws Exception {
        // The stub's host and port, used both as the place to forward requests and as the text to
        // rewrite in replies.
        String stub = AppHarness.stub().hostPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String self = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            byte[] body;
            // The request's path and query go to the stub, but its headers do not, so any Range
            // header is dropped.
            try (InputStream in = new URL("http://" + stub + ex.getRequestURI()).openStream()) {
                // ISO_8859_1 maps each byte to one char and back, so zip bytes pass through
                // unchanged. Only occurrences of the stub's address are rewritten to the proxy's,
                // so links in replies lead back through the proxy.
                body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).replace(stub, self)
                        .getBytes(StandardCharsets.ISO_8859_1);
            }
            // Sends status 200 with the full length, whatever range was asked for.
            ex.sendResponseHeaders(200, body.length);
            // Only paths under /files/ stall, so the other requests still get whole answers.
            if (stall != null && ex.getRequestURI().getPath().startsWith("/files/")) {
                // Writes and flushes 10 bytes so the client has begun reading the body before the
                // handler waits.
                ex.getResponseBody().write(body, 0, 10);
                ex.getResponseBody().flush();
                try {
                    // The await result and any interruption are ignored. After the countdown or 60
                    // s, the exchange closes short of its declared length.
                    stall.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            } else {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        // From here on, the app's requests go through this proxy until the caller stops it and
        // calls stub().
        System.setProperty(MapServiceClient.SERVICE_PROPERTY, self);
        return server;
    }
}
