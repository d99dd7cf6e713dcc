/*
 * Touch interceptor for a BubblePopup's inner popup: a touch outside that popup closes it and
 * consumes the event, and other touches return false.
 */
package net.tordavan.map.view;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
	PopupTouchListener(BubblePopup popup) {
		this.popup = popup;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
			return false;
		}
		this.popup.innerPopup.dismiss();
		return true;
	}

	final BubblePopup popup;
}
