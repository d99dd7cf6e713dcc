/*
 * Checks the device report sent at start through the service stub. While there is no active
 * network, the update check and the place search each end with a no-network toast, and no report
 * reaches the stub. Once the network returns, the report arrives carrying the build's model,
 * maker, fingerprint and OS values. A report with an empty model leaves the application's
 * deviceChecked flag false. Arrival is detected by identity: the stub's last report object must
 * differ from the one read before the app started.
 */
package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.ThreadPoolExecutor;

import mapvendor.MapServiceStub;

import net.tordavan.map.response.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the device report sent at start, and what the service's answer sets. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {
    // The report has reached the service once its last one is new; its task, like every task,
    // runs on AsyncTask's pool, so once the pool is idle the answer is posted.
    static void waitForReport(MapServiceStub stub, DeviceInfo before) throws Exception {
        // The cast gives access to getActiveCount, which shows whether any task on AsyncTask's
        // pool is still running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both conditions are needed: a new report object alone could still leave its answer task
        // running, so the pool must also be idle.
        assertTrue(AppHarness.idleUntil(() -> stub.lastReport() != before
                && pool.getActiveCount() == 0, 30000));
        // One more idle runs whatever the finished task posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertToastSays(String text) throws Exception {
        assertTrue(AppHarness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Resetting keeps a later call from matching this same toast again.
        ShadowToast.reset();
    }

    @Test
    public void startedOfflineOtherTasksEndAtOnceAndTheReportIsSentOnceOnline() throws Exception {
        ShadowBuild.setModel("Tordavan T1");
        MapServiceStub stub = AppHarness.stub();
        // The stub lives for the whole JVM, so its last report may come from an earlier test; it
        // is captured before the app starts.
        DeviceInfo before = stub.lastReport();
        ConnectivityManager network = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored later; a null active network means
        // offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = AppHarness.startMap();

        UpdateTest.checkFromSettings(main);
        assertToastSays("网络不可用！");
        // The update check must not leave its progress dialog open when it ends early.
        assertFalse(main.progressDialog.isShowing());
        main.findViewById(R.id.btn_search).performClick();
        ((EditText) main.findViewById(R.id.search_query)).setText("北京");
        assertToastSays("网络不可用！");
        // assertSame proves no report was sent while offline.
        assertSame(before, stub.lastReport());

        // Restoring the network alone must make the report go out; the test does nothing else.
        shadowOf(network).setActiveNetworkInfo(online);
        waitForReport(stub, before);
        DeviceInfo report = stub.lastReport();
        assertEquals(8, report.getId());
        assertEquals(11, report.getResID());
        assertEquals("Tordavan T1", report.getModel());
        assertEquals(Build.MANUFACTURER, report.getManuer());
        assertEquals(Build.FINGERPRINT, report.getFingerprint());
        assertEquals("2", report.getVersion());
        assertEquals(Build.VERSION.RELEASE, report.getOsversion());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), report.getSdkversion());
        // deviceChecked is set only when the service accepts the report.
        assertTrue(main.app.deviceChecked);
    }

    @Test
    public void incompleteReportIsRefusedAndLeavesDeviceUnchecked() throws Exception {
        // Without a model the service answers errorNo 1.
        ShadowBuild.setModel("");
        MapServiceStub stub = AppHarness.stub();
        DeviceInfo before = stub.lastReport();
        MainActivity main = AppHarness.startMap();
        waitForReport(stub, before);
        // This confirms the report really went out without a model, so the refusal is the reason
        // deviceChecked stays false.
        assertFalse(stub.lastReport().hasModel());
        assertFalse(main.app.deviceChecked);
    }
}
