/*
 * Callback that TapPickOverlay calls with the map point under a one-finger single tap.
 */
package net.tordavan.map.overlay;

import net.tordavan.mapkit.geometry.Point2;

public interface PickListener {

	public abstract void onPick(final Point2 point);
}
