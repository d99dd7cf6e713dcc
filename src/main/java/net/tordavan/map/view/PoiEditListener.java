package net.tordavan.map.view;

import net.tordavan.map.model.Place;

/**
 * Receives add, update, remove and clear events for POIs.
 */
public abstract interface PoiEditListener {
	public abstract void onPoiAdded(Place poi);
	public abstract void onPoiUpdated(Place poi);
	public abstract void onPoiRemoved(Place poi);
	public abstract void onPoiListCleared();
}
