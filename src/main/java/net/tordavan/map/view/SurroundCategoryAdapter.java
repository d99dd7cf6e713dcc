/*
 * Supplies sixteen fixed surround-search categories, each drawn as a TextView with its label and
 * an icon above it. categoryNames and categoryIcons are parallel arrays read at the same position,
 * and the adapter's size comes from categoryNames alone.
 */
package net.tordavan.map.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.tordavan.map.R;
import net.tordavan.map.api.MapUtils;

final class SurroundCategoryAdapter extends BaseAdapter {

	final SearchSurroundView surroundView;
	/**
	 * categoryNames[i] pairs with categoryIcons[i]; a name added without an icon at the same index
	 * makes getView throw ArrayIndexOutOfBoundsException.
	 */
	private String[] categoryNames = { "美食", "快餐", "银行", "ATM", "停车场",
			"加油站", "公交站", "代售点", "KTV", "咖啡厅", "电影院", "网吧", "酒店", "商场", "医院", "邮局" };

	private int[] categoryIcons = { R.drawable.ic_less_overlay,
			R.drawable.ic_less_searchresult, R.drawable.ic_less_navicon_bus,
			R.drawable.ic_less_navicon_walk, R.drawable.ic_less_trafficsign,
			R.drawable.ic_less_marker_bus, R.drawable.ic_around_bus,
			R.drawable.ic_less_actionbar, R.drawable.ic_around_ktv,
			R.drawable.ic_around_cafe,
			R.drawable.ic_less_more_about_icon, R.drawable.ic_less_list_icon_bus,
			R.drawable.ic_less_list_icon_decoded,
			R.drawable.ic_less_list_icon_walk, R.drawable.ic_around_hospital,
			R.drawable.ic_less_traffic_switch };

	private SurroundCategoryAdapter(SearchSurroundView surroundView) {
		super();
		this.surroundView = surroundView;
	}

	SurroundCategoryAdapter(SearchSurroundView surroundView, byte b) {
		this(surroundView);
	}

	public final String getCategory(int position) {
		return categoryNames[position];
	}

	public final int getCount() {
		return categoryNames.length;
	}

	public final Object getItem(int position) {
		return categoryNames[position];
	}

	public final long getItemId(int id) {
		return id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		String display = categoryNames[position];
		int iconId = categoryIcons[position];
		// Recycled views are cast to TextView because this adapter only creates TextViews;
		// gravity, text style, colour and 5dp padding are set once, when the view is created.
		TextView textView = (TextView) convertView;
		if (null == textView) {
			textView = new TextView(surroundView.getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setTextAppearance(surroundView.getContext(),
					R.style.TextAppearance_Tile_Medium);
			textView.setTextColor(surroundView.getResources().getColor(
					R.color.text_category));

			int padding = MapUtils.dp2px(surroundView.getContext(), 5.0F);
			textView.setPadding(padding, padding, padding, padding);
		}

		// Icon and text are set on every call because a recycled view still shows another
		// category. The top drawable slot puts the icon above the label.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);

		textView.setText(display);
		return textView;
	}
}
