/*
 * A city panel with two tabs: a grouped city list with keyword search, and a download list.
 * initViews must run once before show or any callback, since it inflates the layout, loads the
 * cities from CityDatabase and wires each adapter and listener to this view. Typing filters the
 * loaded cities into a separate search list. Picking a city reports a GeoPoint to the NavCallback,
 * and touching either city list reports that navigation stopped. show starts background tasks that
 * reload cities or locate the current city, and on first display it expands the first two groups.
 */
package net.tordavan.map.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.LmApplication;
import net.tordavan.map.R;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;
import net.tordavan.mapengine.MapEngine;
import net.tordavan.mapkit.util.GeoPoint;

public class CityView extends RelativeLayout implements View.OnClickListener, ExpandableListView.OnChildClickListener, TextWatcher,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	private LinearLayout panelList;
	private RelativeLayout panelDownload;

	private ListView searchList;
	private ListView cityList;
	private ExpandableListView expandList;
	private Button btnBack;

	private Button tabList;
	private Button tabOffline;
	private EditText searchInput;

	/**
	 * Full city list loaded in initViews and never null after that. It is the source for search
	 * filtering and for the current-city lookup in show.
	 */
	List<RouteSummary> cities;

	CityExpandableAdapter expandAdapter;
	CityAdapter searchAdapter;
	CityDownloadAdapter cityAdapter;
	NavCallback listener;

	/**
	 * Kept so show starts a new task only when none exists or the previous one has finished.
	 */
	private CityLoadTask loadTask;
	private LocateCityTask locateTask;
	CityDownloadTask searchTask;

	/**
	 * Cleared at the end of the first show, so group expansion and the wifi tip happen only once.
	 */
	private boolean firstShow = true;

	/**
	 * Neither constructor inflates anything; every view field stays null until initViews runs.
	 */
	public CityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the city lists stops navigation. Returning false lets the list still handle
		// the touch and scroll.
		if (listener != null) {
			listener.onNavStopped();
		}
		return false;
	}

	public CityView(Context context) {
		super(context);
	}

	public final void cancelSearch() {
		// Only a running task is cancelled, with interruption; pending or finished tasks are left
		// alone.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The keyword is trimmed, so input of only spaces behaves like empty input.
		String keyword = this.searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			// Empty input switches back to the grouped list and clears the search results.
			expandList.setVisibility(VISIBLE);
			searchList.setVisibility(GONE);
			searchAdapter.setItems(null);
			searchAdapter.notifyDataSetChanged();
		} else if ("mapapp.example".equals(keyword)) {
			// A fixed keyword opens a diagnostic dialog with build, version and service details
			// instead of searching.
			String comp = String.format("[Build Date]\n%1$s\n\n", "2012-10-31" + " " + "18:14:08");
			comp += String.format("[Build User]\n%1$s\n\n", "dev.user");
			comp += String.format("[Version Code]\n%1$d\n\n", MapUtils.getVersionCode(getContext()));
			comp += String.format("[Version Name]\n%1$s\n\n", MapUtils.getVersionName(getContext()));
			comp += String.format("[Market ID]\n%1$d\n\n", 11);
			comp += String.format("[Map Engine]\n%1$s\n\n", MapEngine.getVersion());
			comp += String.format("[Debug Mode]\n%1$s\n\n", "false");

			comp += "---------------------------------\n\n";
			comp += String.format("[App Service Url]\n%1$s\n\n", "http://services.mapapp.example:8080/appService/service/");
			comp += String.format("[App Upgrade Url]\n%1$s\n\n",
					"http://services.mapapp.example:8080/commonService/client/version/json/%1$d-%2$d-1");
			comp += String.format("[Map Service Url]\n%1$s\n\n", "http://services.mapapp.example:8080/mapService/service/");

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("调试");
			builder.setMessage(comp);
			builder.setPositiveButton("确定", new DismissClickListener(this));
			builder.create().show();

			// Clearing the field re-enters afterTextChanged with empty text, which restores the
			// grouped list.
			searchInput.setText("");
		} else {
			expandList.setVisibility(GONE);
			searchList.setVisibility(VISIBLE);

			List itemList = new ArrayList();
			// Matches keep the order of cities. A city needs a nonzero duration and a
			// case-sensitive prefix match on origin, destination or summary.
			for (RouteSummary city : cities) {
				if (city.getDuration() != 0 && (city.getOrigin().startsWith(keyword)
						|| city.getDestination().startsWith(keyword) || city.getSummary().startsWith(keyword))) {
					itemList.add(city);
				}
			}
			searchAdapter.setItems(itemList);
			searchAdapter.notifyDataSetChanged();
			// Scrolls the new results back to the top.
			searchList.setSelection(0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			if (listener != null) {
				listener.onNavStarted();
			}
		} else if (v == tabList) {
			// Each tab click shows its own panel and swaps the icons and text colours, so only the
			// chosen tab looks selected.
			panelList.setVisibility(VISIBLE);
			panelDownload.setVisibility(GONE);
			tabList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_city_selected, 0, 0);
			tabList.setTextColor(getResources().getColor(R.color.text_white));

			tabOffline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_download_normal, 0, 0);
			tabOffline.setTextColor(getResources().getColor(R.color.text_gray));
		} else if (v == tabOffline) {
			panelList.setVisibility(GONE);
			panelDownload.setVisibility(VISIBLE);
			// Opening the download tab also stops navigation.
			if (listener != null) {
				listener.onNavStopped();
			}

			tabList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_city_normal, 0, 0);
			tabList.setTextColor(getResources().getColor(R.color.text_gray));

			tabOffline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_download_selected, 0, 0);
			tabOffline.setTextColor(getResources().getColor(R.color.text_white));

			// Only a mobile connection shows the wifi advice; wifi or no network shows nothing.
			if (MapUtils.getNetworkType(getContext()) == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(getContext(), "建议仅在WIFI环境下下载离线地图包。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == searchList) {
			if (listener != null) {
				// A search row reports a point built from the chosen city's values.
				RouteSummary city = searchAdapter.getCityItem(position);
				listener.onPointSelected(new GeoPoint(city.getMaxLat(), city.getMinLat()));
			}
		} else if (parent == cityList) {
			// Tapping the row that is already selected clears the selection to -1, so rows toggle
			// on and off.
			if (cityAdapter.getSelectedIndex() == position) {
				cityAdapter.setSelectedIndex(-1);
			} else {
				cityAdapter.setSelectedIndex(position);
			}

			cityAdapter.notifyDataSetChanged();
		}
	}

	public final void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.city_layout, this, true);

		this.setClickable(true);
		this.setSoundEffectsEnabled(false);
		this.setBackgroundColor(getContext().getResources().getColor(R.color.text_black));

		// A null result from the database is replaced by an empty list, so later loops need no
		// null check.
		cities = CityDatabase.getInstance(getContext()).getAllCities();
		if (cities == null) {
			cities = new ArrayList<RouteSummary>();
		}
		btnBack = (Button) findViewById(R.id.btn_back);
		panelList = (LinearLayout) findViewById(R.id.layout_list);
		searchInput = (EditText) findViewById(R.id.edt_keyword);
		expandList = (ExpandableListView) findViewById(R.id.exp_list_city);
		searchList = (ListView) findViewById(R.id.lst_search_city);
		panelDownload = (RelativeLayout) findViewById(R.id.layout_download);
		cityList = (ListView) findViewById(R.id.lst_download_city);
		tabList = (Button) findViewById(R.id.tab_list);
		tabOffline = (Button) findViewById(R.id.tab_offline);

		expandAdapter = new CityExpandableAdapter(this);
		searchAdapter = new CityAdapter(this);
		cityAdapter = new CityDownloadAdapter(this);

		btnBack.setOnClickListener(this);
		searchInput.addTextChangedListener(this);

		expandList.setOnChildClickListener(this);
		searchList.setOnItemClickListener(this);
		cityList.setOnItemClickListener(this);

		// Only the two city lists get the touch listener; touching the download list does not stop
		// navigation.
		expandList.setOnTouchListener(this);
		searchList.setOnTouchListener(this);

		expandList.setAdapter(expandAdapter);
		searchList.setAdapter(searchAdapter);
		cityList.setAdapter(cityAdapter);

		tabList.setOnClickListener(this);
		tabOffline.setOnClickListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public final void show() {
		setVisibility(VISIBLE);
		requestLayout();

		LmApplication app = LmApplication.getInstance();
		// A new load task starts only if none has run or the last one has finished. It never
		// starts in offline mode or when there is no application instance.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			if (app != null && !app.offlineMode) {
				loadTask = new CityLoadTask(this, (byte) 0);
				loadTask.execute();
			}
		}

		if (app.currentCity != null) {
			// The first child of group 0 shows the current city, with distance used as the
			// matching key. On a mismatch, the loaded city with the same distance replaces that
			// child.
			if (expandAdapter.childAt(0, 0).getDistance() != app.currentCity.getDistance()) {
				for (RouteSummary city : cities) {
					if (city.getDistance() == app.currentCity.getDistance()) {
						((List) expandAdapter.children.get(0)).remove(0);
						((List) expandAdapter.children.get(0)).add(city);
						expandAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		} else if (locateTask == null || locateTask.getStatus() == AsyncTask.Status.FINISHED) {
			// Locating happens only when no current city is known, no locate task is pending or
			// running, a location exists and the network is up.
			if (app.location != null && MapUtils.isNetworkAvailable(getContext())) {
				// The location is stored as degrees times 1E6. The task receives plain degrees,
				// longitude first.
				double lng = app.location.getLongitudeE6() / 1E6;
				double lat = app.location.getLatitudeE6() / 1E6;

				locateTask = new LocateCityTask(this, lng, lat);
				locateTask.execute();
			}
		}

		if (firstShow) {
			expandList.expandGroup(0);
			expandList.expandGroup(1);
			// The tip appears only when the first loaded city has distance and toll count both 0
			// and the device is on wifi.
			if (!cities.isEmpty() && cities.get(0).getDistance() == 0 && cities.get(0).getTollCount() == 0) {
				if (MapUtils.getNetworkType(getContext()) == ConnectivityManager.TYPE_WIFI) {
					Toast.makeText(getContext(), "下载“全国概要包”离线地图\n省流量，速度快。", Toast.LENGTH_LONG).show();
				}
			}
		}

		firstShow = false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (parent == expandList) {
			RouteSummary city = expandAdapter.childAt(groupPosition, childPosition);

			// Children with a distance of 0 or below are consumed without reporting a point.
			if (listener != null && city.getDistance() > 0) {
				listener.onPointSelected(new GeoPoint(city.getMaxLat(), city.getMinLat()));
			}
			// Returning true marks the click as handled for the grouped list; any other list gets
			// false.
			return true;
		}
		return false;
	}

	public final void hide() {
		setVisibility(GONE);
	}

	public void setOnCityViewActionListener(NavCallback listener) {
		this.listener = listener;
	}
}
