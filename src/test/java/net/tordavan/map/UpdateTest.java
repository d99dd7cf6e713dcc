/*
 * Checks the version check against the harness's web service, where setVersion fixes what the
 * service reports. The map screen checks at start, and the settings menu runs a check on demand.
 * The tests cover a newer version that is downloaded and handed to the package installer, a
 * missing temp folder, the up-to-date and network-error toasts, and a forced update that is turned
 * down.
 */
package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import net.tordavan.map.api.MapServiceClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the update check at start and from the settings, the update dialog and download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @After
    public void oldVersion() throws Exception {
        // Resets the reported version after each test, so the next test starts from a service with
        // no newer version.
        AppHarness.stub().setVersion(1, "1.0", 0, "");
    }

    static AlertDialog updateDialog() throws Exception {
        // Waits for the dialog, then pins its title to v1.2, which every test here that calls this
        // helper has set.
        assertTrue(AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v1.2", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    static void checkFromSettings(MainActivity main) {
        main.findViewById(R.id.btn_settings).performClick();
        // Item 1 of the settings dialog starts the version check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    @Test
    public void newerVersionAtStartDownloadsAndAsksToInstall() throws Exception {
        // The last argument becomes the dialog's message; the third argument is 0 here and 3 in
        // the forced-update test.
        AppHarness.stub().setVersion(3, "1.2", 0, "修复问题");
        MainActivity main = AppHarness.startMap();
        AlertDialog dialog = updateDialog();
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the download ends, the app starts an ACTION_VIEW intent on the APK with the
        // package-archive MIME type.
        Intent install = AppHarness.nextActivity(main, 30000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.length() > 0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Progress at 100 with the dialog dismissed shows that the download ran to the end before
        // the installer was started.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void firstDownloadMakesItsFolder() throws Exception {
        AppHarness.stub().setVersion(3, "1.2", 0, "");
        MainActivity main = AppHarness.startMap();
        AlertDialog dialog = updateDialog();
        // A device whose temp folder is not there yet.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TordavanMap/temp").delete());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = AppHarness.nextActivity(main, 30000);
        assertNotNull(install);
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void settingsCheckSaysLatestOrTheError() throws Exception {
        MainActivity main = AppHarness.startMap();
        // The check at start tells nothing when there is no newer version.
        assertTrue(AppHarness.idleUntil(() -> main.getSharedPreferences("map_setting", 0)
                .contains("check_version"), 30000));
        // Runs the looper so that any toast from the start check would already show before
        // asserting that there is none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        checkFromSettings(main);
        assertTrue(AppHarness.idleUntil(() -> ShadowToast.getLatestToast() != null, 30000));
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());

        String service = System.getProperty(MapServiceClient.SERVICE_PROPERTY);
        // Nothing listens on port 1 of localhost, so the connection is refused, and a
        // ConnectException maps to the no-network text.
        System.setProperty(MapServiceClient.SERVICE_PROPERTY, "127.0.0.1:1");
        try {
            checkFromSettings(main);
            // The earlier latest-version toast is still the latest one, so the wait is for a toast
            // with a different text.
            assertTrue(AppHarness.idleUntil(() -> !"已是最新版本！".equals(ShadowToast.getTextOfLatestToast()), 30000));
            assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty(MapServiceClient.SERVICE_PROPERTY, service);
        }
    }

    @Test
    public void forcedUpdateTurnedDownClosesTheScreen() throws Exception {
        AppHarness.stub().setVersion(3, "1.2", 3, "必须更新");
        MainActivity main = AppHarness.startMap();
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Turning down the update with this setting closes the map screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
