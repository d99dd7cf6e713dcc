/*
 * A panel listing the steps of a route. initViews inflates the layout, builds start and end rows
 * as list header and footer, and attaches a NavListAdapter; it must run before setRoute, refresh
 * or any click. setRoute fills in the strategy label, the origin and destination names and the
 * steps. Clicks on step rows go to the NavItemListener with the step's adapter index, while the
 * header, footer and back button are handled separately.
 */
package net.tordavan.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.tordavan.map.R;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.Route;
import net.tordavan.map.model.RouteStep;

public class NavListView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnTouchListener {
	private Button btnBack;
	private TextView modeView, startView, endView;
	private ListView listView;

	private NavListAdapter adapter;
	private NavItemListener listener;

	/**
	 * Neither constructor inflates anything; initViews builds the content.
	 */
	public NavListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavListView(Context context) {
		super(context);
	}

	public final void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.nav_list_layout, this, true);

		// Being clickable with sound off, the panel absorbs taps on its empty areas instead of
		// letting them reach the views below.
		this.setClickable(true);
		this.setSoundEffectsEnabled(false);
		this.setBackgroundColor(getResources().getColor(R.color.text_black));

		btnBack = (Button) findViewById(R.id.btn_nav_back);
		btnBack.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.nav_list);
		listView.setOnItemClickListener(this);

		modeView = (TextView) findViewById(R.id.mode);

		adapter = new NavListAdapter(this);

		// Header and footer rows are built in code: 50dp minimum height, 10dp left padding, and a
		// start or end icon on the left.
		startView = new TextView(getContext());
		startView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.route_start, 0, 0, 0);
		startView.setGravity(Gravity.CENTER_VERTICAL);
		startView.setMinHeight(MapUtils.dp2px(getContext(), 50));
		startView.setPadding(MapUtils.dp2px(getContext(), 10), 0, 0, 0);
		startView.setTextColor(getResources().getColor(R.color.text_darkgray));
		startView.setTextAppearance(getContext(), R.style.TxtContent);

		endView = new TextView(getContext());
		endView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.route_end, 0, 0, 0);
		endView.setGravity(Gravity.CENTER_VERTICAL);
		endView.setMinHeight(MapUtils.dp2px(getContext(), 50));
		endView.setPadding(MapUtils.dp2px(getContext(), 10), 0, 0, 0);
		endView.setTextColor(getResources().getColor(R.color.text_darkgray));
		endView.setTextAppearance(getContext(), R.style.TxtContent);

		// Header and footer are added before setAdapter, as older Android versions require.
		listView.addHeaderView(startView);
		listView.addFooterView(endView);
		listView.setAdapter(adapter);
	}

	public final void show() {
		setVisibility(VISIBLE);
		requestLayout();
	}

	public final void hide() {
		setVisibility(GONE);
	}

	public final void refresh() {
		// Clearing the items leaves only the header and footer, which keep their old text until
		// the next setRoute.
		adapter.setItems(null);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			if (listener != null) {
				listener.onNavListClosed();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// List positions include the header. With 3 steps, position 0 is the start row, 1 to 3 are
		// steps and 4 = 3 + 1 is the end row, so steps are read at position - 1.
		if (position == 0 || position == adapter.getCount() + 1) {
			return;
		}

		if (listener != null) {
			RouteStep route = adapter.getNavItem(position - 1);
			listener.onNavItemSelected(route);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Does nothing and returns false, so the touched view keeps its normal touch handling.
		return false;
	}

	public void setOnNavListViewActionListener(NavItemListener listener) {
		this.listener = listener;
	}

	public void setRoute(Route route) {
		// Only strategies 0, 1 and 2 get labels; any other value leaves the previous label in
		// place.
		if (route.getStrategy() == 0) {
			modeView.setText("最短时间");
		} else if (route.getStrategy() == 1) {
			modeView.setText("少走高速");
		} else if (route.getStrategy() == 2) {
			modeView.setText("最短路程");
		}

		startView.setText(route.getOrigin().getName());
		endView.setText(route.getDestination().getName());
		adapter.setItems(route.getSteps());

		adapter.notifyDataSetChanged();
		// Scrolls back to the start row after new steps are loaded.
		listView.setSelection(0);
	}
}
