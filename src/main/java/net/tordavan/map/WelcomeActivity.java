/*
 * Splash screen. onCreate shows the installed version name and starts a DataInitTask. The static
 * helpers either open MainActivity while recording the version code in preferences, or report an
 * error. The resumed flag is set true in onCreate and onResume and false in onPause, and it
 * decides whether showErrorAndExit shows a dialog or just finishes. A back press also stops the
 * application's map service.
 */
package net.tordavan.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import net.tordavan.map.api.MapUtils;
import net.tordavan.map.api.PrefsUtils;

public class WelcomeActivity extends Activity {
    TextView progressView;
    TextView versionView;
    protected LmApplication app;
    boolean resumed;

    // Stores the current version code on first start or after an upgrade, then opens the main screen.
    static void openMainScreen(WelcomeActivity activity) {
        // 0 is the default for a missing key, so it marks a first start. With saved 3 and
        // installed 4, 4 is stored. With saved 4 and installed 4, or after a downgrade such as
        // saved 5 and installed 4, the else branch leaves the stored value unchanged. All three
        // branches open MainActivity the same way.
        int savedVersionCode = PrefsUtils.getInt(activity, "version_code", 0);
        int versionCode = MapUtils.getVersionCode(activity);
        if (savedVersionCode == 0) {
            PrefsUtils.putInt(activity, "version_code", versionCode);
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            // Called right after startActivity and finish so the fade animations replace the
            // default transition.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (savedVersionCode < versionCode) {
            PrefsUtils.putInt(activity, "version_code", versionCode);
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    // Shows the message in a dialog while visible; otherwise just closes the screen.
    static void showErrorAndExit(WelcomeActivity activity, String message) {
        if (!activity.resumed) {
            System.gc();
            activity.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u786e\u8ba4");
            builder.setMessage(message);
            builder.setPositiveButton("\u786e\u5b9a", new WelcomeExitListener(activity));
            // Not cancelable, so the positive button and its WelcomeExitListener are the only way
            // to dismiss it.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which by default finishes this activity.
        this.app.stopMapService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        this.app = (LmApplication) getApplication();
        this.resumed = true;
        this.progressView = (TextView) findViewById(R.id.text_progress);
        this.versionView = (TextView) findViewById(R.id.text_version);
        String ver = MapUtils.getVersionName(this);
        if (!TextUtils.isEmpty(ver)) {
            // For example, a version name "2.1" is shown as "v2.1". An empty or null name leaves
            // the layout's own text.
            this.versionView.setText(String.format("v%1$s", ver));
        }
        // Executed on each onCreate, so a recreated activity starts a new task.
        new DataInitTask(this, (byte) 0).execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so results arriving while the screen is not in front close it instead of
        // showing a dialog.
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }
}
