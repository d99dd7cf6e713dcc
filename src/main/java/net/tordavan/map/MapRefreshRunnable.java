/*
 * Posted to the UI thread by MainRefreshRunnable. It refreshes the main view of the MainActivity
 * held by the parent runnable.
 */
package net.tordavan.map;

final class MapRefreshRunnable implements Runnable {
    final MainRefreshRunnable parent;

    MapRefreshRunnable(MainRefreshRunnable mainRefreshRunnable) {
        this.parent = mainRefreshRunnable;
    }

    @Override
    public final void run() {
        this.parent.activity.mainView.refresh();
    }
}
