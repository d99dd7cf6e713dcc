/*
 * Downloads an APK from a URL into a fixed file on external storage on a background thread,
 * showing a horizontal progress dialog with a cancel button, then starts a view intent for the
 * file when the download succeeds. onPreExecute builds the dialog. doInBackground runs
 * downloadApk, which sends percentages to onProgressUpdate. onPostExecute dismisses the dialog and
 * either starts the intent or shows a failure toast. Cancelling through CancelDownloadListener
 * stops the read loop, and AsyncTask then calls onCancelled instead of onPostExecute; that
 * listener reads activity and finishOnCancel, which is why they are package-visible.
 */
package net.tordavan.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import net.tordavan.map.api.MapUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 版本下载任务 */
final class ApkDownloadTask extends AsyncTask {

    final MainActivity activity;
    private String apkUrl;
    /**
     * Set by downloadApk on the worker thread and read later by onPostExecute to build the
     * intent's file URI.
     */
    private String apkPath;
    private ProgressDialog progressDialog;
    /**
     * When true, cancelling closes the activity instead of only showing a toast.
     */
    boolean finishOnCancel;

    public ApkDownloadTask(MainActivity activity, String url, boolean finishActivityOnCancel) {
        this.activity = activity;
        this.apkUrl = url;
        this.finishOnCancel = finishActivityOnCancel;
    }

    /**
     * 开始下载
     *
     * @return 是否成功
     */
    private Boolean downloadApk() {
        File tempDir = new File(Environment.getExternalStorageDirectory() +
                "/TordavanMap/temp/");
        apkPath = tempDir.getAbsolutePath() + "/TordavanMap.apk";
        // A network type of -1 counts as no network, so the method returns false before any file
        // is created.
        if (MapUtils.getNetworkType(activity) == -1) {
            // Toast 必须在主线程显示
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, "网络不可用。", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            // 临时目录可能还不存在
            tempDir.mkdirs();
            // The false append flag truncates any earlier download at the same path.
            fos = new FileOutputStream(apkPath, false);
            URL url = new URL(apkUrl);
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            BufferedOutputStream bos =
                    new BufferedOutputStream(fos);
            BufferedInputStream bis = new BufferedInputStream(is);
            // The length is -1 when the server sends none, and the code below allows for that
            // case.
            int fileSize = conn.getContentLength();
            byte data[] = new byte[2048];
            int pos = 0, len = 0;
            while ((len = bis.read(data)) >= 0) {
                // Checked each time a read returns, so cancel(true) stops the copy; the part
                // already written stays in the file.
                if (isCancelled()) break;
                bos.write(data, 0, len);
                pos += len;
                // 服务器未给出长度(-1)时不显示进度
                if (fileSize > 0) {
                    // Long arithmetic keeps pos * 100 from overflowing int for files over about 21
                    // MB; for example, 2048 of 4096 bytes gives 2048 * 100 / 4096 = 50.
                    publishProgress(new Integer[]{(int) (pos * 100L / fileSize)});
                }
            }
            // The flush is needed because the finally block closes fos directly, not bos, so
            // unflushed bytes would be lost. With a known length, a short read gives pos <
            // fileSize and therefore false; an empty body always fails.
            bos.flush();
            // 未给出长度时读到流末尾即为完成
            return pos > 0 && (pos == fileSize || fileSize < 0);
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // Close errors are ignored so that disconnect still runs and the result already
            // computed is returned.
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // AsyncTask passes this Boolean to onPostExecute only when the task was not cancelled.
        return downloadApk();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Runs on the main thread after cancel has been called.
        if (finishOnCancel) {
            this.activity.finish();
        } else {
            Toast.makeText(activity, "已取消", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean success = (Boolean) result;
        progressDialog.dismiss();
        if (success) {            // 下载成功，开始安装
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The APK MIME type on a file URI lets the system pick the package installer for the
            // downloaded file.
            intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                    "application/vnd.android.package-archive");
            this.activity.startActivity(intent);
        } else {
            Toast.makeText(this.activity, "下载失败!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setTitle("下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // The dialog's only button cancels the task through CancelDownloadListener.
        progressDialog.setButton("取消", new CancelDownloadListener(this));
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        // Each call carries one percentage from downloadApk in element 0.
        Integer[] progress = (Integer[]) params;
        super.onProgressUpdate(progress);
        this.progressDialog.setProgress(progress[0]);
    }
}
