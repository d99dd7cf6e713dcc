/*
 * Tests Place.fromJson. It reads the name and address, turning the service's no-value markers into
 * null, and builds a point from "x" and "y" scaled by 10^6.
 */
package net.tordavan.map.model;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    /** "x" is the longitude and "y" the latitude; texts the service marks as empty stay null. */
    @Test
    public void fromJsonKeepsRealTextsAndWholePoints() throws Exception {
        Place place = Place.fromJson(new JSONObject(
                "{\"name\":\"北京站\",\"address\":\"<NULL>\",\"x\":116.427287,\"y\":39.902842}"));
        assertEquals("北京站", place.getName());
        assertNull(place.getAddress());
        // The point's getX holds the latitude "y" × 10^6 and getY the longitude "x" × 10^6; for
        // example, 39.902842 becomes 39902842.
        assertEquals(39902842, place.getPoint().getX());
        assertEquals(116427287, place.getPoint().getY());

        // Without "y", no point is built.
        place = Place.fromJson(new JSONObject("{\"name\":\"Null\",\"address\":\"东长安街\",\"x\":116.4}"));
        assertNull(place.getName());
        assertEquals("东长安街", place.getAddress());
        assertNull(place.getPoint());

        // An empty name becomes null, and a non-numeric "x" leaves the point null.
        place = Place.fromJson(new JSONObject("{\"name\":\"\",\"x\":\"东\",\"y\":39.9}"));
        assertNull(place.getName());
        assertNull(place.getPoint());
    }
}
