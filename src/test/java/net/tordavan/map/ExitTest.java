/*
 * Checks how the map screen exits. Back shows a confirm dialog. The negative button leaves the
 * activity running. The positive button is pressed while a city download is still running against
 * a listening socket that never replies; it must cancel that download, release the map engine and
 * call System.exit(0). A temporary security manager catches that exit call.
 */
package net.tordavan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;

import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.view.CityView;
import net.tordavan.mapengine.MapEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: Back on the map screen asks first; leaving stops the download and the engine. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * Every call checks the question text and returns the dialog, so the caller can pick a button.
     */
    static AlertDialog pressBack(MainActivity main) {
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出地图吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void backAsksThenStaysOrLeaves() throws Exception {
        MainActivity main = AppHarness.startMap();
        pressBack(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the click posted before the activity's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // A city download starts while the question stands. Once start-up's tasks are done, the
        // service is one that never answers, so the download is still running when "退出" comes.
        assertTrue(AppHarness.idleUntil(() -> main.app.deviceChecked
                && main.getSharedPreferences("map_setting", 0).contains("check_version"), 30000));
        // Port 0 picks a free port. The OS accepts connections into the backlog, but nothing ever
        // reads or answers them.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The client is pointed at the silent socket only after start-up's tasks are done, so
        // those tasks are not affected.
        System.setProperty(MapServiceClient.SERVICE_PROPERTY, "127.0.0.1:" + silent.getLocalPort());
        AlertDialog dialog = pressBack(main);
        main.findViewById(R.id.btn_city).performClick();
        ((EditText) main.findViewById(R.id.edt_keyword)).setText("北京");
        ListView cities = (ListView) main.findViewById(R.id.lst_search_city);
        // The first row is built directly from the adapter, and its action button starts the
        // download.
        cities.getAdapter().getView(0, null, cities).findViewById(R.id.BtnItemAction).performClick();
        Field field = CityView.class.getDeclaredField("searchTask");
        field.setAccessible(true);
        AsyncTask download = (AsyncTask) field.get(main.cityView);
        // Waiting for RUNNING makes sure the exit cancels a task that is actually in progress.
        assertTrue(AppHarness.idleUntil(
                () -> download.getStatus() == AsyncTask.Status.RUNNING, 30000));

        // An array lets the anonymous class record the exit status; -1 means exit was never
        // called.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops the JVM from exiting. The exception escapes from performClick or
                // idle and is caught below.
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // Both cleanups run before the assertions, so a failure cannot leave the manager
            // installed or the socket open.
            System.setSecurityManager(null);
            silent.close();
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(download.isCancelled());
        assertFalse(MapEngine.hasAnnotations(0, 0, 0)); // released
    }
}
