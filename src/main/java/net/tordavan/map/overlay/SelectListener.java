/*
 * Callback that SelectOverlay calls with the map point under a one-finger long press.
 */
package net.tordavan.map.overlay;

import net.tordavan.mapkit.geometry.Point2;

public interface SelectListener {

	public abstract void onSelect(final Point2 point);
}
