/*
 * Closes whichever dialog reported the click, for any button pressed.
 */
package net.tordavan.map.view;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	DismissClickListener(CityView view) {
		this.view = view;
	}

	final CityView view;
}
