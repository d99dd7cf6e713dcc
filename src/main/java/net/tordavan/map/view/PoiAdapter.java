/*
 * Backs the place suggestion list. It keeps its own copy of the places passed to setItems and
 * builds one row per place from list_item_suggestion, reusing recycled rows. Each row shows a
 * lettered marker picked by position, the place name and its address, with the type field hidden.
 * After setItems, notifyDataSetChanged must be called for the list to redraw, as PoiSuggestTask
 * does.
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

import net.tordavan.map.R;
import net.tordavan.map.model.Place;

final class PoiAdapter extends BaseAdapter {
    private List items;
    final SearchNavView navView;

    public PoiAdapter(final SearchNavView searchNavView) {
        this.items = new ArrayList();
        navView = searchNavView;
    }

    /**
     * Poi列表数据index序号和图标的对应关系，根据index%10的余数来确定
     */
    private int iconResIds[] = {R.drawable.mapkit_marker_blue_a,
            R.drawable.mapkit_marker_blue_b, R.drawable.mapkit_marker_blue_c,
            R.drawable.mapkit_marker_blue_d, R.drawable.mapkit_marker_blue_e,
            R.drawable.mapkit_marker_blue_f, R.drawable.mapkit_marker_blue_g,
            R.drawable.mapkit_marker_blue_h, R.drawable.mapkit_marker_blue_i,
            R.drawable.mapkit_marker_blue_j };

    /**
     * Copies the given places into the adapter's own list, so later changes to the caller's list
     * do not reach it. Null or empty input leaves the adapter empty.
     */
    public final void setItems(List items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setItems replaces the contents.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Place poi = (Place) items.get(position);
        View view = convertView;
        if (view == null) {
            // Inflated without a parent. Any non-null convertView is taken to be a row of this
            // same layout.
            view = View.inflate(navView.getContext(), R.layout.list_item_suggestion, null);
        }
        ImageView iconMarkerView = (ImageView) view.findViewById(R.id.ivIcon);
        TextView nameView = (TextView) view.findViewById(R.id.tvName);
        TextView typeView = (TextView) view.findViewById(R.id.tvType);
        TextView addressView = (TextView) view.findViewById(R.id.tvAddress);

        // Markers cycle every ten rows: position 12 gives 12 % 10 = 2, the third marker.
        iconMarkerView.setImageResource(this.iconResIds[position
                % this.iconResIds.length]);
        nameView.setText(poi.getName());
        typeView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(poi.getAddress())) {
            addressView.setText(poi.getAddress());
        } else {
            // Cleared explicitly because a recycled row may still show the previous place's
            // address.
            addressView.setText("");
        }
        return view;
    }
}
