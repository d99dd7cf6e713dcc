/*
 * Posts a LastLocationRestorer to MainActivity's UI thread, where the saved last_geopoint
 * preference re-centres the map.
 */
package net.tordavan.map;

final class RestoreLocationRunnable implements Runnable {
    final MainActivity activity;

    RestoreLocationRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(new LastLocationRestorer(this));
    }
}
