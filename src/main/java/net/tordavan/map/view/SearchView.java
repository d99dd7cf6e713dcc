/*
 * Search panel with a text field, back and submit buttons, a history list shown while the field is
 * empty and a result list shown while it holds text. Each edit reaches afterTextChanged, which
 * cancels a running SearchTask and then either reloads history from preferences or starts a new
 * search. Submitting, picking a history row and picking a result all record a keyword through
 * saveSearchHistory. History is one comma-joined preference string with the newest keyword first.
 * initViews must run before show, hide or any input, because it creates every child view and
 * adapter.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tordavan.map.R;
import net.tordavan.map.api.PrefsUtils;
import net.tordavan.map.model.Place;

public class SearchView extends RelativeLayout implements TextWatcher,
		View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	private static final String PRE_KEY_HISTORY = "search_history";
	private static final String HISTORY_SEPARATOR = ",";

	private Button backButton;
	EditText searchInput;
	ProgressBar progressBar;
	private Button submitButton;
	private ListView suggestionList;
	private ListView resultList;
	private SearchHistoryAdapter historyAdapter;
	SearchResultAdapter resultAdapter;
	private SearchTask searchTask;
	/**
	 * Null until setOnSearchViewActionListener is called; each callback in this class checks it
	 * for null first.
	 */
	SearchViewActionListener listener;

	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With "b,a," stored and keyword "A", the trailing comma is stripped, "a" matches at index 1
	 * ignoring case, and "A,b," is written; keyword "c" writes "c,b,a" instead. An empty keyword
	 * deletes the whole history, and the first keyword is stored with no separator.
	 */
	private void saveSearchHistory(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			PrefsUtils.remove(getContext(), PRE_KEY_HISTORY);
			return;
		}
		String history = PrefsUtils.getString(getContext(), PRE_KEY_HISTORY);
		if (TextUtils.isEmpty(history)) {
			PrefsUtils.putString(getContext(), PRE_KEY_HISTORY, keyword);
		} else {
			if (history.endsWith(HISTORY_SEPARATOR)) {
				history = history.substring(0, history.length()
						- HISTORY_SEPARATOR.length());
			}
			String[] array = history.split(HISTORY_SEPARATOR);
			int i = 0;
			boolean found = false;
			// After the break, i holds the matched index; with no match i ends at array.length and
			// found stays false.
			for (i = 0; i < array.length; i++) {
				if (array[i].equalsIgnoreCase(keyword)) {
					found = true;
					break;
				}
			}
			// the keyword moves to the front of the history
			StringBuilder sb = new StringBuilder();
			sb.append(keyword).append(HISTORY_SEPARATOR);
			if (found) {
				for (int j = 0; j < array.length; j++) {

					if (j == i) {
						continue;
					} else {
						sb.append(array[j]).append(HISTORY_SEPARATOR);
					}
				}
			} else {
				sb.append(history);
			}
			PrefsUtils.putString(getContext(), PRE_KEY_HISTORY, sb.toString());
		}

	}

	/**
	 * init all views
	 */
	public final void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the returned root is this view and the children are looked up
		// under it.
		View root = inflater.inflate(R.layout.view_search, this, true);
		setClickable(true);
		setSoundEffectsEnabled(false);
		setBackgroundColor(getResources().getColor(R.color.window_background));

		backButton = (Button) root.findViewById(R.id.button_back);
		searchInput = (EditText) root.findViewById(R.id.search_query);
		progressBar = (ProgressBar) root.findViewById(R.id.progress);
		submitButton = (Button) root.findViewById(R.id.search_clear);
		suggestionList = (ListView) root
				.findViewById(R.id.search_suggestion_list);
		resultList = (ListView) root.findViewById(R.id.search_result_list);
		backButton.setOnClickListener(this);
		searchInput.addTextChangedListener(this);
		submitButton.setOnClickListener(this);
		suggestionList.setOnItemClickListener(this);
		suggestionList.setOnTouchListener(this);
		resultList.setOnItemClickListener(this);
		resultList.setOnTouchListener(this);
		historyAdapter = new SearchHistoryAdapter(this);
		resultAdapter = new SearchResultAdapter(this);
		suggestionList.setAdapter(historyAdapter);
		resultList.setAdapter(resultAdapter);
	}

	/**
	 * text watcher
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Only a RUNNING task is cancelled before the new input is handled.
		if (searchTask != null
				&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
		String keyword = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			suggestionList.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			resultAdapter.setPois(null);
			resultAdapter.notifyDataSetChanged();

			String history = PrefsUtils.getString(getContext(),
					PRE_KEY_HISTORY);
			List<String> historyList;
			// The trailing separator is stripped before splitting, and a single stored keyword
			// with no separator becomes a one-item list. A null or empty string gives null, which
			// empties the history adapter.
			if (!TextUtils.isEmpty(history)) {
				if (history.endsWith(HISTORY_SEPARATOR)) {
					history = history.substring(0, history.length()
							- HISTORY_SEPARATOR.length());
				}
				if (history.contains(HISTORY_SEPARATOR)) {
					historyList = Arrays.asList(history.split(HISTORY_SEPARATOR));
				} else {
					historyList = new ArrayList<String>();
					historyList.add(history);
				}
			} else {
				historyList = null;
			}
			historyAdapter.setHistory(historyList);
			historyAdapter.notifyDataSetChanged();
		} else {
			suggestionList.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);

			resultAdapter.setPois(null);
			resultAdapter.notifyDataSetChanged();

			// Typing starts a search with both flags false, while submit and history picks use
			// true.
			searchTask = new SearchTask(this, keyword, false, false);
			searchTask.execute();
		}

	}

	public final void show() {
		// Clearing the text fires afterTextChanged, which switches to the history list and reloads
		// it from preferences.
		clearInput();
		setVisibility(View.VISIBLE);
		requestLayout();
		invalidate();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void hide() {
		setVisibility(View.GONE);
		// Scrolls the history list back to its first row for the next show.
		suggestionList.setSelection(0);
	}

	public final void clearInput() {
		searchInput.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			if (listener != null) {
				listener.onBackClicked();
			}

		} else if (v == submitButton) {
			// The submitButton submits the trimmed input: it is saved to history and searched with
			// both flags true. An empty input only shows a toast.
			if (searchTask != null
					&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
				searchTask.cancel(true);
			}
			String keyword = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(getContext(), "请输入搜索关键字！", Toast.LENGTH_SHORT)
						.show();
			} else {
				saveSearchHistory(keyword);
				searchTask = new SearchTask(this, keyword, true, true);
				searchTask.execute();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null keyword marks SearchHistoryAdapter's extra clear row.
		if (parent == suggestionList) {
			String keyword = historyAdapter.getHistoryItem(position);
			if (keyword == null) {
				// the last row clears the history
				PrefsUtils.remove(getContext(), PRE_KEY_HISTORY);
				historyAdapter.setHistory(null);
				historyAdapter.notifyDataSetChanged();
			} else {
				if (searchTask != null
						&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
					searchTask.cancel(true);
				}
				// The watcher is detached so that setText does not start the typing search; this
				// branch starts its own search with both flags true below.
				searchInput.removeTextChangedListener(this);
				searchInput.setText(keyword);
				searchInput.addTextChangedListener(this);

				saveSearchHistory(keyword);

				resultAdapter.setPois(null);
				resultAdapter.notifyDataSetChanged();

				suggestionList.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);

				searchTask = new SearchTask(this, keyword, true, true);
				searchTask.execute();
			}
		} else if (parent == resultList) {
			if (listener != null) {
				Place poi = resultAdapter.getPoi(position);
				// The selected place's name is saved as a history keyword before the listener is
				// told, and only when a listener is set.
				saveSearchHistory(poi.getName());
				listener.onPoiSelected(poi, position);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on either list is reported as search focus; returning false leaves the touch
		// unconsumed, so scrolling and item clicks still work.
		if (v == suggestionList) {
			if (listener != null) {
				listener.onSearchFocused();
			}
		} else if (v == resultList) {
			if (listener != null) {
				listener.onSearchFocused();
			}
		}
		return false;
	}

	public void setOnSearchViewActionListener(SearchViewActionListener listener) {
		this.listener = listener;
	}
}
