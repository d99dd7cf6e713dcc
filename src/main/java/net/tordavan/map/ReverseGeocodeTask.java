/*
 * Looks up an address for a point given in E6 units and puts the result on the balloon only if the
 * balloon still shows that same point. queryPoi runs on the worker thread, calls
 * MapServiceClient.reverseGeocode with degrees, and builds a Place from the first entry of the
 * pois array. onPostExecute applies the result on the main thread, and its coordinate comparison
 * drops results for a point the user has since left.
 */
package net.tordavan.map;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.model.Place;
import net.tordavan.mapkit.util.GeoPoint;
import net.tordavan.mapkit.views.MapView;

import org.json.JSONArray;
import org.json.JSONObject;

/** 坐标转地址任务 */
final class ReverseGeocodeTask extends AsyncTask {
    final MainActivity activity;
    /**
     * Whole E6 units as GeoPoint uses them; for example, 116397000 is sent to the service as
     * 116.397.
     */
    private int longitude, latitude;

    private Place poi;

    public ReverseGeocodeTask(MainActivity activity, int longitude, int latitude) {
        this.activity = activity;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    private Boolean queryPoi() {
        try {
            String placeName = null;
            String address = null;
            JSONObject reverseGeoJson =
                    MapServiceClient.reverseGeocode(longitude / 1E6, latitude / 1E6);
            if (reverseGeoJson != null) {
                JSONArray pois = reverseGeoJson.optJSONArray("pois");
                // Only the first POI is used; an empty array or a null first entry leaves both
                // name and address null.
                if (pois != null && (pois.length() > 0) && (pois.isNull(0) == false)) {
                    JSONObject poiJson = pois.optJSONObject(0);
                    placeName = poiJson.optString("name");
                    address = poiJson.optString("address");
                }
                // A Place is built whenever the service answered, even with no POI, so the balloon
                // still gets a default name.
                poi = new Place();
                poi.setPoint(new GeoPoint(latitude, longitude));
                // optString can return the text "null" for a JSON null, so that text also counts
                // as missing.
                if (TextUtils.isEmpty(placeName) || "null".equalsIgnoreCase(placeName)) {
                    poi.setName("未知");
                } else {
                    poi.setName(placeName);
                }
                if (!TextUtils.isEmpty(address) && !"null".equalsIgnoreCase(address)) {
                    poi.setAddress(address);
                }
                return true;
            }
        } catch (RequestException e) {
        }
        // Reached when the service returns null or the request throws RequestException.
        return false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryPoi();
    }

    @Override
    protected void onPostExecute(Object result) {
        if ((Boolean) result) {
            if ((poi != null) &&
                    (this.activity.ballonView.getVisibility() == View.VISIBLE)) {
                MapView.LayoutParams lp =
                        (MapView.LayoutParams) this.activity.ballonView.getLayoutParams();
                GeoPoint point = lp.point;
                // An exact E6 match shows the balloon has not moved to another marker while the
                // request ran.
                if ((point.getLongitudeE6() == this.longitude) &&
                        (point.getLatitudeE6() == this.latitude)) {
                    this.activity.ballonView.setBallon(poi);
                    this.activity.ballonView.setTag(poi);
                }
            }
        }
    }
}
