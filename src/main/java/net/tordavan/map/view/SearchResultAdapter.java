/*
 * Lists a SearchView's keyword-search results, one row per Place, each with a cycling icon, the
 * name, an optional distance from the app's current location and the address. SearchView replaces
 * the contents through setPois followed by notifyDataSetChanged. Rows are inflated once and
 * refilled when reused.
 */
package net.tordavan.map.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tordavan.map.LmApplication;
import net.tordavan.map.R;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.Place;
import net.tordavan.mapkit.util.GeoPoint;

final class SearchResultAdapter extends BaseAdapter {

	/**
	 * Icons are picked by row position, not by place type, and cycle every ten rows; position 13
	 * gives 13 % 10 = 3, the fourth icon.
	 */
	private int[] categoryIcons = { R.drawable.ic_hicons_beachballz,
			R.drawable.ic_hicons_lucky, R.drawable.ic_hicons_firedance,
			R.drawable.ic_hicons_photo, R.drawable.ic_hicons_daisy,
			R.drawable.ic_hicons_balance, R.drawable.ic_hicons_fastdial,
			R.drawable.ic_hicons_shark, R.drawable.ic_hicons_sun,
			R.drawable.ic_hicons_classicflower, };

	private List<Place> pois = new ArrayList<Place>();

	final SearchView searchView;

	public SearchResultAdapter(SearchView searchView) {
		super();
		this.searchView = searchView;
	}

	/**
	 * An index outside the list throws IndexOutOfBoundsException from List.get.
	 */
	public final Place getPoi(int index) {
		return this.pois.get(index);
	}

	public final void setPois(List<Place> pois) {
		this.pois.clear();
		if (pois != null && pois.size() > 0) {
			this.pois.addAll(pois);
		}
	}

	public final int getCount() {
		return pois.size();
	}

	public final Object getItem(int index) {
		return getPoi(index);
	}

	public final long getItemId(int index) {
		return index;
	}

	public final View getView(int pos, View conv, ViewGroup group) {
		Place poi = pois.get(pos);
		View item = conv;
		if (conv == null) {
			item = View.inflate(searchView.getContext(),
					R.layout.listitem_multiple_light, null);
		}
		ImageView icon = ((ImageView) item.findViewById(R.id.favicon));
		TextView name = ((TextView) item.findViewById(R.id.name));
		TextView dist = ((TextView) item.findViewById(R.id.dist));
		TextView desc = ((TextView) item.findViewById(R.id.desc));

		// show a status icon.
		icon.setImageResource(categoryIcons[pos % categoryIcons.length]);

		name.setText(poi.getName());

		GeoPoint myPoi = LmApplication.getInstance().location;
		// Distance stays 0 when no location is known. The check below hides the distance text for
		// 0 and for anything over 20000, so a place at the same spot also shows no distance.
		long distance = 0;
		if (myPoi != null) {
			distance = MapUtils.distance(myPoi.getX(), myPoi.getY(), poi
					.getPoint().getX(), poi.getPoint().getY());
		}

		if (distance == 0 || distance > 20000) {
			dist.setVisibility(View.GONE);
		} else {
			dist.setVisibility(View.VISIBLE);
			dist.setText(MapUtils.formatDistance(distance));
		}

		// An empty address still sets empty text so that a recycled row does not keep the previous
		// place's address.
		if (!TextUtils.isEmpty(poi.getAddress())) {
			desc.setText(poi.getAddress());
		} else {
			desc.setText("");
		}
		return item;
	}
}
