/*
 * Runs one page of a place search in the background and shows it in a PoiListView. The constructor
 * sets the mode: with a Point2 it searches around that point, and without one it calls the total
 * search. searchPoi fills results or errorMessage. onPostExecute then loads the results and
 * updates the page label and buttons, or shows errorMessage in a Toast. The listener's
 * onSearchStart and onSearchFinish bracket each run.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.RequestException;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.Place;
import net.tordavan.mapkit.geometry.Point2;

import org.json.JSONArray;
import org.json.JSONObject;

final class PoiSearchTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Set on each false return of searchPoi, and shown by onPostExecute.
	 */
	String errorMessage;
	final PoiListView poiView;
	private String keyword;
	private Point2 searchRegion;
	private int page;
	private int searchMode;
	private List<Place> results;
	private static final int SEARCH_MODE_POINT = 0;
	private static final int SEARCH_MODE_REGION = 1;

	public PoiSearchTask(PoiListView poiView, String keyword, Point2 searchRegion,
			int page) {
		this.poiView = poiView;
		this.keyword = keyword;
		this.searchRegion = searchRegion;
		this.searchMode = SEARCH_MODE_POINT;
		this.page = page;
	}

	public PoiSearchTask(PoiListView poiView, String keyword, int page) {
		this.poiView = poiView;
		this.keyword = keyword;
		this.searchRegion = null;
		this.searchMode = SEARCH_MODE_REGION;
		this.page = page;
	}

	private Boolean searchPoi() {
		if (!MapUtils.isNetworkAvailable(poiView.getContext())) {
			errorMessage = "网络不可用！";
			return false;
		}

		JSONObject json;
		int status, total;
		JSONArray jsonResults;
		try {
			if (searchMode == SEARCH_MODE_POINT) {
				// Passes the point's Y before its X, with a fixed value of 1000000.
				json = MapServiceClient.fetchPoiByCoordinate(keyword,
						searchRegion.getY(), searchRegion.getX(),
						1000000, page);
			} else {
				json = MapServiceClient.fetchPoiTotal(
						keyword, page);
			}
			if (isCancelled()) {
				errorMessage = "已取消！";
				return false;
			}
			// A missing status reads as -1; 0 loads results, 1 gives the no-data message and any
			// other value the server-error message.
			status = json.optInt("status", -1);
			if (status == 0) {
				jsonResults = json.optJSONArray("poi");
				// Without a poi array the search still succeeds with results left null; setPois
				// then clears the list and next is disabled.
				if (jsonResults == null) {
					return true;
				}
				// A missing or zero count, or one past the array's end, falls back to the array length.
				total = json.optInt("count", 0);
				if (total == 0 || total > jsonResults.length())
					total = jsonResults.length();

				results = new ArrayList<Place>();
				for (int i = 0; i < total; i++) {
					if (isCancelled()) {
						errorMessage = "已取消！";
						return false;
					}
					// optJSONObject gives null for a row that is not an object, and that null goes
					// to Place.fromJson.
					JSONObject jsonRow = jsonResults.optJSONObject(i);
					Place place = Place.fromJson(jsonRow);
					results.add(place);
				}
				return true;
			}
			if (status == 1) {
				errorMessage = "没有数据！";
				return false;
			}
			errorMessage = "服务器错误！";
			return false;
		} catch (RequestException e) {
			// Only RequestException is caught, and its error text becomes the message.
			errorMessage = e.getErrorText();
		}
		return false;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return searchPoi();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (poiView.listener != null) {
			poiView.listener.onSearchFinish();
		}
		if (result) {
			// The view's page changes only on success, so a failed request keeps the previous
			// page.
			poiView.page = this.page;
			poiView.adapter.setPois(this.results);
			poiView.adapter.notifyDataSetChanged();
			poiView.listView.setSelection(0);
			poiView.pageText.setText("第" + page + "页");

			// Previous is disabled only on page 1.
			if (this.page == 1) {
				poiView.prevButton.setEnabled(false);
			} else {
				poiView.prevButton.setEnabled(true);
			}
			// Next depends on this page being empty, not on a known total, so it stays enabled
			// after the last non-empty page.
			if (results == null || results.isEmpty()) {
				poiView.nextButton.setEnabled(false);
			} else {
				poiView.nextButton.setEnabled(true);
			}
			if (poiView.listener != null) {
				poiView.listener.onResultsLoaded(results);
			}
		} else {
			Toast.makeText(poiView.getContext(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (poiView.listener != null) {
			poiView.listener.onSearchStart();
		}
	}

}
