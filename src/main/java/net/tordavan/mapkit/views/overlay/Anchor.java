package net.tordavan.mapkit.views.overlay;

import android.graphics.drawable.Drawable;

/**
 * 标记图标对准坐标点的位置。
 */
public enum Anchor {
    /** 图标的中心。 */
    CENTER,
    /** 图标底边的中点。 */
    BOTTOM_CENTER;

    /**
     * 把图标放到屏幕点上。
     * 
     * @param drawable 图标。
     * @param x 屏幕点的X坐标。
     * @param y 屏幕点的Y坐标。
     * @param scale 图标的缩放比例。
     */
    final void place(Drawable drawable, int x, int y, float scale) {
        int w = (int)(drawable.getIntrinsicWidth() * scale);
        int h = (int)(drawable.getIntrinsicHeight() * scale);
        int top = (this == CENTER) ? y - h / 2 : y - h;
        drawable.setBounds(x - w / 2, top, x - w / 2 + w, top + h);
    }
}
