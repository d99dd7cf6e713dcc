/*
 * Finds the offline-map city for a coordinate pair in the background: the map service returns a
 * pinyin name, CityDatabase resolves it to a RouteSummary, and that record becomes
 * LmApplication.currentCity. When this works and CityView is visible, the first entry of the
 * expand adapter's first group is swapped for the matching city from cityView.cities.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import net.tordavan.map.LmApplication;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;

import org.json.JSONObject;

/**
 * Task：获取当前位置的离线地图
 */
final class LocateCityTask extends AsyncTask<Void, Integer, Boolean> {
	final CityView cityView;
	private double longitude;
	private double latitude;

	public LocateCityTask(CityView cityView, double longitude, double latitude) {
		this.cityView = cityView;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Returns true only if the server names a city that exists locally. As a side effect it stores
	 * that city in LmApplication.currentCity.
	 */
	private Boolean lookupCity() {
		if (!MapUtils.isNetworkAvailable(cityView.getContext())) {
			return false;
		}

		JSONObject json;
		try {
			json = MapServiceClient.fetchOfflineFileId(longitude, latitude);
			String locatedCity = json.optString("pinyin");
			// Both an empty value and the literal text null count as no city.
			if (!TextUtils.isEmpty(locatedCity)
					&& !"null".equalsIgnoreCase(locatedCity)) {
				CityDatabase db = CityDatabase.getInstance(cityView
						.getContext());
				RouteSummary city = db.findCityByFileName(locatedCity);
				if (city != null) {
					LmApplication.getInstance().currentCity = city;
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception, a failed request included, ends in false.
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return lookupCity();
	}

	@Override
	protected final void onPostExecute(Boolean res) {
		if (res && cityView.getVisibility() == View.VISIBLE) {
			for (RouteSummary city : cityView.cities) {
				// Cities match by equal getDistance values, and only the first match is used;
				// remove(0) needs the group to hold at least one entry.
				if (city.getDistance() == LmApplication.getInstance().currentCity
						.getDistance()) {
					((List) cityView.expandAdapter.children.get(0)).remove(0);
					((List) cityView.expandAdapter.children.get(0)).add(city);
					cityView.expandAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
