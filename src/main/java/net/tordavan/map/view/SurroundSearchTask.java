/*
 * Runs one keyword search for places around a center point on a background thread and feeds
 * SearchSurroundView's result list and listener. onPreExecute shows progress, hides the preset
 * grid and empties the list. doInBackground runs queryPois, which fills results or errorMessage.
 * onPostExecute hides progress, reports that loading finished and applies results only if the
 * view's input still equals this task's keyword. A cancelled task ends in onCancelled, which hides
 * progress without the finished callback.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;
import android.view.View;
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

final class SurroundSearchTask extends AsyncTask<Void, Void, Boolean> {

	final SearchSurroundView surroundView;
	private String keyword;
	private Point2 searchCenter;
	private boolean notifyStart;
	private List<Place> results;
	private boolean autoShowFirst;
	String errorMessage;

	public SurroundSearchTask(SearchSurroundView surroundView, String keyword,
			Point2 searchCenter, boolean notifyStart, boolean autoShowFirst) {
		super();
		this.surroundView = surroundView;
		this.keyword = keyword;
		this.searchCenter = searchCenter;
		this.notifyStart = notifyStart;
		this.autoShowFirst = autoShowFirst;
	}

	/**
	 * Success without data still returns true: status 1, or status 0 with no poi array, leaves
	 * results null, which onPostExecute treats as empty. Any status other than 0 or 1 is a server
	 * error.
	 */
	private Boolean queryPois() {
		if (!MapUtils.isNetworkAvailable(surroundView.getContext())) {
			errorMessage = "网络不可用！";
			return false;
		}
		try {
			JSONObject obj = MapServiceClient.fetchPoiByCoordinate(keyword,
					searchCenter.getY(), searchCenter.getX(), 1000000, 1);
			if (isCancelled()) {
				errorMessage = "已取消！";
				return false;
			}
			int status = obj.optInt("status", -1);
			if (status == 0) {
				JSONArray array = obj.optJSONArray("poi");
				if (array != null) {
					// A nonzero count from the server within the array takes precedence over the
					// array length; a missing or zero count, or one past the array's end, falls back
					// to the array length.
					int count = obj.optInt("count", 0);
					// A count of 2 with a ten-item array reads only the first two items; a count
					// of 12 with ten items reads all ten.
					if (count == 0 || count > array.length()) {
						// if count is not returned, use the items in
						// the array.
						count = array.length();
					}
					results = new ArrayList<Place>();
					for (int i = 0; i < count; i++) {
						// Checked for each item, so a cancel during a long parse stops early with
						// the cancelled message.
						if (isCancelled()) {
							errorMessage = "已取消！";
							return false;
						}
						JSONObject item = array.optJSONObject(i);
						Place poi = Place.fromJson(item);
						results.add(poi);
					}
					return true;
				} else {
					return true;
				}

			} else if (status == 1) {
				// 0条数据.
				return true;
			} else {
				errorMessage = "服务器错误！";
				return false;
			}
		} catch (RequestException e) {
			errorMessage = e.getErrorText();
		}
		return false;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return queryPois();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		surroundView.progress.setVisibility(View.GONE);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		surroundView.progress.setVisibility(View.GONE);

		if (surroundView.listener != null) {
			surroundView.listener.onLoadingFinished();
		}
		if (result) {
			String input = surroundView.keywordEdit.getText().toString().trim();
			// Results for a keyword that no longer matches the trimmed input are dropped without a
			// toast, so a slow search cannot overwrite the list for newer input.
			if (keyword.equals(input)) {
				surroundView.resultAdapter.setPois(results);
				surroundView.resultAdapter.notifyDataSetChanged();
				if (surroundView.listener != null) {
					// The listener receives surroundView.center, the view's current field, rather
					// than this task's searchCenter.
					surroundView.listener.onSearchResults(keyword, results,
							surroundView.center);
				}
				if (results == null || results.isEmpty()) {
					Toast.makeText(surroundView.getContext(), "没有数据",
							Toast.LENGTH_SHORT).show();
				} else {
					if (autoShowFirst) {
						if (surroundView.listener != null) {
							surroundView.listener.onSurroundLoaded();
						}
					}
				}
			}
		} else {
			Toast.makeText(surroundView.getContext(), errorMessage,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// notifyStart gates only the start callback; onLoadingFinished is sent after every run
		// that reaches onPostExecute.
		if (notifyStart) {
			if (surroundView.listener != null) {
				surroundView.listener.onLoadingStarted();
			}
		}

		surroundView.progress.setVisibility(View.VISIBLE);

		surroundView.presetGrid.setVisibility(View.GONE);

		surroundView.resultAdapter.setPois(null);
		surroundView.resultAdapter.notifyDataSetChanged();

		surroundView.resultList.setVisibility(View.VISIBLE);
	}
}
