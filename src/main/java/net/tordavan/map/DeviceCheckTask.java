/*
 * Reports device and build details to the map service in the background and, when the reply has
 * error number zero, marks the application as checked. checkDevice blocks the worker thread until
 * the network is available, gathers telephony and Build values, and posts them through
 * MapServiceClient.collectDevice. onPostExecute then sets app.deviceChecked on the main thread.
 */
package net.tordavan.map;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;

/** 设备传递任务 */
final class DeviceCheckTask extends AsyncTask {

    final MainActivity activity;

    private DeviceCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    DeviceCheckTask(MainActivity activity, byte unused) {
        this(activity);
    }

    /** 等待网络可用后向服务器提交设备信息，返回是否成功 */
    private Boolean checkDevice() {
        // Polls once per second with no limit, so the task never finishes while the network stays
        // down.
        while (!MapUtils.isNetworkAvailable(activity)) {
            SystemClock.sleep(1000L);
        }
        try {
            TelephonyManager tm = (TelephonyManager)
                    activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            // Stays empty when getSubscriberId returns null, so the request gets an empty string
            // rather than null.
            String subscribeId = "";
            if (tm.getSubscriberId() != null) {
                subscribeId = tm.getSubscriberId();
            }
            String version = "" + MapUtils.getVersionCode(activity);

            return MapServiceClient.collectDevice(
                    Build.MANUFACTURER, Build.MODEL, Build.DISPLAY, Build.FINGERPRINT, deviceId,
                    Build.HOST, Build.DEVICE, Build.BRAND, Build.BOARD, version,
                    Build.VERSION.RELEASE, Build.VERSION.SDK_INT + "",
                    subscribeId
            ).getResponse().getErrorNo() == 0;

        } catch (Exception e) {
            // Any exception, such as a SecurityException from the telephony calls or a failed
            // request, gives false, so deviceChecked stays unset.
            return false;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkDevice();
    }

    @Override
    protected void onPostExecute(Object result) {
        if ((Boolean) result)
            this.activity.app.deviceChecked = true;
    }
}
