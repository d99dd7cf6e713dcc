/*
 * Holds a menu entry's label and icon resource id; toString gives the label, which ArrayAdapter
 * displays.
 */
package net.tordavan.map.view;

public final class NavMenuItem {
	public final String name;
	public final int iconRes;

	public NavMenuItem(String name, Integer iconRes) {
		this.name = name;
		this.iconRes = iconRes.intValue();
	}

	@Override
	public final String toString() {
		return this.name;
	}
}
