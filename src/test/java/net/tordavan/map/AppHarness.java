package net.tordavan.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;

import mapvendor.MapServiceStub;

import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapServiceClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android does, inside Robolectric and against the web-service stand-in: the
 * manifest's LAUNCHER inside LmApplication, then each activity it opens.
 */
public final class AppHarness {
    private static MapServiceStub stub;

    private AppHarness() {
    }

    /** The web-service stand-in, started once per JVM; the app's service setting points at it. */
    public static synchronized MapServiceStub stub() throws Exception {
        if (stub == null) {
            stub = MapServiceStub.start(0);
        }
        System.setProperty(MapServiceClient.SERVICE_PROPERTY, stub.hostPort());
        return stub;
    }

    /**
     * A new test's application is a new process: CityDatabase, a singleton that keeps its first
     * caller's context, is dropped so that it opens this application's database.
     */
    public static void newProcess() throws Exception {
        Field context = CityDatabase.class.getDeclaredField("context");
        context.setAccessible(true);
        Context old = (Context) context.get(null);
        if (old != null && old.getApplicationContext() != RuntimeEnvironment.getApplication()) {
            Field instance = CityDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A device with an SD card, a network and the permissions the manifest asks for. */
    public static Application device() throws Exception {
        stub();
        newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    /** Launches the LAUNCHER activity and returns it once created, started and resumed. */
    public static Activity launch() throws Exception {
        Application app = device();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity that intent names and returns it. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Runs the main looper until from starts another activity, and returns its intent. */
    public static Intent nextActivity(Activity from, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper, for background tasks to post back, until done holds or time is up. */
    public static boolean idleUntil(java.util.function.BooleanSupplier done, long timeoutMs)
            throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Launches the app and follows start-up to the map screen. */
    public static MainActivity startMap() throws Exception {
        Activity welcome = launch();
        Intent next = nextActivity(welcome, 20000);
        if (next == null) {
            throw new IllegalStateException("start-up did not open the map screen");
        }
        return (MainActivity) start(next);
    }
}
