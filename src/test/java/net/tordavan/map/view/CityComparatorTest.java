/*
 * Sorts RouteSummary objects with three comparators and reads back the resulting order. The helper
 * copies each input value into the step count, the summary "c"+value and the end time. One list of
 * end times can then show the order, whichever field a given comparator compares.
 */
package net.tordavan.map.view;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.tordavan.map.model.RouteSummary;

import org.junit.Test;

public class CityComparatorTest {
    /**
     * Raw Comparator, so that any of the three comparator types can be passed in.
     */
    private static List<Long> sorted(Comparator order, long... values) {
        List<RouteSummary> cities = new ArrayList<RouteSummary>();
        for (long value : values) {
            RouteSummary city = new RouteSummary();
            city.setStepCount((int) value);
            city.setSummary("c" + value);
            city.setEndTime(value);
            cities.add(city);
        }
        cities.sort(order);
        List<Long> result = new ArrayList<Long>();
        for (RouteSummary city : cities) {
            result.add(city.getEndTime());
        }
        return result;
    }

    /** Hot cities by rank, a province's cities by short pinyin, downloads by the time queued. */
    @Test
    public void ordersCities() {
        // Each case gives the values shuffled, for example 3,1,4,2, and expects them back in
        // ascending order, 1,2,3,4.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), sorted(new CityLevelComparator(null, null), 3, 1, 4, 2));
        assertEquals(Arrays.asList(1L, 2L, 3L), sorted(new CityNameComparator(null, null), 2, 3, 1));
        assertEquals(Arrays.asList(10L, 20L, 30L), sorted(new ItemOrderComparator(null), 30, 10, 20));
    }

    /** Two hot cities of the same rank are equal in rank order. */
    @Test
    public void equalRanksCompareEqual() {
        RouteSummary city = new RouteSummary(), other = new RouteSummary();
        city.setStepCount(2);
        other.setStepCount(2);
        // Both summaries have step count 2 and default values everywhere else, so the comparator
        // must return 0.
        assertEquals(0, new CityLevelComparator(null, null).compare(city, other));
    }
}
