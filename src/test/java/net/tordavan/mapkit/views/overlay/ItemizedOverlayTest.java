/*
 * Checks hit testing of ItemizedOverlay taps on a 400 px MapView. Icons of 20 by 30 px are doubled
 * by the style's markerScale and placed by their anchor, and where icons overlap the topmost item
 * wins. The tap helper returns the first item passed to the tap listener, or null.
 */
package net.tordavan.mapkit.views.overlay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tordavan.mapkit.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemizedOverlayTest {
    private final MapView map = new MapView(Robolectric.buildActivity(Activity.class).setup().get());
    private final List<Object> tapped = new ArrayList<>();

    private OverlayItem item(float x, float y, Anchor anchor) {
        // The item sits at the map point under pixel (x, y), so icon bounds can be reckoned in
        // screen pixels.
        OverlayItem item = new OverlayItem("", "", map.getProjection().fromPixels(x, y));
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(20);
        icon.setIntrinsicHeight(30);
        item.setMarker(icon);
        item.setAnchor(anchor);
        return item;
    }

    private Object tap(ItemizedOverlay overlay, float x, float y) {
        tapped.clear();
        overlay.onSingleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0), map);
        return tapped.isEmpty() ? null : tapped.get(0);
    }

    @Test
    public void aTapHitsTheTopmostIconAsItsAnchorAndScalePlaceIt() {
        map.layout(0, 0, 400, 400);
        OverlayItem bottom = item(100, 100, Anchor.BOTTOM_CENTER);
        OverlayItem centre = item(300, 100, Anchor.CENTER);
        OverlayItem over = item(100, 110, Anchor.CENTER);
        OverlayStyle style = new OverlayStyle();
        style.markerScale = 2;
        ItemizedOverlay overlay = new ItemizedOverlay(
                new ArrayList(Arrays.asList(bottom, centre)), style, null);
        overlay.populate();
        overlay.setOnItemTapListener(item -> tapped.add(item));

        // Twice the icon's size: 40 by 60 px, standing on its point or centred on it.
        assertSame(bottom, tap(overlay, 100, 45));
        assertSame(bottom, tap(overlay, 118, 98));
        assertNull(tap(overlay, 100, 103));
        assertNull(tap(overlay, 123, 90));
        // Centred at (300,100), the icon spans y 70 to 130, so 125 hits and 133 misses.
        assertSame(centre, tap(overlay, 300, 125));
        assertNull(tap(overlay, 300, 133));
        overlay.setItems(new ArrayList(Arrays.asList(bottom, centre, over)));
        overlay.populate();
        // over, centred at (100,110), spans y 80 to 140 and covers bottom there. Being later, it
        // wins at 95, while 60 lies only in bottom.
        assertSame(over, tap(overlay, 100, 95));
        assertSame(bottom, tap(overlay, 100, 60));
    }
}
