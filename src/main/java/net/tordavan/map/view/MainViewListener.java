package net.tordavan.map.view;

/**
 * Receives the clicks of the main button bar, one callback per button.
 */
public interface MainViewListener {
	public void onSearchClicked();

	public void onNavigateClicked();

	public void onPoiListClicked();

	public void onNavListClicked();

	public void onLocateClicked();

	public void onCityClicked();

	public void onDownloadClicked();

	public void onSettingsClicked();
}
