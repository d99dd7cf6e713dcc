/*
 * Callbacks from a place list: a tapped place with its position, loaded results, search start and
 * finish, and closing.
 */
package net.tordavan.map.view;

import java.util.List;

import net.tordavan.map.model.Place;

public abstract interface PoiListListener {
	public abstract void onPoiClicked(Place poi, int position);
	public abstract void onResultsLoaded(List<Place> results);
	public abstract void onSearchStart();
	public abstract void onSearchFinish();
	public abstract void onListClosed();
}
