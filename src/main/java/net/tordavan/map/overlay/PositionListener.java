/*
 * Callback that LocationOverlay calls with getMyLocation() after each location change.
 */
package net.tordavan.map.overlay;

import net.tordavan.mapkit.util.GeoPoint;

public interface PositionListener {

	public abstract void onLocation(GeoPoint position);
}
