/*
 * Holds a point of interest as plain fields that the constructor clears, and only the name and
 * point can be read or set. Route stores two of these as its origin and destination, and
 * RouteOverlay reads their name and point for the start and end markers.
 */
package net.tordavan.map.model;

import java.io.Serializable;

import net.tordavan.mapkit.geometry.Point2;

public final class Poi implements Serializable {

	protected long timestamp;
	
	protected String uid;
	
	protected String keyword;
	
	protected String province;
	
	protected String city;
	
	protected String district;
	
	protected String street;
	
	protected String phone;
	
	protected boolean verified;
	
	protected String name;
	
	protected Point2 point;
	
	protected long updateTime;
	
	public Poi() {
		
		this.timestamp = 0L;
		
		this.uid = null;
		
		this.keyword = null;
		
		this.province = null;
		
		this.city = null;
		
		this.district = null;
		
		this.street = null;
		
		this.phone = null;
		
		this.verified = false;

		this.name = null;
		
		this.point = null;
		
		this.updateTime = 0L;
	}

	public final String getName() {
		return name;
	}



	public final void setName(String name) {
		this.name = name;
	}



	public final void setPoint(Point2 point) {
		this.point = point;
	}



	public final Point2 getPoint() {
		return point;
	}
}
