/*
 * Backs a NavListView's step list, showing each RouteStep's text with a 1-based number in
 * list_item_nav rows.
 */
package net.tordavan.map.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.R;
import net.tordavan.map.model.RouteStep;

final class NavListAdapter extends BaseAdapter {
	final NavListView navView;
	List<RouteStep> items = new ArrayList<RouteStep>();

	public NavListAdapter(NavListView navView) {
		this.navView = navView;
	}

	public final RouteStep getNavItem(int position) {
		return this.items.get(position);
	}

	public final void setItems(List<RouteStep> steps) {
		// Copies into the adapter's own list, so a null or empty argument just clears it; the list
		// view is not notified here.
		this.items.clear();
		if (steps != null && steps.size() > 0) {
			this.items.addAll(steps);
		}
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.getNavItem(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RouteStep step = this.items.get(position);
		TextView titleView;

		if (convertView == null) {
			convertView = View.inflate(this.navView.getContext(),
					R.layout.list_item_nav, null);
		}

		titleView = (TextView) convertView.findViewById(R.id.title);

		// Position 0 with the text Turn left shows as 1. Turn left; a reused row has its title
		// overwritten.
		titleView.setText(String.format("%1$d. %2$s", position + 1,
				step.getTextInfo()));
		return convertView;
	}
}
