/*
 * Queries a route between two points in the background for a SearchNavView and reports through
 * that view's listener. onPreExecute signals the start. doInBackground runs queryRoute, which
 * either fills routeResult or sets errorMessage. onPostExecute signals the end, then passes the
 * route on or shows the message as a toast. A cancelled task gets onCancelled instead of
 * onPostExecute, so the end callback is not sent.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;
import android.widget.Toast;

import net.tordavan.map.RequestException;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.Poi;
import net.tordavan.map.model.Route;

import org.json.JSONObject;

final class SearchNavTask extends AsyncTask<Void, Void, Boolean> {

	final SearchNavView navView;
	private Poi startPoint;
	private Poi endPoint;
	private int routeType;
	private Route routeResult;
	String errorMessage;

	public SearchNavTask(SearchNavView navView, Poi startPoint, Poi endPoint,
			int routeType) {
		super();
		this.navView = navView;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.routeType = routeType;
	}

	/**
	 * Coordinates go as Y then X, start point first. The response status picks the outcome: 0
	 * parses a Route, 1, 2 and 3 each have a message, and any other value, including -1 when
	 * status is missing, gets the server-error message.
	 */
	private Boolean queryRoute() {
		if (!MapUtils.isNetworkAvailable(navView.getContext())) {
			errorMessage = "网络不可用！";
			return false;
		}
		try {
			JSONObject obj = MapServiceClient.searchPathDetail(startPoint
					.getPoint().getY(), startPoint.getPoint().getX(), endPoint
					.getPoint().getY(), endPoint.getPoint().getX(), routeType);
			if (isCancelled()) {
				errorMessage = "已取消！";
				return false;
			}
			int status = obj.optInt("status", -1);

			if (status == 0) {

				routeResult = Route.fromJson(obj, navView.mode, startPoint, endPoint);
				return true;
			} else if (status == 1) {
				errorMessage = "输入错误！";
				return false;
			} else if (status == 2) {
				errorMessage = "服务器错误！";
				return false;
			} else if (status == 3) {
				errorMessage = "不支持跨城市路线查询！";
				return false;
			} else {
				errorMessage = "服务器错误！";
				return false;
			}

		} catch (RequestException e) {
			// The exception's text becomes the toast message and the method falls through to
			// return false.
			errorMessage = e.getErrorText();
		}
		return false;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return queryRoute();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (navView.listener != null) {
			navView.listener.onRouteQueryEnd();
		}

		if (result) {
			if (navView.listener != null) {
				navView.listener.onRouteResult(routeResult);
			}
		} else {
			Toast.makeText(navView.getContext(), errorMessage,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (navView.listener != null) {
			navView.listener.onRouteQueryStart();
		}
	}
}
