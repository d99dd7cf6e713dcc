/*
 * Forwards location updates from a LocationManager to one listener at a time. start stores the
 * listener and requests updates from each enabled provider that is GPS or network, using the given
 * minimum time and distance. stop clears the listener and removes every update request for this
 * object. Callbacks that arrive while no listener is set are dropped.
 */
package net.tordavan.mapkit;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

public final class LocationRelay implements LocationListener {
    private LocationListener delegate = null;
    private final LocationManager locationManager;

    public LocationRelay(final LocationManager manager) {
        this.locationManager = manager;
    }

    public final void stop() {
        this.delegate = null;
        this.locationManager.removeUpdates(this);
    }

    public final boolean start(LocationListener listener, long minTime, float minDistance) {
        // Stored before the providers are checked, so it stays set even when start returns false.
        this.delegate = listener;
        boolean requested = false;
        // Only providers enabled at this moment are listed, so one enabled later gets no request
        // until start is called again.
        List providers = locationManager.getProviders(true);
        for (final Iterator iterator = providers.iterator(); iterator.hasNext();) {
            final String provider = (String) iterator.next();
            if (!LocationManager.GPS_PROVIDER.equals(provider)
                    && !LocationManager.NETWORK_PROVIDER.equals(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
            requested = true;
        }
        // True when GPS, network or both were requested.
        return requested;
    }

    public final void onLocationChanged(Location location) {
        if (this.delegate != null) {
            this.delegate.onLocationChanged(location);
        }
    }

    public final void onProviderDisabled(String provider) {
        if (this.delegate != null) {
            this.delegate.onProviderDisabled(provider);
        }
    }

    public final void onProviderEnabled(String provider) {
        if (this.delegate != null) {
            this.delegate.onProviderEnabled(provider);
        }
    }

    public final void onStatusChanged(String provider, int status, Bundle extras) {
        if (this.delegate != null) {
            this.delegate.onStatusChanged(provider, status, extras);
        }
    }

}
