/*
 * Parses one route segment from JSON into display text, road data and a polyline, and builds a
 * default description from those fields when no text is given. Route.fromJson creates one step per
 * segment and sums their road lengths and point counts. RouteOverlay draws the points, marks each
 * step at its first point, and builds bare steps for the origin and destination through
 * setTextInfo and setPoint.
 */
package net.tordavan.map.model;

import android.text.SpannableString;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tordavan.mapkit.geometry.Point2;
import net.tordavan.mapkit.util.GeoPoint;

import org.json.JSONObject;

public final class RouteStep implements Serializable {

	private String accessorialInfo;
	
	
	
	private String action;
	
	private String direction;

	private String driveTime;

	private int roadLength;

	private String roadName;

	private SpannableString spannedText;

	private String textInfo;
	
	private Point2 point;
	
	private int pointIndex;
	
	private List points;
	


	public RouteStep() {
		// Every field starts empty, and fromJson overwrites only the fields whose JSON value
		// passes its checks, so rejected values keep these defaults.
		this.accessorialInfo = null;
		this.action = null;
		this.direction = null;
		this.driveTime = null;
		this.roadLength = 0;
		this.roadName = null;
		this.spannedText = null;
		this.textInfo = null;  
		this.point = null;
		this.pointIndex = -1;
		this.points = null;
	}

	
	public static RouteStep fromJson(JSONObject json) {
		
		RouteStep step = new RouteStep();
		double y;
		double x;
		String accessorialInfo;
		String coor;
		String action;
		String direction;
		String[] coors;
		
		// Each text field is kept only when it is non-empty and not "null" or "<null>" in any
		// case. optString returns "" for a missing key, so a missing key behaves like an empty
		// one.
		accessorialInfo = json.optString("accessorialInfo");
		action = json.optString("action");
		coor = json.optString("coor");
		direction = json.optString("direction");
		
		String driveTime = json.optString("driveTime");
		String length = json.optString("roadLength");
		
		String road = json.optString("roadName");
		
		String text = json.optString("textInfo");
		
		if(!TextUtils.isEmpty(accessorialInfo) && !"null".equalsIgnoreCase(accessorialInfo) && !"<null>".equalsIgnoreCase(accessorialInfo)) {
			step.accessorialInfo = accessorialInfo;
		}
		if(!TextUtils.isEmpty(action) && !"null".equalsIgnoreCase(action) && !"<null>".equalsIgnoreCase(action)) {
			step.action = action;
		}
		
		if(!TextUtils.isEmpty(coor) && !"null".equalsIgnoreCase(coor) && !"<null>".equalsIgnoreCase(coor)) {
			if(TextUtils.isEmpty(coor)) {
				if(step.points == null) {
					step.points = new ArrayList(0);
				}else {
					step.points.clear();
				}
			} else {
				// "coor" holds comma separated x,y pairs in degrees, stored as 1E6 integers
				coors = coor.split(",");
				if(step.points == null) {
					step.points = new ArrayList(coors.length / 2);
				}else {
					step.points.clear();
				}
				if(coors.length >= 2) {
					// Values are taken in pairs, x as longitude and y as latitude, and scaled by
					// 1E6 with an int cast that truncates toward zero, so "1.5,2.25" gives
					// longitudeE6 1500000 and latitudeE6 2250000.
					for(int i = 0; i < coors.length; i += 2) {
						GeoPoint point = new GeoPoint(0, 0);
						x = Double.parseDouble(coors[i]);
						y = Double.parseDouble(coors[i + 1]);
						point.setLongitudeE6((int)(x * 1E6));
						point.setLatitudeE6((int)(y * 1E6));
						step.points.add(point);
					}
				}
			}
		}
		
		if(!TextUtils.isEmpty(direction) && !"null".equalsIgnoreCase(direction) && !"<null>".equalsIgnoreCase(direction)) {
			step.direction = direction;
		}
		
		if(!TextUtils.isEmpty(driveTime) && !"null".equalsIgnoreCase(driveTime) && !"<null>".equalsIgnoreCase(driveTime)) {
			step.driveTime = driveTime;
		}
		
		// isDigitsOnly rejects signs and decimal points, so "-5" or "12.5" leave roadLength at 0.
		if(!TextUtils.isEmpty(length) && TextUtils.isDigitsOnly(length)) {
			step.roadLength = Integer.parseInt(length);
		}
		
		// Besides the null literals, one fixed road-name literal is also rejected, which leaves
		// roadName null so that setTextInfo omits the road part.
		if(!TextUtils.isEmpty(road) && !"null".equalsIgnoreCase(road) && !"<null>".equalsIgnoreCase(road) && !"无名道路".equalsIgnoreCase(road)) {
			step.roadName = road;
		}
		
		if(!TextUtils.isEmpty(text) && !"null".equalsIgnoreCase(text) && !"<null>".equalsIgnoreCase(text)) {
			step.textInfo = text;
		}
		
		// The marker point is the first coordinate of the step's polyline; a step without points has
		// none.
		if(step.points != null && !step.points.isEmpty()) {
			step.point = (Point2)step.points.get(0);
		}
		
		return step;
	}

	public final int getRoadLength() {
		return roadLength;
	}

	/**
	 * The default text is built only while this.textInfo is empty, so it never replaces text that
	 * was parsed. For the origin and destination steps in RouteOverlay every field is empty, so
	 * the result is the place name, or "" when that name is empty.
	 */
	public final void setTextInfo(String textInfo) {
		// builds a default description first; a non-empty given text then replaces it
		if(TextUtils.isEmpty(this.textInfo)) {
			StringBuilder s = new StringBuilder("");
			if(!TextUtils.isEmpty(roadName)) {
				s.append("沿").append(roadName);
			}
			if(!TextUtils.isEmpty(action)) {
				s.append(action);
			}
			if(roadLength > 0) {
				s.append("行驶");
				// Lengths above 1000 are printed divided by 1000 as a float followed by one unit
				// literal, so 2500 prints as 2.5. A length of exactly 1000, or any smaller length,
				// prints unchanged with the other unit literal.
				if(roadLength > 1000) {
					s.append(roadLength/1000F);
					s.append("公里");
				}else {
					s.append(roadLength);
					s.append("米");
				}
			}
			if(!TextUtils.isEmpty(accessorialInfo)) {
				s.append(",").append(accessorialInfo);
			}
			this.textInfo = s.toString();
		}
		if(!TextUtils.isEmpty(textInfo)) {
			this.textInfo = textInfo;
		}
	}

	public final void setPoint(Point2 point) {
		this.point = point;
	}

	public final String getTextInfo() {
		return textInfo;
	}

	public final Point2 getPoint() {
		return point;
	}

	public final List getPoints() {
		return points;
	}
}
