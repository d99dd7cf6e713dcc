/*
 * Builds a serializable place record, mostly from a JSON search result through fromJson.
 * PlaceMarker later reads its name, address and point to put a marker on the map. Fields that are
 * left unset stay null or zero, so callers must handle a place with no name, address or point.
 */
package net.tordavan.map.model;

import android.text.TextUtils;

import java.io.Serializable;

import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;

import org.json.JSONObject;

public final class Place implements Serializable {

	protected long timestamp;
	
	protected String uid;
	
	protected String category;
	
	protected String phone;
	
	protected String province;
	
	protected String city;
	
	protected String district;
	
	protected String tag;
	
	protected String address;
	
	protected String name;
	
	protected Point2 point;
	
	public Place() {
		
		this.timestamp = 0L;
		
		this.uid = null;
		
		this.category = null;
		
		this.phone = null;
		
		this.province = null;
		
		this.city = null;
		
		this.district = null;
		
		this.tag = null;

		this.address = null;
		
		this.name = null;
		
		this.point = null;
	}

	public static Place fromJson(JSONObject json) {
		
		Place place = new Place();
		
		// optString gives "" for a missing key and optDouble gives NaN, so absent values fail the
		// same checks below as the literal texts "null" and "<null>", which are compared ignoring
		// case.
		String address = json.optString("address");
		String name = json.optString("name");
		double longitude = json.optDouble("x");
		double latitude = json.optDouble("y");
		
		if(!TextUtils.isEmpty(address) && !"null".equalsIgnoreCase(address) && !"<null>".equalsIgnoreCase(address)) {
			place.address = address;
		}
		if(!TextUtils.isEmpty(name) && !"null".equalsIgnoreCase(name) && !"<null>".equalsIgnoreCase(name)) {
			place.name = name;
		}
		// "x" is the longitude and "y" the latitude, and GeoPoint takes latitude first. With
		// {"x":1.5} alone, y is NaN and the point stays null.
		if(!Double.isNaN(longitude) && !Double.isNaN(latitude)) {
			place.point = new GeoPoint(latitude, longitude);
		}
		
		return place;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final void setPoint(Point2 point) {
		this.point = point;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Point2 getPoint() {
		return point;
	}
}
