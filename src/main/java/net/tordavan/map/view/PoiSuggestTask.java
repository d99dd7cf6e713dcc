/*
 * Runs a place search off the UI thread and drives the shared views of SearchNavView. onPreExecute
 * clears suggestAdapter and shows the progress indicator for the field being edited.
 * doInBackground fetches and parses the results, then onPostExecute or onCancelled hides that
 * indicator again. Results are applied only if the field's trimmed text still equals the keyword
 * the task started with, so an older search cannot overwrite the list of a newer one. Failures are
 * shown as a long toast using the message field.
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

/**
 * Background keyword search for places around a point. It fills navView's suggestion list for the
 * end field when editingEnd is true, otherwise for the start field.
 */
final class PoiSuggestTask extends AsyncTask {
    /**
     * Set by search on the background thread and read by onPostExecute when the result is false.
     */
    String message;
    private boolean loadMore;
    private String keyword;
    private Point2 searchArea;
    private boolean editingEnd;

    /**
     * Sent with the request as page size and page number; each task makes a single request.
     */
    private int pageSize = 1000000;
    private int pageIndex = 1;

    /**
     * Stays null when the response has status 1 or no poi array; onPostExecute treats null like an
     * empty list.
     */
    private List results;
    final SearchNavView navView;

    public PoiSuggestTask(SearchNavView navView, String keyword, Point2 searchArea, boolean editingEnd) {
        super();
        this.navView = navView;
        this.keyword = keyword;
        this.searchArea = searchArea;
        this.editingEnd = editingEnd;
    }

    /**
     * Returns true for any usable response, even one with no places: status 0 with or without a
     * poi array, or status 1. No network, another status or a RequestException returns false with
     * message set. Cancellation inside the parse loop returns false without setting message.
     */
    private Boolean search() {
        Boolean result = new Boolean(false);
        try {
            if (!MapUtils.isNetworkAvailable(navView.getContext())) {
                message = "网络不可用！";
                return result;
            }
            JSONObject json = MapServiceClient.fetchPoiByCoordinate(keyword,
                    searchArea.getY(), searchArea.getX(), pageSize, pageIndex);
            // Checked after the blocking request so a task cancelled meanwhile skips parsing.
            if (isCancelled()) {
                message = "已取消！";
                return result;

            }

            // A missing status reads as -1 and so takes the server error branch.
            int ret = json.optInt("status", -1);
            if (ret == 0) {
                JSONArray items = json.optJSONArray("poi");
                if (items == null) {
                    result = true;
                    return result;
                }
                // An absent or zero count, or one past the array's end, falls back to the array
                // length; any other count is used as the loop bound as given.
                int count = json.optInt("count", 0);
                if (count == 0 || count > items.length()) {
                    count = items.length();
                }
                // Example: count 0 with 8 items parses all 8; count 5 with 8 items parses only the
                // first 5.
                results = new ArrayList();
                for (int i = 0; i < count; ++i) {
                    // Checked for each item so a cancelled task stops partway through a long list.
                    if (isCancelled()) {
                        return false;
                    }
                    JSONObject item = items.optJSONObject(i);
                    Place place = Place.fromJson(item);
                    results.add(place);
                }
                result = true;
            } else if (ret == 1) {
                result = true;
                return result;
            } else {
                message = "服务器错误！";
                result = false;
                return result;
            }
        } catch (RequestException e) {
            message = e.getErrorText();
            result = false;
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return search();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if (editingEnd) {
            navView.endProgress.setVisibility(View.GONE);
        } else {
            navView.startProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean ok = (Boolean) result;
        super.onPostExecute(ok);

        if (editingEnd) {
            navView.endProgress.setVisibility(View.GONE);
        } else {
            navView.startProgress.setVisibility(View.GONE);
        }

        // doInBackground always returns a non-null Boolean, so unboxing here cannot fail.
        if (ok) {
            String input = editingEnd ? navView.endEdit.getText()
                    .toString().trim() : navView.startEdit.getText()
                    .toString().trim();
            // only show results that still match the current input
            boolean sameKeyword = keyword.equals(input);
            // A mismatch drops the results silently; the list stays cleared.
            if (sameKeyword) {
                navView.suggestAdapter.setItems(results);
                navView.suggestAdapter.notifyDataSetChanged();

                // A null result list counts as empty and shows the no-data toast.
                if (results == null || results.isEmpty()) {
                    Toast.makeText(navView.getContext(), "没有数据",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (loadMore && navView.listener != null) {
                        navView.listener.onSearchResultsShown();
                    }
                }

            }
        } else {
            Toast.makeText(navView.getContext(), message, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Emptying the list first keeps stale suggestions from showing while the search runs.
        navView.suggestAdapter.setItems(null);
        navView.suggestAdapter.notifyDataSetChanged();
        if (editingEnd) {
            navView.endProgress.setVisibility(View.VISIBLE);
        } else {
            navView.startProgress.setVisibility(View.VISIBLE);
        }
    }

}
