/*
 * Background update check. onPreExecute optionally shows a progress dialog, doInBackground calls
 * the version service and compares its versioncode with the installed one, and onPostExecute shows
 * the update dialog or a toast. Results pass from the worker thread to the UI thread through the
 * task's fields, which checkVersion writes before returning. When showResult is false, only a
 * found update reaches the user; failures and up-to-date results stay silent.
 */
package net.tordavan.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.api.PrefsUtils;

import org.json.JSONObject;

final class VersionCheckTask extends AsyncTask {
    final MainActivity activity;
    private boolean hasUpdate;
    private boolean showResult;
    private String versionName;
    String errorMessage;
    private String releaseNote;
    private String upgradePath;
    private boolean forceUpdate;

    public VersionCheckTask(MainActivity mainActivity, boolean showResult) {
        super();
        this.activity = mainActivity;
        this.showResult = showResult;
    }

    private Boolean checkVersion() {
        // force starts true and is cleared only when the installed code is at least minVersion.
        // For example, installed 5 with minVersion 6 gives forceUpdate true, while minVersion 5
        // gives false. A missing minVersion reads as 0.
        boolean force = true;
        if (!MapUtils.isNetworkAvailable(this.activity)) {
            this.errorMessage = "\u7f51\u7edc\u4e0d\u53ef\u7528\uff01";
            return false;
        }
        try {
            JSONObject object = MapServiceClient.fetchVersion();
            // A null response counts as a failed check, and this path does not set errorMessage.
            if (object == null) {
                return false;
            }
            int versionCode = MapUtils.getVersionCode(this.activity);
            int newVersionCode = object.optInt("versioncode");
            // optInt yields 0 when "versioncode" is absent, so hasUpdate is then false. For
            // example, installed 12 and server 13 give true.
            this.hasUpdate = newVersionCode > versionCode;
            // Remember when the last version check happened.
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences("map_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.contains("check_version")) {
                editor.remove("check_version");
            }
            editor.putLong("check_version", currentTimeMillis);
            editor.commit();
            // Written after every successful fetch, so a previously stored true is cleared once no
            // newer version remains.
            PrefsUtils.putBoolean(this.activity, "has_new", this.hasUpdate);
            if (this.hasUpdate) {
                this.versionName = object.optString("versionname");
                this.upgradePath = object.optString("upgradePath");
                this.releaseNote = object.optString("releaseNote");
                if (versionCode >= object.optInt("minVersion")) {
                    force = false;
                }
                this.forceUpdate = force;
            }
            return true;
        } catch (RequestException e) {
            this.errorMessage = e.getErrorText();
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkVersion();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean isCheckSuccess = (Boolean) result;
        // Results are only shown while the activity is resumed. Otherwise the outcome is dropped,
        // and the progress dialog is not dismissed here.
        if (this.activity.resumed) {
            this.activity.dismissProgressDialog();
            if (isCheckSuccess.booleanValue()) {
                if (this.hasUpdate) {
                    MainActivity.showUpdateDialog(this.activity, this.versionName, this.releaseNote, this.upgradePath, this.forceUpdate);
                } else if (this.showResult) {
                    Toast.makeText(this.activity, "\u5df2\u662f\u6700\u65b0\u7248\u672c\uff01", Toast.LENGTH_SHORT).show();
                }
            } else if (this.showResult) {
                Toast.makeText(this.activity, this.errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (this.showResult) {
            this.activity.showProgressDialog();
        }
    }
}
