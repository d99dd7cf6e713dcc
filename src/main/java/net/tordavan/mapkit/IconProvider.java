/*
 * Supplies icon images as drawables or bitmaps for each IconType, plus a zoom value.
 */
package net.tordavan.mapkit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface IconProvider {
    Drawable getDrawable(IconType iconType);

    Bitmap getBitmap(IconType iconType);

    float getZoom();
}
