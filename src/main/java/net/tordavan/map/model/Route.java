/*
 * Turns a routing JSON reply into an ordered list of RouteStep objects, together with the origin,
 * destination and strategy that the caller passes in. It keeps running totals of road length and
 * point count, and RouteOverlay reads the steps, counts and endpoints to draw the route.
 */
package net.tordavan.map.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Route implements Serializable {

	private Poi origin;

	private Poi destination;

	private	long totalLength;
	
	private int stepCount;
	
	private int pointCount;
	
	private int strategy;
	
	private List steps;

	public Route() {

		this.origin = null;

		this.destination = null;

		this.totalLength = 0L;

		this.stepCount = 0;
		
		this.pointCount = 0;

		this.strategy = 0;

		this.steps = null;
	}

	public static Route fromJson(JSONObject json, int strategy,
			Poi origin, Poi destination) {

		Route route = new Route();
		
		route.origin = origin;
		route.destination = destination;
		route.strategy = strategy;
		
		// Steps are added in array order. For road lengths 100, 250 and 0 with 4 points, null
		// points and 2 points, totalLength becomes 350 and pointCount becomes 6, because a step
		// with null points adds nothing.
		route.steps = new ArrayList();
		
		RouteStep step = null;
		JSONArray stepNodes = json.optJSONArray("segmentList");
		int stepCount = stepNodes.length();
		for (int i = 0; i < stepCount; i++) {
			step = RouteStep.fromJson(stepNodes.optJSONObject(i));
			route.steps.add(step);
			route.totalLength += step.getRoadLength();
			route.pointCount += step.getPoints() == null ? 0 : step.getPoints().size();
		}
		
		// stepCount is the number of steps actually added, and getStep indexes them from 0 to
		// stepCount - 1.
		route.stepCount = route.steps.size();

		return route;
	}

	public final Poi getOrigin() {
		return origin;
	}

	public final RouteStep getStep(int index) {
		return (RouteStep) steps.get(index);
	}

	public final Poi getDestination() {
		return destination;
	}

	public final int getStepCount() {
		return stepCount;
	}

	public final int getPointCount() {
		return pointCount;
	}

	public final List getSteps() {
		return steps;
	}

	public final int getStrategy() {
		return strategy;
	}
}
