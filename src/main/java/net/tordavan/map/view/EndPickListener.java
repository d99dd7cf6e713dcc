/*
 * Handles the end-point choice dialog: item 0 puts the 我的位置 label and LmApplication's current
 * location into SearchNavView's end field and endPoint, and item 1 hands off to the view
 * listener's pickEndPoint.
 */
package net.tordavan.map.view;

import android.content.DialogInterface;
import android.widget.Toast;

import net.tordavan.map.LmApplication;
import net.tordavan.map.model.Poi;
import net.tordavan.mapkit.util.GeoPoint;

final class EndPickListener implements DialogInterface.OnClickListener {
	final SearchNavView searchNav;

	EndPickListener(SearchNavView searchNav) {
		this.searchNav = searchNav;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			// A start field already showing the label is cleared and startPoint set to null, so
			// only one end uses the current location; this runs even when no fix exists.
			if ("我的位置".equals(this.searchNav.startEdit.getText().toString().trim())) {
				this.searchNav.startEdit
						.removeTextChangedListener(this.searchNav);
				this.searchNav.startEdit.setText("");
				this.searchNav.startEdit
						.addTextChangedListener(this.searchNav);
				this.searchNav.startPoint = null;
			}

			if (LmApplication.getInstance().location != null) {
				// The watcher is removed around setText so this programmatic change skips
				// searchNav's text handling.
				this.searchNav.endEdit
						.removeTextChangedListener(this.searchNav);
				this.searchNav.endEdit.setText("我的位置");
				this.searchNav.endEdit
						.addTextChangedListener(this.searchNav);
				if (this.searchNav.endPoint == null)
					this.searchNav.endPoint = new Poi();
				this.searchNav.endPoint.setName("我的位置");
				this.searchNav.endPoint
						.setPoint(new GeoPoint(LmApplication.getInstance().location));
			} else {
				Toast.makeText(this.searchNav.getContext(), "未定位",
						Toast.LENGTH_SHORT).show();
			}
		} else if (which == 1) {
			if (this.searchNav.listener != null) {
				this.searchNav.listener.pickEndPoint();
			}
		}
	}
}
