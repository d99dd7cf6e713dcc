/*
 * Turns a Route into a single overlay. The constructor builds the markers and one flat list of all
 * step points once. Each draw projects those points to pixels, strokes them as a path, and then
 * lets the superclass draw the markers.
 */
package net.tordavan.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.model.Route;
import net.tordavan.map.model.RouteStep;
import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.IconType;
import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.views.MapView;
import net.tordavan.mapkit.views.Projection;
import net.tordavan.mapkit.views.overlay.ItemizedOverlay;
import net.tordavan.mapkit.views.overlay.OverlayStyle;

/**
 * Draws a route as one polyline, plus markers for the origin, the destination and every step that
 * has points.
 */
public final class RouteOverlay extends ItemizedOverlay {

	private boolean enabled;

	private Route route;

	private List stepPoints;

	private Paint paint;

	private Path path;

	public RouteOverlay(Route route, OverlayStyle overlayStyle,
			IconProvider iconProvider) {

		// The superclass starts with an empty list, and the finished markers are handed to it
		// through setItems and populate() only at the end of the constructor.
		super(new ArrayList(), overlayStyle, iconProvider);

		this.enabled = true;

		this.route = route;

		List itemList = new ArrayList(route.getStepCount());
		
		// The origin and destination get bare steps whose text is just the endpoint name, as kind
		// 1 and kind 2 with the start and end icons. route.getOrigin() and route.getDestination()
		// must be non-null here.
		RouteStep origin = new RouteStep();
		origin.setTextInfo(route.getOrigin().getName());
		origin.setPoint(route.getOrigin().getPoint());
		itemList.add(new StepMarker(origin, iconProvider.getDrawable(IconType.nav_start), 1));
		
		RouteStep dest = new RouteStep();
		dest.setTextInfo(route.getDestination().getName());
		dest.setPoint(route.getDestination().getPoint());
		itemList.add(new StepMarker(dest, iconProvider.getDrawable(IconType.nav_end), 2));

		RouteStep step = null;
		Drawable stepDrawable = null;
		List points = null;
		// The points of all steps are joined in step order into one list, so the line runs without
		// breaks from the first step to the last.
		stepPoints = new ArrayList(route.getPointCount());
		
		for (int i = 0; i < this.route.getStepCount(); i++) {

			step = this.route.getStep(i);
			stepDrawable = iconProvider.getDrawable(IconType.nav_step_default);
			points = step.getPoints();
			if (points != null ? points.size() > 0 : false) {
				stepPoints.addAll(points);
			}

			// A step without points has no point to mark.
			if (step.getPoint() != null) {
				itemList.add(new StepMarker(step, stepDrawable, 0));
			}
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.parseColor("#EE336F9F"));

		path = new Path();

		setItems(itemList);
		populate();
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView) {

		final int count = stepPoints.size();

		// With fewer than two points, no line is drawn, only the markers.
		if (count > 1) {
			// The filter stays on the canvas, so anti-aliasing and bitmap filtering also apply to
			// the markers that super.draw paints.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, (Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)));

			final Projection projection = mapView.getProjection();

			path.reset();

			Point prePoint = projection.toPixels((Point2) stepPoints.get(0), null);
			Point curPoint = null;
			path.moveTo(prePoint.x, prePoint.y);

			// points within 2 pixels of the last point drawn are left out of the line
			for (int i = 1; i < count; i++) {
				curPoint = projection.toPixels((Point2) stepPoints.get(i), null);
				// Distance is measured as |dx| + |dy| from the last point drawn. Starting from
				// (100,100), the point (101,101) scores 2 and is skipped, while (102,101) scores 3
				// and is drawn. The final point is also dropped if it lies within 2 pixels of the
				// last point drawn.
				if (Math.abs(prePoint.x - curPoint.x) + Math.abs(prePoint.y - curPoint.y) > 2) {
					path.lineTo(curPoint.x, curPoint.y);
					prePoint = curPoint;
				}
			}
			canvas.drawPath(path, paint);
		}

		// The markers are drawn after the path, so they sit on top of the line.
		super.draw(canvas, mapView);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean getEnabled() {
		return enabled;
	}
}
