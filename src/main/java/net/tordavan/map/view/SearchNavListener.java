package net.tordavan.map.view;

import net.tordavan.map.model.Route;

/**
 * Callbacks raised by SearchNavView, its route and suggestion tasks and its point dialogs.
 */
public interface SearchNavListener {
	public void onRouteQueryStart();

	public void onRouteQueryEnd();

	public void onRouteResult(Route route);

	public void onSearchNavClosed();

	public void onSearchResultsShown();

	public void onSuggestionListTouched();

	public void pickStartPoint();

	public void pickEndPoint();
}
