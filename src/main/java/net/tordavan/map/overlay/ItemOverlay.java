/*
 * Wraps the map library's itemized overlay around a list of items that the caller supplies, and
 * calls populate() as soon as the superclass holds that list. It also keeps an enabled flag that
 * starts true, for callers to set and read.
 */
package net.tordavan.map.overlay;

import java.util.List;

import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.views.overlay.ItemizedOverlay;
import net.tordavan.mapkit.views.overlay.OverlayStyle;

public final class ItemOverlay extends ItemizedOverlay {

	private boolean enabled = true;

	public ItemOverlay(List items, OverlayStyle overlayStyle,
			IconProvider iconProvider) {
		super(items, overlayStyle, iconProvider);
		populate();
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean getEnabled() {
		return enabled;
	}
}
