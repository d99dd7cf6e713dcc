package net.tordavan.map.view;

import net.tordavan.map.model.RouteStep;

/**
 * Receives route step selection and the closing of the list.
 */
public abstract interface NavItemListener {
	public abstract void onNavItemSelected(RouteStep step);
	public abstract void onNavListClosed();
}
