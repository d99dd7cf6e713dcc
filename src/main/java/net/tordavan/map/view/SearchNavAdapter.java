/*
 * Shows NavMenuItem entries in the platform select_dialog_item row, with each item's icon left of
 * its text and 5 dp padding.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.tordavan.map.api.MapUtils;

final class SearchNavAdapter extends ArrayAdapter<NavMenuItem> {
	final SearchNavView searchNav;

	SearchNavAdapter(SearchNavView searchNav, Context context, NavMenuItem[] array) {
		super(context, android.R.layout.select_dialog_item,
				android.R.id.text1, array);
		this.searchNav = searchNav;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		TextView tv;
		rowView = super.getView(position, convertView, parent);
		tv = (TextView) rowView.findViewById(android.R.id.text1);

		// The icon comes from searchNav.presets at the same position, not from this adapter's
		// item, so presets must line up with the array given here.
		tv.setCompoundDrawablesWithIntrinsicBounds(
				this.searchNav.presets[position].iconRes, 0, 0, 0);
		tv.setCompoundDrawablePadding(MapUtils.dp2px(getContext(), 5.0F));
		return rowView;
	}
}
