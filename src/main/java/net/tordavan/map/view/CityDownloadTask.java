/*
 * Downloads one city's offline map zip in the background, resuming from the byte count saved in
 * its RouteSummary, then checks the MD5 and unzips it. The map service supplies the URL, hash and
 * size, and a hash that differs from the stored one resets the saved progress. Each written chunk
 * updates the record in CityDatabase. Larger progress steps and error messages refresh CityView's
 * three adapters through onProgressUpdate. After a run that was not cancelled, onPostExecute
 * starts a new task for a city whose status (getTollCount) is 2, so downloads run one after
 * another through cityView.searchTask.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tordavan.map.HttpStatusException;
import net.tordavan.map.RequestException;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;

import org.json.JSONObject;

final class CityDownloadTask extends AsyncTask<Void, String, Boolean> {
	final CityView cityView;
	RouteSummary cityItem = null;
	/**
	 * Read by onCancelled: true deletes the package files and resets the record, false keeps the
	 * partial zip so a later run resumes.
	 */
	boolean deleteFilesOnCancel = false;

	/**
	 * Makes a later cancel of task also delete its downloaded and extracted files.
	 */
	static void enableDeleteFilesOnCancel(CityDownloadTask task) {
		task.deleteFilesOnCancel = true;
	}

	public CityDownloadTask(CityView cityView, RouteSummary item) {
		this.cityView = cityView;
		this.cityItem = item;
	}

	private Boolean downloadMap() {
		String url;
		File localFile;
		InputStream is;
		CityDatabase db;
		JSONObject json;
		String md5;
		int fileSize = 0;
		int progress = 0;

		// Polls once a second until the network is up; while it stays down, cancel is the only way
		// out.
		while (!MapUtils.isNetworkAvailable(cityView.getContext())) {
			if (isCancelled()) {
				return false;
			}
			SystemClock.sleep(1000);
		}

		db = CityDatabase.getInstance(cityView.getContext());

		try {
			// getRemark is the city key here and the base name of the zip, .dat and .inx files
			// used below.
			json = MapServiceClient.fetchCity(cityItem.getRemark());
			md5 = json.optString("md5");
			url = json.optString("url");
			if (TextUtils.isEmpty(url))
				return false;
			// A different hash means a new package, so turnCount is reset to 0, the size goes into
			// lightCount and the record is saved; a matching hash keeps turnCount and the download
			// resumes.
			if (!md5.equalsIgnoreCase(cityItem.getTollInfo())) {
				String fileSizeText = json.optString("filesize");
				// A size that is missing or not all digits becomes -1 and ends the run with false.
				if (!TextUtils.isEmpty(fileSizeText)
						&& TextUtils.isDigitsOnly(fileSizeText)) {
					fileSize = Integer.parseInt(fileSizeText);
				} else {
					fileSize = -1;
				}
				if (fileSize == -1)
					return false;
				cityItem.setTollInfo(md5);
				cityItem.setTurnCount(0);
				cityItem.setLightCount(fileSize);
				cityItem.setStartTime(System.currentTimeMillis());
				db.updateCity(cityItem);
			}
		} catch (RequestException e) {
			// The request-failure and HTTP-failure paths store status 7, and the message reaches a
			// Toast through onProgressUpdate.
			cityItem.setTollCount(7);
			publishProgress(cityItem.getOrigin() + "下载失败！\n" + e.getErrorText());
			db.updateCity(cityItem);
			return false;
		}

		if (isCancelled()) {
			return false;
		}

		String saveFile = MapUtils.getSdcardPath() + "/TordavanMap/temp/"
				+ cityItem.getRemark() + ".zip";

		// Downloads only while turnCount is below the expected size; otherwise the file counts as
		// complete and goes straight to the check with status 4.
		if (cityItem.getTurnCount() < cityItem.getLightCount()) {
			HttpURLConnection httpcon = null;
			RandomAccessFile raf = null;
			is = null;
			try {
				URL httpurl = new URL(url);
				httpcon = (HttpURLConnection) httpurl
						.openConnection();
				httpcon.setConnectTimeout(5000);
				// A server that stalls mid-transfer ends the read with an error, as the service's
				// calls do, instead of blocking the task and the queue for good.
				httpcon.setReadTimeout(15000);
				httpcon.setRequestMethod("GET");
				int startPos = cityItem.getTurnCount();
				// Asks for bytes from the saved offset on: with turnCount 5000 the header is
				// bytes=5000-, and a 206 reply continues the file there.
				httpcon.setRequestProperty("Range", "bytes=" + startPos + "-");
				httpcon.setRequestProperty("User-Agent", "TordavanMap");
				int responseCode = httpcon.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_PARTIAL
						|| responseCode == HttpURLConnection.HTTP_OK) {
					// A 200 ignored the range and sends the whole file, so it is written from byte 0.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						startPos = 0;
						cityItem.setTurnCount(0);
					}
					is = httpcon.getInputStream();
					localFile = new File(saveFile);
					// Mode rwd writes each chunk's content to storage synchronously, and seeking
					// to startPos overwrites from the resume point instead of appending.
					raf = new RandomAccessFile(localFile,
							"rwd");
					raf.seek(startPos);

					int len = 0;
					byte[] buf = new byte[1024];

					while ((len = is.read(buf, 0, buf.length)) != -1) {
						raf.write(buf, 0, len);
						// turnCount is advanced and saved after every chunk, and status becomes 4
						// only when the total equals lightCount exactly.
						int loadedTotal = cityItem.getTurnCount() + len;
						int status = 3;
						if (loadedTotal == cityItem.getLightCount())
							status = 4;
						cityItem.setTurnCount(loadedTotal);
						cityItem.setTollCount(status);
						db.updateCity(cityItem);

						// The 100L keeps the product in long: 30,000,000 bytes times 100 is
						// 3,000,000,000, past the int range.
						int tmpProgress = (int) (loadedTotal * 100L
								/ cityItem.getLightCount());

						// Publishes only when the percent has risen by 2 or more: from 0, a value
						// of 1 is skipped and 2 is sent. The null argument arrives as a null
						// array, which onProgressUpdate treats as no message.
						if (tmpProgress - progress > 1) {
							progress = tmpProgress;
							publishProgress(null);
						}

						if (isCancelled()) {
							is.close();
							raf.close();
							return false;
						}
						SystemClock.sleep(1);
					}
					raf.close();
					is.close();
				} else {
					throw new HttpStatusException(responseCode);
				}
			} catch (Exception e) {
				cityItem.setTollCount(7);
				if (e instanceof HttpStatusException) {
					publishProgress(cityItem.getOrigin() + "下载失败！\n"
							+ ((HttpStatusException) e).getErrorText());
				} else {
					publishProgress(cityItem.getOrigin() + "下载失败！\n网络错误！");
				}
				db.updateCity(cityItem);
				e.printStackTrace();
				return false;
			} finally {
				// Closes what a failed read or write left open; a second close does nothing.
				try {
					if (raf != null)
						raf.close();
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				if (httpcon != null)
					httpcon.disconnect();
			}
		} else {
			cityItem.setTollCount(4);
		}

		// Verification and extraction run only with status 4, set either by the last chunk or by
		// the already-complete branch.
		if (cityItem.getTollCount() == 4) {
			String localmd5 = MapUtils.fileMd5(saveFile);
			// A mismatch stores status 6 and leaves the zip on disk.
			if (!localmd5.equals(cityItem.getTollInfo().toLowerCase())) {
				cityItem.setTollCount(6);
				db.updateCity(cityItem);
				return false;
			}
			// A failed extraction keeps the zip and marks the package invalid, as a bad md5 does.
			if (!MapUtils
					.unzip(saveFile, MapUtils.getSdcardPath() + "/TordavanMap/")) {
				cityItem.setTollCount(6);
				db.updateCity(cityItem);
				return false;
			}
			db.updateCity(cityItem);
			// The zip is removed only after a successful unzip.
			new File(saveFile).delete();
		}

		return true;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return downloadMap();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// With the flag set, the zip, .dat and .inx files go, status, byte count and end time are
		// reset to 0 and the city leaves cityAdapter's list; otherwise status 1 is saved and
		// turnCount is kept for a resumed Range request.
		if (deleteFilesOnCancel) {
			File ft = new File(MapUtils.getSdcardPath() + "/TordavanMap/temp/"
					+ cityItem.getRemark() + ".zip");
			if (ft.exists()) {
				ft.delete();
			}
			File fd = new File(MapUtils.getSdcardPath() + "/TordavanMap/"
					+ cityItem.getRemark() + ".dat");
			if (fd.exists()) {
				fd.delete();
			}
			File fi = new File(MapUtils.getSdcardPath() + "/TordavanMap/"
					+ cityItem.getRemark() + ".inx");
			if (fi.exists()) {
				fi.delete();
			}
			cityItem.setTollCount(0);
			cityItem.setTurnCount(0);
			cityItem.setEndTime(0L);
			CityDatabase db = CityDatabase.getInstance(cityView.getContext());
			db.updateCity(cityItem);
			cityView.expandAdapter.notifyDataSetChanged();
			cityView.searchAdapter.notifyDataSetChanged();
			cityView.cityAdapter.items.remove(cityItem);
			cityView.cityAdapter.notifyDataSetChanged();
		} else {
			cityItem.setTollCount(1);
			CityDatabase db = CityDatabase.getInstance(cityView.getContext());
			db.updateCity(cityItem);
			cityView.expandAdapter.notifyDataSetChanged();
			cityView.searchAdapter.notifyDataSetChanged();
			cityView.cityAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		RouteSummary nextItem = null;
		// Picks the status-2 city with the smallest end time, keeping the first one found on ties:
		// end times 300 and 200 pick the 200 one. A false result still starts the next task.
		for (RouteSummary item : cityView.cities) {
			if (item.getTollCount() != 2)
				continue;
			if (nextItem == null || item.getEndTime() < nextItem.getEndTime())
				nextItem = item;
		}

		if (nextItem != null) {
			// The new task replaces cityView.searchTask, so the view refers to the latest task in
			// the chain.
			cityView.searchTask = new CityDownloadTask(cityView, nextItem);
			cityView.searchTask.execute();
		}
		cityView.expandAdapter.notifyDataSetChanged();
		cityView.searchAdapter.notifyDataSetChanged();
		cityView.cityAdapter.notifyDataSetChanged();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Status 3 is set on the UI thread but saved only when downloadMap later writes the
		// record.
		cityItem.setTollCount(3);
		cityView.expandAdapter.notifyDataSetChanged();
		cityView.searchAdapter.notifyDataSetChanged();
		cityView.cityAdapter.notifyDataSetChanged();
	}

	@Override
	protected final void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		cityView.expandAdapter.notifyDataSetChanged();
		cityView.searchAdapter.notifyDataSetChanged();
		cityView.cityAdapter.notifyDataSetChanged();
		// Every update refreshes the adapters, but only a non-null first value, as the failure
		// paths send, also shows a Toast.
		String msg = (values != null && values.length > 0 && values[0] != null) ? values[0]
				: null;

		if (msg != null) {
			Toast.makeText(cityView.getContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
