/*
 * Runs one point-of-interest search for a SearchView off the main thread. onPreExecute clears the
 * result list and shows the progress bar. doSearch then fetches and parses the server reply in the
 * background. onPostExecute hides the progress bar and tells the listener the search has ended. It
 * then passes the results to the adapter and listener, or shows the error left in message.
 * Cancellation is checked after the fetch and before each parsed entry.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.RequestException;
import net.tordavan.map.model.Place;
import net.tordavan.map.api.MapServiceClient;
import net.tordavan.map.api.MapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchTask extends AsyncTask {
  private boolean showLoading;
  private boolean showResults;
  private String query;
  private List results;
  /**
   * Error text that doSearch writes on failure and onPostExecute shows.
   */
  String message;
  
  @Override
  protected final Object doInBackground(Object[] params) {
    return doSearch();
  }
  @Override
  protected final void onCancelled() {
    // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the progress bar is
    // hidden here and the cancel message is not shown.
    super.onCancelled();
    this.searchView.progressBar.setVisibility(View.GONE);
  }
  @Override
  protected final void onPostExecute(Object _result) {
    Boolean result= (Boolean)_result;
    super.onPostExecute(result);
    this.searchView.progressBar.setVisibility(View.GONE);
    if (this.searchView.listener != null) {
      this.searchView.listener.onSearchEnded();
    }
    if (result) {
      // results of an outdated query are dropped
      String input = this.searchView.searchInput.getText().toString().trim();
      if (!this.query.equals(input)) {
        return;
      }
      this.searchView.resultAdapter.setPois(this.results);
      this.searchView.resultAdapter.notifyDataSetChanged();
      if (this.searchView.listener != null) {
        this.searchView.listener.onSuggestions(this.query, this.results);
      }
      // Status 1, or a status-0 reply with no poi array, leaves results null and ends here with
      // the no-data message.
      if (this.results == null || this.results.isEmpty()) {
        Toast.makeText(this.searchView.getContext(), "没有数据！", Toast.LENGTH_SHORT).show();
      } else if (this.showResults && this.searchView.listener != null) {
        this.searchView.listener.onShowResults();
      }
    } else {
      Toast.makeText(this.searchView.getContext(), message, Toast.LENGTH_LONG).show();
    }
  }
  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    if (showLoading && this.searchView.listener != null) {
      this.searchView.listener.onSearchStarted();
    }
    this.searchView.progressBar.setVisibility(View.VISIBLE);
    // Clearing the list before the request stops an earlier query's results from showing while
    // this one runs.
    this.searchView.resultAdapter.setPois(null);
    this.searchView.resultAdapter.notifyDataSetChanged();
  }
  private Boolean doSearch() {
    if (!MapUtils.isNetworkAvailable(this.searchView.getContext())) {
      this.message = "网络不可用！";
      return false;
    }
    try {
      JSONObject json= MapServiceClient.fetchPoiTotal(this.query, 1);
      // A cancel made during the network call stops the task before any parsing.
      if (super.isCancelled()) {
        this.message = "已取消！";
        return false;
      }
      // status 0: results found, 1: nothing found, otherwise server error
      int stat= json.optInt("status", -1);
      if (stat == 0) {
        JSONArray array = json.optJSONArray("poi");
        if (array == null) {
          return true;
        }
        // A missing or zero count, or one past the array's end, falls back to the array length. For
        // example, count 0 or 30 with 12 entries reads all 12.
        int count= json.optInt("count", 0);
        if (count == 0 || count > array.length()) {
          count = array.length();
        }
        this.results= new ArrayList();
        for(int i= 0; i < count; i++) {
          if (super.isCancelled()) {
            this.message = "已取消！";
            return false;
          }
          json = array.optJSONObject(i);
          Place place = Place.fromJson(json);
          this.results.add(place);
        }
      } else if (stat != 1) {
        this.message = "服务器错误！";
        return false;
      }
    } catch (RequestException e) {
      // The exception's own text becomes the message that is shown.
      this.message = e.getErrorText();
      return false;
    }
    return true;
  }
  /**
   * showLoading controls onSearchStarted. showResults controls onShowResults, which is called only
   * for a non-empty result.
   */
  public SearchTask(SearchView view, String query, boolean showLoading, boolean showResults) {
    super();
    this.searchView = view;
    this.query = query;
    this.showLoading = showLoading;
    this.showResults = showResults;
  }
  final SearchView searchView;
}
