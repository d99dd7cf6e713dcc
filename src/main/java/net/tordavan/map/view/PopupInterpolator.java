package net.tordavan.map.view;

import android.view.animation.Interpolator;

/**
 * Enter curve of the bubble: it grows a little past its size and settles back, so it pops out.
 */
final class PopupInterpolator implements Interpolator {
	final BubblePopup popup;

	PopupInterpolator(BubblePopup popup) {
		this.popup = popup;
	}

	@Override
	public final float getInterpolation(float t) {
		// Overshoot curve with tension 2: 0 at the start, about 1.15 at its peak, 1 at the end.
		t -= 1.0f;
		return t * t * (3.0f * t + 2.0f) + 1.0f;
	}
}
