/*
 * Extends the map library's my-location overlay so that one PositionListener hears about each
 * location change. Every override calls the superclass, and only onLocationChanged does any extra
 * work.
 */
package net.tordavan.map.overlay;

import android.app.Activity;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;

import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.overlay.MyLocationOverlay;

public final class LocationOverlay extends MyLocationOverlay {

	private PositionListener listener;

	public LocationOverlay(Activity activity, MapView map,
			IconProvider iconProvider) {
		super(activity, map, iconProvider);
		this.listener = null;
	}

	public final void setListener(PositionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// The listener is called only after the superclass has handled the new location, and only
		// when setListener has supplied a non-null listener. It receives getMyLocation() rather
		// than the raw Location.
		super.onLocationChanged(location);

		if (listener != null) {
			listener.onLocation(this.getMyLocation());
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		super.onProviderDisabled(provider);
	}

	@Override
	public final void onProviderEnabled(String provider) {
		super.onProviderEnabled(provider);
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		super.onStatusChanged(provider, status, extras);
	}
}
