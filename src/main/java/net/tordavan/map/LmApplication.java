/*
 * Holds process-wide state as public fields on the Application object, reachable through
 * getInstance once onCreate has run. stopMapService clears ready, which makes BaseActivity screens
 * redirect to WelcomeActivity on their next onResume, and stops the map service by action name.
 */
package net.tordavan.map;

import android.app.Application;
import android.content.Intent;

import net.tordavan.map.model.RouteSummary;
import net.tordavan.mapkit.util.GeoPoint;

public class LmApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static LmApplication instance = null;

    public boolean ready = false;
    public boolean mapLoaded = false;
    public boolean networkReady = false;
    public boolean offlineMode = false;
    public boolean deviceChecked = false;
    public RouteSummary currentCity = null;
    public GeoPoint location = null;

    public static LmApplication getInstance() {
        return instance;
    }

    /**
     * 停止地图服务。
     */
    public final void stopMapService() {
        ready = false;
        Intent serviceIntent = new Intent("net.tordavan.map.MAP_SERVICE");
        // Android 5 and later (and Robolectric, the host here) refuse an implicit service intent.
        serviceIntent.setPackage(getPackageName());
        stopService(serviceIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
