/*
 * Fetches the server's city list in the background and merges it into the CityView's cities.
 * Entries are matched to local cities by comparing pinyin with getRemark. When the md5 has
 * changed, the code stores the new checksum and size, resets progress, moves the state code and
 * saves the city. A city in state 3 has its running task cancelled, and a new download is posted
 * to the main thread. The result is false only when there is no network.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;

import java.util.Iterator;

import net.tordavan.map.LmApplication;
import net.tordavan.map.model.RouteSummary;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class CityLoadTask extends AsyncTask {

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadCityList();
	}

	private CityLoadTask(CityView view) {
		super();
		this.view = view;
	}

	CityLoadTask(CityView view, byte b) {
		this(view);
	}

	private Boolean loadCityList() {
		if (!MapUtils.isNetworkAvailable(view.getContext())) {
			return false;
		}
		try {
			JSONObject json = MapServiceClient.fetchCities();
			// A missing reply or a missing citylist counts as success with nothing to merge.
			if (json == null || !json.has("citylist")) {
				return true;
			}

			JSONArray cities = json.getJSONArray("citylist");
			int count = cities.length();
			CityDatabase db = CityDatabase.getInstance(view.getContext());
			for (int i = 0; i < count; i++) {
				JSONObject m = cities.getJSONObject(i);
				String pinyin = m.getString("pinyin");
				String md5 = m.getString("md5");
				// A non-numeric filesize, or any other parse error, throws and is caught below,
				// which ends the merge for the remaining entries. Cities already handled stay
				// saved.
				int size = Integer.parseInt(m.getString("filesize"));
				Iterator iter = view.cities.iterator();
				while (iter.hasNext()) {
					RouteSummary item = RouteSummary.class.cast(iter.next());
					if (pinyin.equalsIgnoreCase(item.getRemark())) {
						// a changed checksum means the city data must be fetched again
						boolean changed = !(md5.equalsIgnoreCase(item
								.getTollInfo()));
						if (changed) {
							item.setTollInfo(md5);
							item.setLightCount(size);
							item.setTurnCount(0);
							// State changes: 4 (downloaded) becomes 5 (update), 6 and 7 drop back
							// to 0, and 0, 1 and 2 stay as they are. State 3 keeps its code while
							// its running task is cancelled.
							if (item.getTollCount() == 0) {
							} else if (item.getTollCount() == 4) {
								item.setTollCount(5);
							} else if (item.getTollCount() == 2) {
								item.setTollCount(2);
							} else if (item.getTollCount() == 3) {
								if (view.searchTask != null
										&& view.searchTask.getStatus() == Status.RUNNING
										&& view.searchTask.cityItem == item) {
									view.searchTask.cancel(true);
								}
							} else if (item.getTollCount() == 1) {
								item.setTollCount(1);
							} else if (item.getTollCount() == 6) {
								item.setTollCount(0);
							} else if (item.getTollCount() == 7) {
								item.setTollCount(0);
							}
							db.updateCity(item);
							// A state still at 3 means the city was mid-download, so it starts
							// again against the new checksum, from the main thread.
							if (item.getTollCount() == 3) {
								view.post(new Runnable() {
									public void run() {
										view.searchTask = new CityDownloadTask(view, item);
										view.searchTask.execute(new Void[0]);
									}
								});
							}
						}
						// Only the first city whose remark matches is checked, whether or not its
						// checksum changed.
						break;
					}
				}
			}
			// Set only when the whole list merged without an exception.
			LmApplication.getInstance().offlineMode = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	final CityView view;
}
