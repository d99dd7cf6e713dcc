/*
 * Backs a PoiListView's result list: each row shows a cycling signpost icon, the place name, its
 * address and, with a location fix, the distance to it. setPois replaces a copied list. Rows reuse
 * convertView, so every field is set again on each call.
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

final class PoiListAdapter extends BaseAdapter {
	final PoiListView poiView;
	private int[] icons;
	private List<Place> pois = new ArrayList<Place>();

	public PoiListAdapter(PoiListView poiView) {
		// Ten icons, and the sequence skips mm_signpost_4.
		this.icons = new int[] { R.drawable.mm_signpost_0,
				R.drawable.mm_signpost_1, R.drawable.mm_signpost_2,
				R.drawable.mm_signpost_3, R.drawable.mm_signpost_5,
				R.drawable.mm_signpost_6, R.drawable.mm_signpost_7,
				R.drawable.mm_signpost_8, R.drawable.mm_signpost_9,
				R.drawable.mm_signpost_10 };
		this.poiView = poiView;
	}

	public final Place getPoi(int position) {
		return this.pois.get(position);
	}

	public final void setPois(List<Place> pois) {
		this.pois.clear();
		if (pois != null && pois.size() > 0) {
			this.pois.addAll(pois);
		}
	}

	@Override
	public final int getCount() {
		return pois.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.getPoi(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Place poi = pois.get(position);
		ImageView iconView;
		TextView titleView, distanceView, addressView;
		long distance;

		if (convertView == null) {
			convertView = View.inflate(poiView.getContext(), R.layout.list_item_poi,
					null);
		}

		iconView = (ImageView) convertView.findViewById(R.id.icon);
		titleView = (TextView) convertView.findViewById(R.id.title);
		distanceView = (TextView) convertView.findViewById(R.id.distance);
		addressView = (TextView) convertView.findViewById(R.id.address);

		// Icons cycle by position: position 12 uses index 2, mm_signpost_2, while index 4 gives
		// mm_signpost_5.
		iconView.setImageResource(icons[position % icons.length]);
		titleView.setText(poi.getName());

		// Without a fix the distance is 0, which hides the distance view the same way as a zero
		// distance.
		GeoPoint p = LmApplication.getInstance().location;
		if (p != null) {
			distance = MapUtils.distance(p.getX(), p.getY(),
					poi.getPoint().getX(), poi.getPoint().getY());
		} else {
			distance = 0;
		}
		if (distance == 0 || distance > 20000) {	// hide when zero or farther than 20000
			distanceView.setVisibility(View.GONE);
		} else {
			distanceView.setVisibility(View.VISIBLE);
			distanceView.setText(MapUtils.formatDistance(distance));
		}
		
		// An empty or null address writes an empty string, so a reused row doesn't keep the
		// previous place's address.
		if (!TextUtils.isEmpty(poi.getAddress())) {
			addressView.setText(poi.getAddress());
		} else {
			addressView.setText("");
		}
		return convertView;
	}
}
