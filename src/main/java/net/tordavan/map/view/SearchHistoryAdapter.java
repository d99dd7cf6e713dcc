/*
 * Backs the search view's suggestion list with saved keywords plus one trailing row that clears
 * the history. The owning SearchView passes a fresh list to setHistory and then notifies. getView
 * draws keyword rows and the final row differently, and it recognises the final row because
 * getHistoryItem returns null for it. Each keyword row's button copies its keyword into the view's
 * input while the view's text watcher is detached.
 */
package net.tordavan.map.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.R;
import net.tordavan.map.api.MapUtils;

final class SearchHistoryAdapter extends BaseAdapter implements View.OnClickListener {

	final SearchView searchView;

	public SearchHistoryAdapter(SearchView searchView) {
		super();
		this.searchView = searchView;
	}

	List<String> history = new ArrayList<String>();

	/**
	 * Any position at or past the list size yields null, so the extra row reads as null; with 3
	 * keywords, position 3 returns null.
	 */
	public final String getHistoryItem(int position) {
		return position < history.size() ? history.get(position) : null;
	}

	/**
	 * The entries are copied into the adapter's own list, so a fixed-size list from Arrays.asList
	 * is fine; null or empty input leaves the adapter empty and getCount at 0.
	 */
	public final void setHistory(List<String> history) {
		this.history.clear();
		if (history != null && history.size() > 0) {
			this.history.addAll(history);
		}
	}

	// one extra row at the end for clearing the history
	public final int getCount() {
		return history.size() > 0 ? history.size() + 1 : 0;
	}

	public final Object getItem(int position) {
		return getHistoryItem(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View root, ViewGroup parent) {
		String value = getHistoryItem(position);
		if (root == null) {
			root = View.inflate(searchView.getContext(),
					R.layout.view_search_history_row, null);

		}

		TextView name = ((TextView) root.findViewById(R.id.name));
		ImageButton clear = ((ImageButton) root
				.findViewById(R.id.action_clear));
		// A recycled row may come from either kind of row, so both branches reset the drawable,
		// padding, colour and the button's tag, visibility and listener.
		if (value == null) {
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			name.setText("清除历史记录");
			name.setPadding(MapUtils.dp2px(searchView.getContext(), 20.0F), 0, 0, 0);
			name.setTextColor(searchView.getResources().getColor(
					R.color.list_divider));
			clear.setTag(null);
			clear.setVisibility(View.GONE);
			clear.setOnClickListener(null);
		} else {
			name.setText(value);
			name.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_less_cockpit_icon_pitch, 0, 0, 0);
			name.setPadding(0, 0, 0, 0);
			name.setTextColor(searchView.getResources().getColor(
					R.color.text_history));
			clear.setTag(value);
			clear.setVisibility(View.VISIBLE);
			clear.setOnClickListener(this);
		}
		return root;
	}

	public final void onClick(View v) {
		if (v.getId() == R.id.action_clear) {
			String value = (String) v.getTag();
			// Detaching the watcher keeps setText from firing afterTextChanged, which would cancel
			// a running task and start a new typing search.
			searchView.searchInput.removeTextChangedListener(searchView);
			searchView.searchInput.setText(value);
			searchView.searchInput.addTextChangedListener(searchView);
		}
	}
}
