/*
 * Keeps the latest location fix as a GeoPoint and the latest sensor heading, and asks the map to
 * redraw after each update. enableMyLocation starts both relays with this overlay as listener.
 * disableMyLocation stops them and clears the heading, so the arrow disappears while the last
 * position stays drawn. draw places a person icon at the position and, when a heading is known, a
 * rotated direction arrow beneath it. getLastLocation falls back to the system's last known fix
 * when no update has arrived yet.
 */
package net.tordavan.mapkit.views.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import net.tordavan.mapkit.CompassRelay;
import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.IconType;
import net.tordavan.mapkit.LocationRelay;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;

/**
 * 我的位置覆盖层：接收定位和指南针，画出当前位置和方向。
 */
public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {
    /** 定位更新的最小间隔（毫秒）。 */
    private static final long MIN_TIME = 1000;

    /** 定位更新的最小距离（米）。 */
    private static final float MIN_DISTANCE = 5;

    /** 地图视图。 */
    private final MapView mapView;

    /** 图标的提供者。 */
    private final IconProvider iconProvider;

    /** 定位服务。 */
    private final LocationManager locationManager;

    /** 定位的转发器。 */
    private final LocationRelay locationRelay;

    /** 指南针的转发器。 */
    private final CompassRelay compassRelay;

    /** 最后收到的位置。 */
    private GeoPoint myLocation = null;

    /** 指南针方向（度），没有时为NaN。 */
    private float heading = Float.NaN;

    /**
     * 创建我的位置覆盖层。
     * 
     * @param activity 所在的Activity。
     * @param mapView 地图视图。
     * @param iconProvider 图标的提供者。
     */
    public MyLocationOverlay(Activity activity, MapView mapView, IconProvider iconProvider) {
        super(activity);
        this.mapView = mapView;
        this.iconProvider = iconProvider;
        this.locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        this.locationRelay = new LocationRelay(locationManager);
        this.compassRelay = new CompassRelay(
                (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * 开始接收定位和指南针。
     * 
     * @return 是否有可用的定位服务（gps或network）。
     */
    public boolean enableMyLocation() {
        compassRelay.start(this);
        // The 1000 ms and 5 m thresholds go to the relay along with this overlay as listener; the
        // compass start gives no result that is reported.
        return locationRelay.start(this, MIN_TIME, MIN_DISTANCE);
    }

    /**
     * 停止接收定位和指南针。
     */
    public void disableMyLocation() {
        locationRelay.stop();
        compassRelay.stop();
        // A NaN heading makes draw skip the arrow; myLocation is kept, so the person icon stays at
        // the last fix.
        heading = Float.NaN;
    }

    /**
     * @return 最后收到的位置，还没有时为null。
     */
    public final GeoPoint getMyLocation() {
        return myLocation;
    }

    /**
     * 获得最后的位置：还没有收到时，取定位服务最后已知的gps或network位置。
     * 
     * @return 最后的位置，都没有时为null。
     */
    public final GeoPoint getLastLocation() {
        if (myLocation != null) {
            return myLocation;
        }
        // GPS is tried before network and their ages are not compared, so an old GPS fix wins over
        // a newer network one.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // The double constructor rounds to E6 units.
        return (location == null) ? null
                : new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        // A new GeoPoint is made for each fix, so callers holding the previous one from
        // getMyLocation never see it change.
        myLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
        // postInvalidate queues a redraw and may be called from any thread.
        mapView.postInvalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the azimuth in degrees, 0 being north.
        heading = event.values[0];
        mapView.postInvalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView) {
        // Nothing is drawn until the first update arrives, even if getLastLocation could return a
        // cached fix.
        if (myLocation == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(myLocation, null);
        if (!Float.isNaN(heading)) {
            // The arrow points north unrotated; the canvas turns it to the heading.
            Drawable arrow = iconProvider.getDrawable(IconType.direction_arrow);
            canvas.save();
            // Canvas rotation is clockwise for positive degrees, matching an azimuth measured
            // clockwise from north; rotating about p keeps the arrow centred on the position.
            canvas.rotate(heading, p.x, p.y);
            Anchor.CENTER.place(arrow, p.x, p.y, 1.0f);
            arrow.draw(canvas);
            // Restoring first keeps the person icon upright; drawn last, it sits over the arrow.
            canvas.restore();
        }
        Drawable person = iconProvider.getDrawable(IconType.person);
        // Scale 1 draws the icon at its intrinsic size, centred on the position.
        Anchor.CENTER.place(person, p.x, p.y, 1.0f);
        person.draw(canvas);
    }
}
