/*
 * Wraps a RouteStep as an overlay item with an empty title, the step's text and its point, and
 * stores the drawable directly in the marker field. Kind 0, used for route steps, anchors at the
 * centre, while the origin (1) and destination (2) anchor at bottom centre.
 */
package net.tordavan.map.overlay;

import android.graphics.drawable.Drawable;

import net.tordavan.map.model.RouteStep;
import net.tordavan.mapkit.views.overlay.Anchor;
import net.tordavan.mapkit.views.overlay.OverlayItem;

public final class StepMarker extends OverlayItem {

	private RouteStep step;

	private int kind;

	public StepMarker(final RouteStep step, Drawable drawable, int kind) {
		super("", step.getTextInfo(), step.getPoint());
		this.step = step;
		this.marker = drawable;
		this.kind = kind;
		if (kind == 0) {
			this.setAnchor(Anchor.CENTER);
		} else {
			this.setAnchor(Anchor.BOTTOM_CENTER);
		}
	}

	public final RouteStep getStep() {
		return step;
	}
}
