/*
 * Prepares the app's storage in the background at startup, then returns control to the welcome
 * screen. prepareData works in a fixed order: create the folders under the SD card root and prune
 * old cache files, fill the city database if it is empty, copy or rebuild the map data files
 * depending on the stored version, make sure a Chinese font exists, and save the screen size to
 * preferences. Progress strings go through publishProgress to the welcome screen's progress view.
 * The Boolean result and the errorMessage field, written on the worker thread and read in
 * onPostExecute, decide whether the main screen opens or an error is shown.
 */
package net.tordavan.map;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.FileUtils;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.api.PrefsUtils;

/**
 * Startup task that prepares the TordavanMap folders on the SD card, the city database, the map data
 * files and a Chinese font, then stores the screen size. It returns a Boolean, and errorMessage is
 * set before every false result.
 */
final class DataInitTask extends AsyncTask {
    final WelcomeActivity activity;
    /**
     * Written only on the worker thread just before prepareData returns false, and read on the UI
     * thread in onPostExecute.
     */
    private String       errorMessage;

    private DataInitTask(final WelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not used; this constructor only passes the activity to the private one.
     */
    DataInitTask(final WelcomeActivity activity, final byte ignored) {
        this(activity);
    }

    /**
     * Each failure path sets errorMessage and returns false straight away, so later steps are
     * skipped and earlier files stay on the card.
     */
    private Boolean prepareData() {
        this.publishProgress(new String[] {"初始化 ..."});
        final int appVersionCode = MapUtils.getVersionCode(this.activity);
        this.publishProgress(new String[] {"检查SD卡 ..."});
        final String sdroot = MapUtils.getSdcardPath();
        // Only the empty-sdroot branch reaches the final return, so this value is returned only as
        // false; the other branch returns its own result.
        Boolean isOK = false;
        if (TextUtils.isEmpty(sdroot)) {
            this.errorMessage = "SD卡不可用！";
            isOK = false;
        } else {
            try {
                File file = new File(sdroot + "/TordavanMap/");
                if (!file.exists()) {
                    // mkdirs creates any missing parent folders, and its result is not checked; an
                    // unwritable card shows up later as a failed copy.
                    file.mkdirs();
                }
                file = new File(sdroot + "/TordavanMap/temp/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(sdroot + "/TordavanMap/cache/");
                if (!file.exists()) {
                    file.mkdirs();
                } else {
                    // drop cache files older than 30 days
                    for (final File f : file.listFiles()) {
                        // 2592000000 ms is 30 × 24 × 3600 × 1000, so a file modified exactly 30
                        // days ago is already deleted.
                        if ((System.currentTimeMillis() - f.lastModified()) >= 2592000000L) {
                            f.delete();
                        }
                    }
                }
            } catch (Exception e) {
                this.errorMessage = "SD卡不可写！\n请删除sd卡上LoopuMap文件夹后重试！";
                return false;
            }
            try {
                // An interrupt during this pause is only logged, and the setup carries on.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            final CityDatabase cityDB = CityDatabase.getInstance(this.activity);
            if (!cityDB.hasCities()) {
                try {
                    final String cityDbTempPath = sdroot + "/TordavanMap/temp/city.db";
                    FileUtils.copyRawResource(this.activity, R.raw.city_db, cityDbTempPath);
                    // The raw database is first copied to the temp folder, and the import reads it
                    // from there.
                    final boolean imported = cityDB.importCities(cityDbTempPath);
                    // The temp copy is deleted before the import result is checked, so it is
                    // removed whether or not the import succeeded.
                    new File(cityDbTempPath).delete();
                    if (!imported) {
                        this.errorMessage = "导入数据错误！";
                        return false;
                    }
                } catch (IOException e) {
                    this.errorMessage = "导入数据错误！";
                    e.printStackTrace();
                    return false;
                }
            } else {
                // Called on each run where the database already has cities, instead of importing
                // again.
                cityDB.resetDownloadStatus();
            }
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.publishProgress(new String[] {"验证数据 ..."});
            final String target = sdroot + "/TordavanMap/";
            final String tempDir = sdroot + "/TordavanMap/temp/";
            File versionFile = new File(target + "version.cfg");
            // data is re-exported unless the stored version matches the app's version
            boolean isExportData = true;
            try {
                if (versionFile.exists()) {
                    final BufferedReader ver = new BufferedReader(new FileReader(versionFile));
                    final String storedVersion = ver.readLine();
                    ver.close();
                    // If the stored line is empty, missing or not all digits, isExportData stays
                    // true and all data is rewritten.
                    if (!TextUtils.isEmpty(storedVersion) && TextUtils.isDigitsOnly(storedVersion)) {
                        final int storedVersionCode = Integer.parseInt(storedVersion);
                        isExportData = appVersionCode != storedVersionCode;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // A version mismatch deletes and recopies each data file. A matching version only
                // fills in files that are missing.
                if (isExportData) {
                    File file3 = new File(target + "custom.cfg");
                    if (file3.exists()) {
                        file3.delete();
                    }
                    FileUtils.copyRawResource(this.activity, R.raw.custom_cfg, file3.getAbsolutePath());
                    file3 = new File(target + "map.cfg");
                    if (file3.exists()) {
                        file3.delete();
                    }
                    FileUtils.copyRawResource(this.activity, R.raw.map_cfg, file3.getAbsolutePath());
                    file3 = new File(target + "openwater.inx");
                    if (file3.exists()) {
                        file3.delete();
                    }
                    FileUtils.copyRawResource(this.activity, R.raw.openwater_inx, file3.getAbsolutePath());
                    file3 = new File(target + "openwater.dat");
                    if (file3.exists()) {
                        file3.delete();
                    }
                    // The seven parts are joined in array order, so 001 must come first and 007
                    // last to rebuild openwater.dat.
                    String[] datFile = new String[] {"openwater_dat001", "openwater_dat002", "openwater_dat003", "openwater_dat004", "openwater_dat005", "openwater_dat006", "openwater_dat007"};
                    for (final String dat : datFile) {
                        file3 = new File(tempDir + dat);
                        if (file3.exists()) {
                            file3.delete();
                        }
                        // Finds the resource id by the R.raw field whose name matches the part
                        // name. A renamed or missing resource causes NoSuchFieldException,
                        // reported as error [6].
                        final Field field = R.raw.class.getDeclaredField(dat);
                        final int mRawID = field.getInt(null);
                        FileUtils.copyRawResource(this.activity, mRawID, tempDir + dat);
                    }
                    for (int i = 0; i < datFile.length; i++) {
                        // Each name becomes a full temp path in place, so the same array feeds
                        // concatFiles and the cleanup loop below.
                        datFile[i] = tempDir + datFile[i];
                    }
                    // If joining fails, the temp parts are kept on the card and the version file
                    // is not updated.
                    isOK = FileUtils.concatFiles(datFile, target + "openwater.dat");
                    if (!isOK) {
                        this.errorMessage = "写入数据错误[0]！";
                        return false;
                    }
                    for (int i = 0; i < datFile.length; i++) {
                        file3 = new File(datFile[i]);
                        file3.delete();
                    }
                    // version.cfg is written only after every file has been copied and joined. If
                    // a run fails before this point, the stored version still differs or is
                    // missing, and the next run exports again.
                    versionFile = new File(target + "version.cfg");
                    if (!versionFile.exists()) {
                        versionFile.createNewFile();
                    }
                    final FileOutputStream fout = new FileOutputStream(versionFile);
                    try {
                        // Stores the version code followed by a newline; readLine above reads it
                        // back without the newline.
                        fout.write((appVersionCode + "\n").getBytes());
                        fout.flush();
                    } finally {
                        fout.close();
                    }
                } else {
                    File file3 = new File(target + "custom.cfg");
                    if (!file3.exists()) {
                        FileUtils.copyRawResource(this.activity, R.raw.custom_cfg, file3.getAbsolutePath());
                    }
                    file3 = new File(target + "map.cfg");
                    if (!file3.exists()) {
                        FileUtils.copyRawResource(this.activity, R.raw.map_cfg, file3.getAbsolutePath());
                    }
                    file3 = new File(target + "openwater.inx");
                    if (!file3.exists()) {
                        FileUtils.copyRawResource(this.activity, R.raw.openwater_inx, file3.getAbsolutePath());
                    }
                    file3 = new File(target + "openwater.dat");
                    // Only the presence of openwater.dat is checked, not its size or contents, so
                    // a partly written file is kept.
                    isOK = file3.exists();
                    if (!isOK) {
                        final String[] datFile = new String[] {"openwater_dat001", "openwater_dat002", "openwater_dat003", "openwater_dat004", "openwater_dat005", "openwater_dat006", "openwater_dat007"};
                        for (final String dat : datFile) {
                            file3 = new File(tempDir + dat);
                            if (file3.exists()) {
                                file3.delete();
                            }
                            final Field field = R.raw.class.getDeclaredField(dat);
                            final int mRawID = field.getInt(null);
                            FileUtils.copyRawResource(this.activity, mRawID, tempDir + dat);
                        }
                        for (int i = 0; i < datFile.length; i++) {
                            datFile[i] = tempDir + datFile[i];
                        }
                        isOK = FileUtils.concatFiles(datFile, target + "openwater.dat");
                        if (!isOK) {
                            this.errorMessage = "写入数据错误[0]！";
                            return false;
                        }
                        for (int i = 0; i < datFile.length; i++) {
                            file3 = new File(datFile[i]);
                            file3.delete();
                        }
                    }
                }
                // A system font found first means the bundled font is never written; the five
                // parts are joined only when none of the three paths exists.
                final String zhcnTTF = this.getZhcnTTF(target + "zh_cn.ttf");
                if (zhcnTTF == null) {
                    final String[] datFile = new String[] {"zh_cn_ttf001", "zh_cn_ttf002", "zh_cn_ttf003", "zh_cn_ttf004", "zh_cn_ttf005"};
                    for (final String ttf : datFile) {
                        File file3 = new File(tempDir + ttf);
                        if (file3.exists()) {
                            file3.delete();
                        }
                        final Field field = R.raw.class.getDeclaredField(ttf);
                        final int mRawID = field.getInt(null);
                        FileUtils.copyRawResource(this.activity, mRawID, tempDir + ttf);
                    }
                    for (int i = 0; i < datFile.length; i++) {
                        datFile[i] = tempDir + datFile[i];
                    }
                    isOK = FileUtils.concatFiles(datFile, target + "zh_cn.ttf");
                    if (!isOK) {
                        this.errorMessage = "写入数据错误[0]！";
                        return false;
                    }
                    for (int i = 0; i < datFile.length; i++) {
                        final File file3 = new File(datFile[i]);
                        file3.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                this.errorMessage = "写入数据错误[1]！";
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                this.errorMessage = "写入数据错误[2]！";
                e.printStackTrace();
                return false;
            } catch (IllegalArgumentException e) {
                this.errorMessage = "写入数据错误[3]！";
                e.printStackTrace();
                return false;
            } catch (SecurityException e) {
                this.errorMessage = "写入数据错误[4]！";
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                this.errorMessage = "写入数据错误[5]！";
                e.printStackTrace();
                return false;
            } catch (NoSuchFieldException e) {
                this.errorMessage = "写入数据错误[6]！";
                e.printStackTrace();
                return false;
            }
            this.publishProgress(new String[] {"读取配置..."});
            // frame.top is the height of the area above the visible window, and it is taken off
            // the display height. For example, a height of 800 with top 25 gives 775.
            final Rect frame = new Rect();
            this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            final WindowManager wm = this.activity.getWindowManager();
            final int screenWidth = wm.getDefaultDisplay().getWidth();
            final int screenHeight = wm.getDefaultDisplay().getHeight() - frame.top;
            PrefsUtils.putInt(this.activity, "screen_width", screenWidth);
            PrefsUtils.putInt(this.activity, "screen_height", screenHeight);
            return true;
        }
        return isOK;
    }

    // Returns the first existing Chinese font file, or null if none exists.
    private String getZhcnTTF(final String path) {
        String fontPath = null;
        // Paths are tried in order, so both system fonts take priority over the app's own copy at
        // path.
        final String[] fontPaths = new String[] {"/system/fonts/DroidSansFallback.ttf", "/system/fonts/MHeiMedium18030C.ttf", path};
        for (final String s : fontPaths) {
            if (new File(s).exists()) {
                fontPath = s;
                break;
            }
        }
        return fontPath;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return this.prepareData();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // If the welcome screen is no longer resumed, the activity is finished whatever the
        // result, and no error or main screen is shown.
        if (this.activity.resumed) {
            // doInBackground always returns a non-null Boolean from prepareData, so the cast and
            // unboxing succeed.
            if (!(Boolean) result) {
                WelcomeActivity.showErrorAndExit(this.activity, this.errorMessage);
            } else {
                // The app is marked ready before the main screen opens, so that screen sees it as
                // set.
                this.activity.app.ready = true;
                WelcomeActivity.openMainScreen(this.activity);
            }
        } else {
            this.activity.finish();
        }
    }

    @Override
    protected final void onProgressUpdate(final Object[] values) {
        // publishProgress receives a String[] as its whole varargs array, so values is that
        // String[] and its first element is the message.
        final String progress = ((String[]) values)[0];
        this.activity.progressView.setText(progress);
    }

}
