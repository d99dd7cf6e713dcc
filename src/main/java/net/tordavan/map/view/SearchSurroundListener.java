package net.tordavan.map.view;

import java.util.List;

import net.tordavan.map.model.Place;
import net.tordavan.mapkit.geometry.Point2;

/**
 * Callbacks from the surround search. onLoadingStarted fires only for tasks created with
 * notifyStart set.
 */
public interface SearchSurroundListener {
	
	/**
	 * Event raised when search surround service data is loaded.
	 * 
	 */
	public void onSearchResults(String keyword, List<Place> pois,
			Point2 searchCenter);

	/**
	 * Event raised when a search that should show its results has loaded
	 * data.
	 * 
	 */
	public void onSurroundLoaded();

	public void onSurroundCleared();

	public void onSurroundPoiSelected(Place poi, int index);

	/**
	 * Event raised when query started. Can be used to update UI.
	 * 
	 */
	public void onLoadingStarted();

	/**
	 * Event raised when query stopped. Can be used to update UI.
	 * 
	 */
	public void onLoadingFinished();
}
