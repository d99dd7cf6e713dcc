/*
 * Checks how Route.fromJson turns a segmentList array into route steps and geo points under
 * Robolectric. Each segment becomes one step, its coor string gives that step's points, and the
 * route's point count adds up the points of all steps. The tests cover road length, text info,
 * coordinates scaled to E6 integers, and segments with one point, a "<null>" coor or no coor at
 * all.
 */
package net.tordavan.map.model;

import static org.junit.Assert.*;

import net.tordavan.mapkit.util.GeoPoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /** Steps keep the service's order; coor holds longitude,latitude pairs; lengths are digits only. */
    @Test
    public void parsesSegmentsInOrder() throws Exception {
        // The two segments share 116.25,39.75 as the first one's end and the second one's start,
        // and both copies count, so the route has 2 + 3 = 5 points.
        JSONObject json = new JSONObject("{\"segmentList\":["
                + "{\"coor\":\"116.5,39.5,116.25,39.75\",\"roadLength\":\"300\",\"textInfo\":\"null\"},"
                + "{\"coor\":\"116.25,39.75,116.75,39.75,116.75,40.25\",\"roadLength\":\"1.5\","
                + "\"textInfo\":\"右转\"}]}");
        Route route = Route.fromJson(json, 2, new Poi(), new Poi());
        assertEquals(2, route.getStepCount());
        assertEquals(5, route.getPointCount());
        RouteStep first = route.getStep(0), second = route.getStep(1);
        assertEquals(300, first.getRoadLength());
        // "1.5" has a dot, so it is not taken as a length the way "300" is, and the step's length
        // comes back as 0.
        assertEquals(0, second.getRoadLength());
        // The four-letter string "null" in textInfo reads as no text at all.
        assertNull(first.getTextInfo());
        assertEquals("右转", second.getTextInfo());
        GeoPoint end = (GeoPoint) first.getPoints().get(1);
        // Index 1 of the first step is the pair 116.25,39.75, longitude first; times 1E6, the
        // latitude 39.75 becomes 39750000.
        assertEquals(39750000, end.getLatitudeE6());
        assertEquals(116250000, end.getLongitudeE6());
        // A step's marker stands on its first point.
        assertSame(second.getPoints().get(0), second.getPoint());
        // The second step's third pair is 116.75,40.25, so its latitude is 40250000.
        assertEquals(40250000, ((GeoPoint) second.getPoints().get(2)).getLatitudeE6());
    }

    /** A segment with one x,y pair has that point; one without coordinates parses with none. */
    @Test
    public void parsesSegmentsWithOneOrNoPoint() throws Exception {
        // A "<null>" coor and a missing coor both give a step with no points, so three steps hold
        // only the first segment's single point.
        JSONObject json = new JSONObject("{\"segmentList\":["
                + "{\"coor\":\"116.5,39.5\"},{\"coor\":\"<null>\"},{\"textInfo\":\"到达\"}]}");
        Route route = Route.fromJson(json, 0, new Poi(), new Poi());
        assertEquals(3, route.getStepCount());
        assertEquals(1, route.getPointCount());
        assertEquals(39500000, ((GeoPoint) route.getStep(0).getPoint()).getLatitudeE6());
        assertNull(route.getStep(1).getPoint());
        assertEquals("到达", route.getStep(2).getTextInfo());
    }
}
