/*
 * Holds one snapshot of up to two touch pointers and derives gesture values from it. set copies
 * the pointer arrays, computes the center and the per-axis spans, and clears the cache flags.
 * getLength and getAngle then compute distance and angle between the first two pointers on first
 * use and reuse them until the next set. A one-pointer sample reports zero span, length and angle,
 * with its center at that pointer.
 */
package net.tordavan.mapkit;

public final class TouchSample {
    float centerX;
    float centerY;
    float centerSize;
    int pointerCount;
    float[] xs;
    float[] ys;
    float[] sizes;
    int[] pointerIds;
    float spanX;
    float spanY;
    long timestamp;
    boolean down;
    boolean twoPoints;
    int action;
    /**
     * Sum of the squared spans, valid while spanCached is true.
     */
    private float cachedSquaredSpan;
    boolean spanCached;
    private float cachedLength;
    boolean lengthCached;
    private float cachedAngle;
    boolean angleCached;

    public TouchSample() {
        this.xs = new float[2];
        this.ys = new float[2];
        this.sizes = new float[2];
        this.pointerIds = new int[2];
    }

    /** Copies the pointer data into the sample and clears the cached values. */
    public static void set(TouchSample sample, int pointerCount, float[] xs, float[] ys, float[] sizes,
            int[] pointerIds, int action, boolean down, long timestamp) {
        sample.timestamp = timestamp;
        sample.action = action;
        sample.pointerCount = pointerCount;
        // The arrays hold two entries, so a pointerCount above two throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pointerCount; i++) {
            sample.xs[i] = xs[i];
            sample.ys[i] = ys[i];
            sample.sizes[i] = sizes[i];
            sample.pointerIds[i] = pointerIds[i];
        }
        sample.down = down;
        sample.twoPoints = pointerCount >= 2;
        if (sample.twoPoints) {
            // Example: pointers at x 100 and 300 give centerX 200 and spanX 200.
            sample.centerX = (xs[0] + xs[1]) * 0.5f;
            sample.centerY = (ys[0] + ys[1]) * 0.5f;
            sample.centerSize = (sizes[0] + sizes[1]) * 0.5f;
            sample.spanX = Math.abs(xs[1] - xs[0]);
            sample.spanY = Math.abs(ys[1] - ys[0]);
        } else {
            // Reads index 0 of the caller's arrays even when pointerCount is zero.
            sample.centerX = xs[0];
            sample.centerY = ys[0];
            sample.centerSize = sizes[0];
            sample.spanY = 0.0f;
            sample.spanX = 0.0f;
        }
        // Cleared so the next getLength or getAngle call recomputes from the new pointers.
        sample.angleCached = false;
        sample.lengthCached = false;
        sample.spanCached = false;
    }

    public final boolean isTwoPoint() {
        return this.twoPoints;
    }

    public final float getSpanX() {
        return this.twoPoints ? this.spanX : 0.0f;
    }

    public final float getSpanY() {
        return this.twoPoints ? this.spanY : 0.0f;
    }

    public final float getLength() {
        float squaredSpan;
        if (!this.lengthCached) {
            if (!this.twoPoints) {
                this.cachedLength = 0.0f;
            } else {
                if (!this.spanCached) {
                    this.cachedSquaredSpan =
                            this.twoPoints ? (this.spanX * this.spanX + this.spanY * this.spanY)
                                    : 0.0f;
                    this.spanCached = true;
                }
                squaredSpan = this.cachedSquaredSpan;
                if (squaredSpan == 0.0f) {

                    this.cachedLength = 0f;
                } else {
                    // integer square root in fixed point
                    int shifts = 15;
                    int sqrt = 0;
                    int bit = 32768;
                    // Scaling by 256 keeps eight fractional bits, so the integer root has four and
                    // is divided by 16 below. Example: spans 3 and 4 give 25, toSqrt 6400, sqrt
                    // 80, and a length of 80 / 16 = 5.0.
                    int toSqrt = (int) (squaredSpan * 256.0f);
                    while (true) {
                        int test = (((sqrt << 1) + bit) << shifts);
                        if (toSqrt >= test) {
                            toSqrt -= test;
                            sqrt += bit;
                        }
                        bit >>= 1;
                        if (bit <= 0) {
                            break;
                        }
                        shifts--;
                    }
                    this.cachedLength = sqrt / 16.0f;
                }
                // The fixed-point root is rounded down, so it can fall below an axis span.
                // Example: spanX 10.03 and spanY 0 give toSqrt 25753 and sqrt 160, a length of
                // 10.0, which is raised to 10.03 here.
                if (this.cachedLength < this.spanX) {
                    this.cachedLength = this.spanX;
                }
                if (this.cachedLength < this.spanY) {
                    this.cachedLength = this.spanY;
                }
            }
            this.lengthCached = true;
        }
        return this.cachedLength;
    }

    public final float getAngle() {
        if (!this.angleCached) {
            if (!this.twoPoints) {
                this.cachedAngle = 0.0f;
            } else {
                // Angle in radians of the line from pointer 0 to pointer 1, as returned by atan2.
                this.cachedAngle =
                        (float) Math.atan2(this.ys[1] - this.ys[0],
                                this.xs[1] - this.xs[0]);
            }
            this.angleCached = true;
        }
        return this.cachedAngle;
    }

    public final float getCenterX() {
        return this.centerX;
    }

    public final float getCenterY() {
        return this.centerY;
    }

    public final boolean isDown() {
        return this.down;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
