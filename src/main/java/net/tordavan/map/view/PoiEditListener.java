package net.tordavan.map.view;

import net.tordavan.map.model.Place;

/**
 * Receives the button clicks of a PoiDetailView, each with the place it shows.
 */
public abstract interface PoiEditListener {
	public abstract void onStartClicked(Place poi);
	public abstract void onDetailClicked(Place poi);
	public abstract void onEndClicked(Place poi);
	public abstract void onCloseClicked();
}
