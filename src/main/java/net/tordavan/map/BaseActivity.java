/*
 * Tracks pause/resume state, manages one reusable progress dialog and hides the soft keyboard for
 * subclasses. Both onCreate and onResume send the user to WelcomeActivity and finish this activity
 * when the shared LmApplication's ready flag is false, so an activity resumed after the flag is
 * cleared is redirected too. The dialog is shown only while resumed and not finishing, and
 * onDestroy dismisses and drops it.
 */
package net.tordavan.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

public class BaseActivity extends Activity {

    /**
     * Both flags start true, are cleared in onPause and set again in onResume; showProgressDialog
     * reads resumed.
     */
    protected boolean resumed = true;
    protected ProgressDialog progressDialog = null;
    protected LmApplication app;
    protected boolean visible = true;

    /**
     * 判断当前Activity是否可见。
     *
     * @return 当前Activity是否可见。
     */
    protected final boolean isVisible() {
        return visible;
    }

    /**
     * 在当前Activity上显示进度对话框。
     */
    protected final void showProgressDialog() {
        if (!resumed || isFinishing()) {
            return;
        }

        // The first call creates the dialog with its cancel listener; later calls reshow a hidden
        // one or only reset the message of a showing one, so repeated calls never stack dialogs.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "正在处理，请稍后...", true, true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new ActivityCancelListener(this));
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage("正在处理，请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        } else {
            progressDialog.setMessage("正在处理，请稍后...");
        }
    }

    /**
     * 隐藏当前Activity上的进度对话框。
     */
    protected final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 隐藏当前Activity的输入软键盘。
     */
    protected final void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LmApplication) getApplication();
        if (!app.ready) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            // CLEAR_TOP closes activities above an existing WelcomeActivity in the task instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog =  null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        visible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        visible = true;
        super.onResume();
        if (!app.ready) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
