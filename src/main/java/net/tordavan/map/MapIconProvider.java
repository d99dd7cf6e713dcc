package net.tordavan.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import net.tordavan.mapkit.IconProvider;
import net.tordavan.mapkit.IconType;

/**
 * Icons of the map library, each IconType drawn by the drawable "mapkit_" + its name, e.g.
 * nav_start by mapkit_nav_start. A type without such a drawable gives null.
 */
final class MapIconProvider implements IconProvider {
    private final Context context;

    MapIconProvider(Context context) {
        this.context = context;
    }

    private int resourceId(IconType iconType) {
        return context.getResources().getIdentifier("mapkit_" + iconType.name(), "drawable",
                context.getPackageName());
    }

    @Override
    public Drawable getDrawable(IconType iconType) {
        int id = resourceId(iconType);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    @Override
    public Bitmap getBitmap(IconType iconType) {
        int id = resourceId(iconType);
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    @Override
    public float getZoom() {
        return context.getResources().getDisplayMetrics().density;
    }
}
