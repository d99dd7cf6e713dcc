/*
 * Checks what TouchSample works out from one or two pointers, fed as flat x,y pairs through a
 * helper, and that a new ViewportState has a scale of 1 both before and after reset(0f).
 */
package net.tordavan.mapkit;

import static org.junit.Assert.*;

import org.junit.Test;

public class TouchSampleTest {
    /**
     * Takes one or two x,y pairs, with n as the pointer count. When n is 1 the second pointer's
     * coordinates are 0. The remaining arguments are the same on every call, so only the positions
     * vary between cases.
     */
    private static void set(TouchSample sample, float... xy) {
        int n = xy.length / 2;
        TouchSample.set(sample, n, new float[] {xy[0], n > 1 ? xy[2] : 0},
                new float[] {xy[1], n > 1 ? xy[3] : 0}, new float[2], new int[] {0, 1}, 2, true, 0);
    }

    @Test
    public void twoPointersGiveMiddleLengthAndAngleAndEachSampleIsWorkedOutAfresh() {
        TouchSample sample = new TouchSample();
        set(sample, 10, 60, 40, 20);
        assertTrue(sample.isTwoPoint());
        // Worked case: (10,60) and (40,20) give the centre (25,40). The span of 30 by -40 gives a
        // length of 50 and an angle of atan2(-40, 30).
        assertEquals(25f, sample.getCenterX(), 0f);
        assertEquals(40f, sample.getCenterY(), 0f);
        assertEquals(50f, sample.getLength(), 0f);
        assertEquals(Math.atan2(-40, 30), sample.getAngle(), 1e-6);
        // The fixed-point root is a sixteenth of a pixel at worst, and never short of a span.
        set(sample, 0, 0, 100, 1);
        // The exact length is sqrt(100² + 1²), about 100.005.
        assertEquals(100.005f, sample.getLength(), 1 / 16f);
        assertTrue(sample.getLength() >= 100f);
        set(sample, 0, 0, 1, 1);
        assertEquals(1.4142f, sample.getLength(), 1 / 16f);
        set(sample, 7, 9);
        assertFalse(sample.isTwoPoint());
        assertEquals(7f, sample.getCenterX(), 0f);
        assertEquals(9f, sample.getCenterY(), 0f);
        assertEquals(0f, sample.getLength(), 0f);
        assertEquals(0f, sample.getAngle(), 0f);
        ViewportState viewport = new ViewportState();
        assertEquals(1f, viewport.getScale(), 0f);
        viewport.reset(0f);
        assertEquals(1f, viewport.getScale(), 0f);
    }
}
