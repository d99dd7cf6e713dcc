/*
 * Lists the places found by a surround search for a SearchSurroundView, one row each with a
 * cycling icon, the name, an optional distance from the app's current location and the address.
 * SurroundSearchTask empties it before a query and fills it with setPois after results arrive,
 * each time followed by notifyDataSetChanged.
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

final class SurroundResultAdapter extends BaseAdapter {

	final SearchSurroundView surroundView;
	/**
	 * Ten icons picked by row position modulo their count, so row 10 reuses the first; they do not
	 * follow the place's kind.
	 */
	private int[] categoryIcons = { R.drawable.ic_hicons_beachballz,
			R.drawable.ic_hicons_lucky, R.drawable.ic_hicons_firedance,
			R.drawable.ic_hicons_photo, R.drawable.ic_hicons_daisy,
			R.drawable.ic_hicons_balance, R.drawable.ic_hicons_fastdial,
			R.drawable.ic_hicons_shark, R.drawable.ic_hicons_sun,
			R.drawable.ic_hicons_classicflower, };

	private List<Place> pois = new ArrayList<Place>();

	public SurroundResultAdapter(SearchSurroundView surroundView) {
		super();
		this.surroundView = surroundView;
	}

	public final Place getPoi(int index) {
		return this.pois.get(index);
	}

	/**
	 * The entries are copied, so changes to the caller's list do not reach the adapter until
	 * setPois is called again.
	 */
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

	@Override
	public final View getView(int pos, View root, ViewGroup group) {
		Place poi = pois.get(pos);

		// A row is inflated only when none is recycled; every field is rewritten below, so a
		// reused row keeps nothing from its previous place.
		if (root == null) {
			root = View.inflate(surroundView.getContext(),
					R.layout.listitem_multiple_light, null);
		}

		ImageView imageView = (ImageView) root.findViewById(R.id.favicon);
		TextView textView = (TextView) root.findViewById(R.id.name);
		TextView distText = (TextView) root.findViewById(R.id.dist);
		TextView descText = (TextView) root.findViewById(R.id.desc);

		// show a status icon.
		imageView.setImageResource(categoryIcons[pos % categoryIcons.length]);

		textView.setText(poi.getName());

		GeoPoint myPoi = LmApplication.getInstance().location;
		// Without a known location the distance stays 0, and 0 or any value over 20000 hides the
		// distance text.
		long distance = 0;
		if (myPoi != null) {
			distance = MapUtils.distance(myPoi.getX(), myPoi.getY(), poi
					.getPoint().getX(), poi.getPoint().getY());
		}

		if (distance == 0 || distance > 20000) {
			distText.setVisibility(View.GONE);
		} else {
			distText.setVisibility(View.VISIBLE);
			distText.setText(MapUtils.formatDistance(distance));
		}

		if (!TextUtils.isEmpty(poi.getAddress())) {
			descText.setText(poi.getAddress());
		} else {
			descText.setText("");
		}
		return root;
	}
}
