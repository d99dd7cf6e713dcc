/*
 * Draws nothing and, while enabled, turns a one-finger single tap into a map point for its
 * PickListener; after setEnabled(false), taps go to the superclass instead. Long presses always go
 * to the superclass.
 */
package net.tordavan.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.overlay.Overlay;

public final class TapPickOverlay extends Overlay {

	private boolean enabled = true;

	private PickListener listener;

	public TapPickOverlay(final Context context, PickListener listener) {

		super(context);

		this.listener = listener;
	}

	@Override
	protected final void draw(Canvas canvas, MapView mapView) {
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final boolean onSingleTap(final MotionEvent event, final MapView mapView) {

		// The screen coordinates go through the map's projection to become a map point. After the
		// listener is notified, true is returned; otherwise the superclass's result is returned.
		if (enabled && event.getPointerCount() == 1 && null != listener) {
			Point2 point = mapView.getProjection().fromPixels(event.getX(),
					event.getY());
			listener.onPick(point);
		} else {
			return super.onSingleTap(event, mapView);
		}

		return true;
	}

	@Override
	public final boolean onLongPress(final MotionEvent event, final MapView mapView) {
		return super.onLongPress(event, mapView);
	}
}
