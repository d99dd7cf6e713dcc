/*
 * Carries the view that scrolled and its integer X and Y scroll position, all set once in the
 * constructor. No getters are declared, and since the class is final, the protected fields are
 * reachable only from the same package; toString prints all three.
 */
package net.tordavan.mapkit.event;

import net.tordavan.mapkit.views.MapView;

public final class ScrollEvent {
    protected MapView source;
    
    /** Scrolling X position */
    protected int x;
    
    /** Scrolling Y position */
    protected int y;
    
    /**
     * Creates a new {@link ScrollEvent} instance.
     */
    public ScrollEvent(MapView source, int x, int y) {
        this.source = source;
        this.x = x;
        this.y = y;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ScrollEvent [source=");
        builder.append(source);
        builder.append(", x=");
        builder.append(x);
        builder.append(", y=");
        builder.append(y);
        builder.append("]");
        return builder.toString();
    }
}
