/*
 * Handles the progress dialog's cancel button. It dismisses the dialog, cancels the download task
 * with interruption, and finishes the activity when the task's finishOnCancel flag is set.
 */
package net.tordavan.map;

import android.content.DialogInterface;

/** 取消下载动作 */
final class CancelDownloadListener implements DialogInterface.OnClickListener {

    final ApkDownloadTask task;

    CancelDownloadListener(ApkDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.task.cancel(true);
        if (this.task.finishOnCancel) {
            this.task.activity.finish();
        }
    }
}
