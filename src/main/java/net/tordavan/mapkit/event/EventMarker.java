/*
 * Declares an empty interface, usable only as a marker type.
 */
package net.tordavan.mapkit.event;

public interface EventMarker {
    
}
