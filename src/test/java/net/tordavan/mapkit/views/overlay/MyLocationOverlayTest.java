/*
 * Checks where MyLocationOverlay.getLastLocation gets its point: null when nothing is known, then
 * the network provider's last fix, then the GPS provider's once it has one, then a fix passed to
 * onLocationChanged over both. Locations are fed through Robolectric's LocationManager shadow and
 * compared as latitude and longitude in millionths of a degree.
 */
package net.tordavan.mapkit.views.overlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLocationOverlayTest {
    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Joins the E6 integers, so 23.129112 becomes 23129112.
     */
    private static String e6(GeoPoint point) {
        return point.getLatitudeE6() + "," + point.getLongitudeE6();
    }

    @Test
    public void lastLocationIsTheLatestFixElseGpsElseNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyLocationOverlay overlay = new MyLocationOverlay(activity, new MapView(activity), null);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        assertNull(overlay.getLastLocation());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                at(LocationManager.NETWORK_PROVIDER, 23.129112, 113.264385));
        assertEquals("23129112,113264385", e6(overlay.getLastLocation()));
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                at(LocationManager.GPS_PROVIDER, 39.908858, 116.396283));
        assertEquals("39908858,116396283", e6(overlay.getLastLocation()));
        // In E6, 31.2304 scales to 31230400 and 121.4737 to 121473700.
        overlay.onLocationChanged(at(LocationManager.GPS_PROVIDER, 31.2304, 121.4737));
        assertEquals("31230400,121473700", e6(overlay.getLastLocation()));
    }
}
