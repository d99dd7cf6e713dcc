/*
 * Holds summary figures for a route: distance, duration, counts of lights, turns, tolls and
 * traffic, origin and destination names, toll texts, a latitude range, and start and end times.
 * Every value arrives through a setter and comes back unchanged; the class computes, converts and
 * checks nothing.
 */
package net.tordavan.map.model;

import java.io.Serializable;

public final class RouteSummary implements Serializable {
	
	/**
	 * Units for distance and duration are whatever the caller stores. The constructor sets every
	 * number to zero and every text to null, and each getter returns those values until its setter
	 * is called.
	 */
	protected int distance;
	
	protected int duration;
	
	protected int trafficCount;
	
	protected String origin;
	
	protected String destination;
	
	protected String summary;
	
	protected String tollDesc;
	
	protected String tollInfo;
	
	protected String remark;
	
	protected int lightCount;
	
	protected int turnCount;
	
	protected int tollCount;
	
	/**
	 * minLat and maxLat are set separately. Nothing keeps minLat at or below maxLat, and nothing
	 * ties either value to the points of a route.
	 */
	protected double minLat;
	
	protected double maxLat;
	
	/**
	 * This stepCount is only what setStepCount stores, and it is not linked to Route.getStepCount.
	 */
	protected int stepCount;
	
	/**
	 * startTime and endTime are stored as given, and nothing requires endTime to come after
	 * startTime.
	 */
	protected long startTime;
	
	protected long endTime;
	
	public RouteSummary() {
		
		this.distance = 0;
		
		this.duration = 0;
		
		this.trafficCount = 0;
		
		this.origin = null;
		
		this.destination = null;
		
		this.summary = null;
		
		this.tollDesc = null;
		
		this.tollInfo = null;
		
		this.remark = null;
		
		this.lightCount = 0;
		
		this.turnCount = 0;
		
		this.tollCount = 0;
		
		this.minLat = 0D;
		
		this.maxLat = 0D;
		
		this.stepCount = 0;
		
		this.startTime = 0L;
		
		this.endTime = 0;
		
	}
	
	public final int getDistance() {
		return distance;
	}

	public final void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public final void setDistance(int distance) {
		this.distance = distance;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setOrigin(String origin) {
		this.origin = origin;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}


	public final void setDuration(int duration) {
		this.duration = duration;
	}


	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public final void setDestination(String destination) {
		this.destination = destination;
	}


	public final String getOrigin() {
		return origin;
	}


	public final void setTrafficCount(int trafficCount) {
		this.trafficCount = trafficCount;
	}


	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final String getDestination() {
		return destination;
	}



	public final void setLightCount(int lightCount) {
		this.lightCount = lightCount;
	}


	public final void setTollDesc(String tollDesc) {
		this.tollDesc = tollDesc;
	}


	public final String getSummary() {
		return summary;
	}

	public final void setTurnCount(int turnCount) {
		this.turnCount = turnCount;
	}



	public final void setTollInfo(String tollInfo) {
		this.tollInfo = tollInfo;
	}


	public final String getTollInfo() {
		return tollInfo;
	}


	public final void setTollCount(int tollCount) {
		this.tollCount = tollCount;
	}


	public final void setRemark(String remark) {
		this.remark = remark;
	}


	public final int getLightCount() {
		return lightCount;
	}


	public final void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public final int getTurnCount() {
		return turnCount;
	}



	public final int getTollCount() {
		return tollCount;
	}



	public final double getMinLat() {
		return minLat;
	}




	public final double getMaxLat() {
		return maxLat;
	}




	public final int getStepCount() {
		return stepCount;
	}


	public final String getRemark() {
		return remark;
	}


	public final long getStartTime() {
		return startTime;
	}


	public final long getEndTime() {
		return endTime;
	}

	
}
