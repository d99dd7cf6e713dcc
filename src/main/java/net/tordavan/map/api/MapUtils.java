/*
 * Static helpers for the map app. They compute the great-circle distance between coordinates given
 * in degrees times 1E6, and format distances and byte sizes as readable strings. Others convert dp
 * to pixels, query storage, package version and connectivity, compute a file's MD5 as hex, and
 * extract a ZIP archive under a path prefix. The methods share no state and can be called in any
 * order. Several report failure through null, -1 or false after printing the stack trace, rather
 * than by throwing.
 */
package net.tordavan.map.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MapUtils {

	/**
	 * 计算两个WGS84投影的经纬度点的距离
	 *
	 * @return 距离/米
	 */
	public static long distance(final int lat1, final int lng1, final int lat2, final int lng2) {
		// Earth radius in metres (the WGS84 equatorial radius). Inputs are degrees times 1E6, so
		// they are divided back to degrees before conversion to radians.
		double r = 6378137;
		double rad1, rad2, lng1r, lng2r, d;
		rad1 = torad(lat1 / 1E6);
		rad2 = torad(lat2 / 1E6);
		lng1r = torad(lng1 / 1E6);
		lng2r = torad(lng2 / 1E6);
		// Haversine formula: d = sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlng/2), and the distance
		// is 2·asin(√d)·r. Example: lat1 0 and lat2 1000000 with equal longitudes give d ≈
		// 7.615e-5, an angle ≈ 0.017453 rad, about 111319 m.
		d = Math.pow(Math.sin((rad1 - rad2) / 2), 2);
		d += Math.cos(rad1) * Math.cos(rad2) * (Math.pow(Math.sin((lng1r - lng2r) / 2), 2));
		d = Math.sqrt(d);
		d = 2 * Math.asin(d);
		d = d * r;

		// The cast truncates toward zero, so fractions of a metre are dropped.
		return (long)d;
	}

	/**
	 * 将距离转换成可读的格式
	 *
	 * @return 1.2Km
	 */
	public static String formatDistance(final long distance) {
		// Below 1000 the whole metres are printed, otherwise kilometres with one decimal: 999
		// gives 999m and 1234 gives 1.2Km.
		return (distance < 1000) ? distance + "m" : String.format("%1$.1fKm", (double)distance / 1000);
	}

	/**
	 * 将字节转换可读的格式
	 *
	 * @return 1.2M
	 */
	public static String formatSize(final long size) {
		// Only sizes strictly above 1048576 switch to megabytes. Exactly 1048576 still prints
		// 1024.0K, 2097152 prints 2.0M and 512 prints 0.5K.
		return (size > 1048576) ? String.format("%1$.1fM", (double)size / 1048576) : String.format("%1$.1fK", (double)size / 1024);
	}

	/**
	 * 将经纬度度数转为弧度
	 *
	 * @param d 经纬度度数
	 * @return 经纬度弧度
	 */
	private static double torad(final double d) {
		return (d * Math.PI) / 180.0;
	}

	/**
	 * 将dp单位转为px单位
	 *
	 * @return 像素
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 5dp at
		// density 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 获取SD卡的路径
	 *
	 * @return /mnt/sdcard
	 */
	public static String getSdcardPath() {
		File file = Environment.getExternalStorageDirectory();
		// The path is returned only while the storage state is mounted; otherwise callers get null
		// and must handle it.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return file.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * 获取版本代号
	 */
	public static int getVersionCode(Context context) {
		// -1 stays as the result when the package lookup fails.
		int versionCode = -1;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		// Stays null when the package lookup fails.
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 判断网络是否可用
	 *
	 * @return true, false
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// The network must be both available and connected. No active network (null info) counts
		// as unavailable.
		if (info != null && info.isAvailable() && info.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取网络的类型
	 *
	 * @return -1:无网络, 0:移动网络, 1:Wifi网络
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.isConnected()) {
			// Passes the platform type constant through, so wifi and mobile come back as
			// ConnectivityManager.TYPE_WIFI and TYPE_MOBILE. Other connection types return their
			// own constants, not only 0 or 1.
			return info.getType();
		}
		return -1;
	}

	/**
	 * 获取文件的MD5
	 *
	 * @param path 文件路径
	 */
	public static String fileMd5(String path) {
		try {
			int read = 0;
			byte[] buf = new byte[1024];
			InputStream is = new FileInputStream(path);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Reads 1 KB per chunk. The 1 ms sleep per chunk means a 1 MB file takes at least
			// about one second.
			while ((read = is.read(buf)) > 0) {
				digest.update(buf, 0, read);
				SystemClock.sleep(1);
			}
			is.close();
			byte[] bytes = digest.digest();
			int count = bytes.length;

			char hex[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
			StringBuilder sb = new StringBuilder(2 * count);
			for (int i = 0; i < count; i++) {
				// Each byte becomes two lowercase hex digits, high nibble first: 0xAB yields "ab",
				// so a 16-byte MD5 yields 32 characters.
				sb.append(hex[(bytes[i] & 0xf0) >>> 4]);
				sb.append(hex[bytes[i] & 0x0f]);
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解压ZIP文件
	 *
	 * @param zipPath 被解压的ZIP文件路径
	 * @param destPath 解压目标路径前缀
	 * @return 解压成功时为true，失败时为false
	 */
	public static boolean unzip(String zipPath, String destPath) {
		// destPath is joined to entry names by plain concatenation, so it must end with a
		// separator to act as a directory.
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			Enumeration<?> emu = zipFile.entries();
			byte[] buffer = new byte[2048];
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				// Wrapping the name in slashes lets one contains check catch .. as the first,
				// middle or last segment: a/../b becomes /a/../b/ and is skipped.
				String entryName = entry.getName();
				// 跳过会写到目标路径之外的条目
				if (entryName.startsWith("/") || ("/" + entryName + "/").contains("/../")) {
					continue;
				}
				if (entry.isDirectory()) {
					// mkdir creates only this last directory level.
					new File(destPath + entry.getName()).mkdir();
					continue;
				}

				// The same 2 KB buffer is reused for every entry, and each chunk written adds a 1
				// ms sleep.
				try (OutputStream os = new BufferedOutputStream(new FileOutputStream(destPath + entry.getName()));
						InputStream is = new BufferedInputStream(zipFile.getInputStream(entry))) {
					int readBytes = 0;
					while ((readBytes = is.read(buffer, 0, buffer.length)) != -1) {
						os.write(buffer, 0, readBytes);
						SystemClock.sleep(1);
					}
				}
			}
		} catch (IOException e) {
			// Any I/O error stops extraction and returns false. Files already written for earlier
			// entries are left in place.
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
