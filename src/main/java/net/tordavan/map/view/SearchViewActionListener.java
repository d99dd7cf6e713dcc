package net.tordavan.map.view;

import java.util.List;

import net.tordavan.map.model.Place;

/**
 * Callbacks raised by SearchView; SearchView checks for a null listener before each call.
 */
public interface SearchViewActionListener {

	public void onSuggestions(String keyword, List<Place> pois);

	/**
	 * Event raised when results list item is clicked.
	 * 
	 * 
	 */
	public void onPoiSelected(Place poi, int index);

	/**
	 * Event raised when the back button is clicked.
	 * 
	 */

	public void onBackClicked();

	/**
	 * Event raised when one of the lists is touched.
	 * 
	 * 
	 */
	public void onSearchFocused();

	public void onSearchStarted();

	public void onSearchEnded();

	/**
	 * Event raised when a submitted search has results to show in full.
	 */
	public void onShowResults();
}
