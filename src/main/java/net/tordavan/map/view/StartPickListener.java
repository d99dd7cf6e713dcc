/*
 * Handles the start-point choice dialog: item 0 puts the 我的位置 label and LmApplication's current
 * location into SearchNavView's start field and startPoint, and item 1 hands off to the view
 * listener's pickStartPoint.
 */
package net.tordavan.map.view;

import android.content.DialogInterface;
import android.widget.Toast;

import net.tordavan.map.LmApplication;
import net.tordavan.map.model.Poi;
import net.tordavan.mapkit.util.GeoPoint;

final class StartPickListener implements DialogInterface.OnClickListener {
	final SearchNavView searchNav;

	StartPickListener(SearchNavView searchNav) {
		this.searchNav = searchNav;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			// An end field already showing the label is cleared and endPoint set to null, so only
			// one end uses the current location; this runs even when no fix exists.
			if ("我的位置".equals(this.searchNav.endEdit.getText().toString().trim())) {
				this.searchNav.endEdit
						.removeTextChangedListener(this.searchNav);
				this.searchNav.endEdit.setText("");
				this.searchNav.endEdit
						.addTextChangedListener(this.searchNav);
				this.searchNav.endPoint = null;
			}

			if (LmApplication.getInstance().location != null) {
				// The watcher is removed around setText so this programmatic change skips
				// searchNav's text handling.
				this.searchNav.startEdit
						.removeTextChangedListener(this.searchNav);
				this.searchNav.startEdit.setText("我的位置");
				this.searchNav.startEdit
						.addTextChangedListener(this.searchNav);
				if (this.searchNav.startPoint == null)
					this.searchNav.startPoint = new Poi();
				this.searchNav.startPoint.setName("我的位置");
				this.searchNav.startPoint
						.setPoint(new GeoPoint(LmApplication.getInstance().location));
			} else {
				Toast.makeText(this.searchNav.getContext(), "未定位",
						Toast.LENGTH_SHORT).show();
			}
		} else if (which == 1) {
			if (this.searchNav.listener != null) {
				this.searchNav.listener.pickStartPoint();
			}
		}
	}
}
