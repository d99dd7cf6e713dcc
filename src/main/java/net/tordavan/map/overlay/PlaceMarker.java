/*
 * Turns a Place into an overlay item built from its name, address and point, anchored at bottom
 * centre, and keeps the Place for getPlace. The place must be non-null, because its getters run
 * first.
 */
package net.tordavan.map.overlay;

import android.graphics.drawable.Drawable;

import net.tordavan.map.model.Place;
import net.tordavan.mapkit.views.overlay.Anchor;
import net.tordavan.mapkit.views.overlay.OverlayItem;

public final class PlaceMarker extends OverlayItem {

	private Place place;

	public PlaceMarker(final Place place, Drawable drawable) {
		super(place.getName(), place.getAddress(), place.getPoint());
		this.place = place;
		this.setMarker(drawable);
		this.setAnchor(Anchor.BOTTOM_CENTER);
	}

	public final Place getPlace() {
		return place;
	}
}
