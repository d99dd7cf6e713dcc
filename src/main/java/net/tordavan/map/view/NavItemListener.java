package net.tordavan.map.view;

import net.tordavan.map.model.RouteStep;

/**
 * Receives route step selection and list clearing events.
 */
public abstract interface NavItemListener {
	public abstract void onNavItemSelected(RouteStep step);
	public abstract void onNavListCleared();
}
