/*
 * Can run off the UI thread. It posts a MapRefreshRunnable so that mainView.refresh runs on
 * MainActivity's UI thread.
 */
package net.tordavan.map;

final class MainRefreshRunnable implements Runnable {
    final MainActivity activity;

    MainRefreshRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(new MapRefreshRunnable(this));
    }
}
