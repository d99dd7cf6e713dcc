/*
 * Draws nothing and turns a one-finger long press into a map point for its SelectListener. Other
 * long presses and all single taps go to the superclass. It also holds an index that callers set
 * and read.
 */
package net.tordavan.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.overlay.Overlay;

public final class SelectOverlay extends Overlay {

	private int index;

	private boolean enabled = true;

	private SelectListener listener;

	public SelectOverlay(final Context context, SelectListener listener) {

		super(context);

		this.listener = listener;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	@Override
	protected final void draw(Canvas canvas, MapView mapView) {
	}

	@Override
	public final boolean onSingleTap(MotionEvent event, MapView mapView) {
		return super.onSingleTap(event, mapView);
	}

	@Override
	public final boolean onLongPress(final MotionEvent event, final MapView mapView) {

		// enabled starts true and nothing in this class changes it, so the press is handled
		// whenever there is one pointer and a listener. In that case true is returned; otherwise
		// the superclass's result is returned.
		if (enabled && event.getPointerCount() == 1 && null != listener) {
			Point2 point = mapView.getProjection().fromPixels(
					event.getX(), event.getY());
			listener.onSelect(point);
		} else {
			return super.onLongPress(event, mapView);
		}

		return true;
	}
}
