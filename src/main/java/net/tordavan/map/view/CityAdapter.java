/*
 * A list adapter for downloadable cities. Each row shows a name, a size or a progress percentage,
 * and an action button whose look and click behaviour follow the item's state code from
 * getTollCount. A click moves the item to a new state and starts, cancels or passes on the one
 * download task kept in the CityView's searchTask. It then refreshes the adapters and saves the
 * item through CityDatabase. Rows come from a private list filled by setItems.
 */
package net.tordavan.map.view;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tordavan.map.R;
import net.tordavan.map.model.RouteSummary;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapUtils;

final class CityAdapter extends BaseAdapter implements View.OnClickListener {

	public final RouteSummary getCityItem(int position) {
		return (RouteSummary) items.get(position);
	}

	/**
	 * Replaces the rows with the list's contents; a null or empty list leaves the adapter empty.
	 * Nothing is redrawn until notifyDataSetChanged is called.
	 */
	public final void setItems(List list) {
		items.clear();
		if ((list != null) && (list.size() > 0)) {
			items.addAll(list);
		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getCityItem(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RouteSummary item = (RouteSummary) items.get(position);
		if (convertView == null) {
			// Recycled rows are reused as they are, and each state branch below resets the
			// button's icon, text, tag, clickability and listener.
			convertView = View.inflate(view.getContext(), R.layout.citylistitem, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.TxtItemName);
		TextView infoView = (TextView) convertView.findViewById(R.id.TxtItemSize);
		Button button = (Button) convertView.findViewById(R.id.BtnItemAction);
		nameView.setText(item.getOrigin());
		infoView.setText(MapUtils.formatSize(item.getLightCount()));
		// the download state decides the button's look and action
		if (item.getTollCount() == 0) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download, 0, 0);
			button.setText("下载");
			button.setTag(item);
			button.setClickable(true);
			button.setOnClickListener(this);
		} else if (item.getTollCount() == 4) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			button.setText("已下载");
			button.setTag(item);
			button.setClickable(false);
			button.setOnClickListener(null);
		} else if (item.getTollCount() == 2) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			button.setText("等待中");
			button.setTag(item);
			button.setClickable(false);
			button.setOnClickListener(null);
		} else if (item.getTollCount() == 5) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_update, 0, 0);
			button.setText("更新");
			button.setTag(item);
			button.setClickable(true);
			button.setOnClickListener(this);
		} else if (item.getTollCount() == 3) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_pause, 0, 0);
			button.setText("暂停");
			button.setTag(item);
			button.setClickable(true);
			button.setOnClickListener(this);
			// Progress is turnCount as a percentage of lightCount, and the 100L keeps the product
			// in long range: 300 of 1200 gives 25%. lightCount must not be zero here.
			infoView.setText(String.format("%1$d%%", item.getTurnCount() * 100L
					/ item.getLightCount()));
		} else if (item.getTollCount() == 6) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download, 0, 0);
			button.setText("下载");
			button.setTag(item);
			button.setClickable(true);
			button.setOnClickListener(this);
		} else if (item.getTollCount() == 7) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_continue, 0, 0);
			button.setText("继续");
			button.setTag(item);
			button.setClickable(true);
			button.setOnClickListener(this);
		} else if (item.getTollCount() == 1) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_download_continue, 0, 0);
			button.setText("继续");
			button.setTag(item);
			button.setClickable(true);
			button.setOnClickListener(this);
			infoView.setText(String.format("%1$d%%", item.getTurnCount() * 100L
					/ item.getLightCount()));
		}
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		// The tag set in getView links the button back to its row's item.
		RouteSummary item = (RouteSummary) v.getTag();
		int networkType = MapUtils.getNetworkType(view.getContext());
		// A value of -1 means there is no network; the item is then neither changed nor saved.
		// Mobile data only shows a warning, and the download still goes ahead.
		if (networkType == -1) {
			Toast.makeText(view.getContext(), "网络不可用。", Toast.LENGTH_SHORT)
					.show();
		} else {
			boolean reload = true;
			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(view.getContext(), "建议在WIFI环境下载。",
						Toast.LENGTH_SHORT).show();
			}
			// States 0, 5 and 6 start again from zero progress, while 1 and 7 keep turnCount and
			// resume. Each one moves to waiting (2). A new task starts only when there is no task
			// or the last one has finished; otherwise the item stays queued.
			if (item.getTollCount() == 0) {
				item.setTollCount(2);
				item.setTurnCount(0);
				if ((view.searchTask == null)
						|| ((view.searchTask.getStatus() == AsyncTask.Status.FINISHED))) {
					view.searchTask = new CityDownloadTask(view,
							item);
					view.searchTask.execute(new Void[0]);
				}
			} else if (item.getTollCount() == 5) {
				item.setTollCount(2);
				item.setTurnCount(0);
				if ((view.searchTask == null)
						|| ((view.searchTask.getStatus() == AsyncTask.Status.FINISHED))) {
					view.searchTask = new CityDownloadTask(view,
							item);
					view.searchTask.execute(new Void[0]);
				}
			} else if (item.getTollCount() == 1) {
				item.setTollCount(2);
				if ((view.searchTask == null)
						|| ((view.searchTask.getStatus() == AsyncTask.Status.FINISHED))) {
					view.searchTask = new CityDownloadTask(view,
							item);
					view.searchTask.execute(new Void[0]);
				}
			} else if (item.getTollCount() == 3) {
				item.setTollCount(1);
				if (view.searchTask != null) {
					if ((view.searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
						if (view.searchTask.cityItem == item) {
							view.searchTask.cancel(true);
						}
					}
				}
				// start the waiting city with the smallest end time next
				RouteSummary next = null;
				Iterator iterator=view.cities.iterator();
				while(iterator.hasNext()){
					RouteSummary city= RouteSummary.class.cast(iterator.next());
					// Because the test is a strict <, the first city met wins a tie; waiting
					// cities with end times 50 and 20 give the one at 20.
					if((city.getTollCount() == 2)&&((next == null) || (city.getEndTime() < next.getEndTime()))){
						next = city;
					}
				}
				// With no city waiting, no task is started and searchTask keeps the cancelled
				// task.
				if (next != null) {
					view.searchTask = new CityDownloadTask(view,
							next);
					view.searchTask.execute(new Void[0]);
				}
			}else if (item.getTollCount() == 7) {
				item.setTollCount(2);
				if ((view.searchTask == null)
						|| ((view.searchTask.getStatus() == AsyncTask.Status.FINISHED))) {
					view.searchTask = new CityDownloadTask(view,
							item);
					view.searchTask.execute(new Void[0]);
				}
			}else if (item.getTollCount() == 6) {
				item.setTollCount(2);
				item.setTurnCount(0);
				if ((view.searchTask == null)
						|| ((view.searchTask.getStatus() == AsyncTask.Status.FINISHED))) {
					view.searchTask = new CityDownloadTask(view,
							item);
					view.searchTask.execute(new Void[0]);
				}
			}else{
				// States 2 and 4, and any other code, have no action, so the lists are not
				// refreshed, though the item is still saved below.
				reload = false;
			}
			if (reload) {
				// Reloads the city adapter's data and redraws the two list adapters and this one,
				// so the lists show the new state.
				view.cityAdapter.reload();
				view.cityAdapter.notifyDataSetChanged();
				view.expandAdapter.notifyDataSetChanged();
				notifyDataSetChanged();
			}
			// Runs on every click that passes the network check, whether or not the state changed.
			CityDatabase.getInstance(view.getContext())
					.updateCity(item);
		}
	}

	/**
	 * The owning view, which supplies the context, the city list, the shared download task and the
	 * other adapters.
	 */
	final CityView view;
	private List items = new ArrayList();

	public CityAdapter(CityView view) {
		super();
		this.view = view;
	}
}
