/*
 * Callbacks for a selected point and for navigation starting and stopping.
 */
package net.tordavan.map.view;

import net.tordavan.mapkit.geometry.Point2;

public abstract interface NavCallback
{
  public abstract void onPointSelected(Point2 point);
  
  public abstract void onNavStarted();
  
  public abstract void onNavStopped();
}
