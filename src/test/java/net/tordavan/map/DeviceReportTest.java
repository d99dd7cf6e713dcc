package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import net.tordavan.map.response.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 10: the device report sent at start, and what the service's answer sets. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {
    // The start's version check runs after the report on the tasks' serial executor, so once
    // it has stored its time the report's answer is posted.
    static LmApplication startAndWaitForReport() throws Exception {
        MainActivity main = AppHarness.startMap();
        assertTrue(AppHarness.idleUntil(() -> main.getSharedPreferences("map_setting", 0)
                .contains("check_version"), 30000));
        shadowOf(Looper.getMainLooper()).idle();
        return (LmApplication) main.getApplication();
    }

    @Test
    public void reportIsSentAndAccepted() throws Exception {
        ShadowBuild.setModel("Tordavan T1");
        LmApplication app = startAndWaitForReport();
        DeviceInfo report = AppHarness.stub().lastReport();
        assertEquals(8, report.getId());
        assertEquals(11, report.getResID());
        assertEquals("Tordavan T1", report.getModel());
        assertEquals(Build.MANUFACTURER, report.getManuer());
        assertEquals(Build.FINGERPRINT, report.getFingerprint());
        assertEquals("2", report.getVersion());
        assertEquals(Build.VERSION.RELEASE, report.getOsversion());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), report.getSdkversion());
        assertTrue(app.deviceChecked);
    }

    @Test
    public void incompleteReportIsRefusedAndLeavesDeviceUnchecked() throws Exception {
        // Without a model the service answers errorNo 1.
        ShadowBuild.setModel("");
        LmApplication app = startAndWaitForReport();
        assertFalse(AppHarness.stub().lastReport().hasModel());
        assertFalse(app.deviceChecked);
    }
}
