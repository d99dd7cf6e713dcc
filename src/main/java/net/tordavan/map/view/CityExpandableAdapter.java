/*
 * Builds a two-level city list from CityView.cities. It starts with a locating group holding one
 * placeholder row, then a hot group of cities with a positive step count sorted ascending by that
 * count. After these comes one group per province from the database in pinyin order, holding the
 * cities whose duration equals the province's distance, sorted by summary. groups and children are
 * parallel lists, and rows are the same RouteSummary objects the download adapter lists. Each
 * row's button calls onClick, which checks the network, moves the city's download state, may start
 * a CityDownloadTask on the shared searchTask, and saves the city.
 */
package net.tordavan.map.view;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tordavan.map.R;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;

/**
 * 城市列表面板的主要适配器，根据地图文件数据库文件中的数据进行填充，按分区显示当前热门城市以及全国城市列表。
 * 采用两级展开主键，并和文件下载动作的UI联动。
 * 		
 * 该适配器包含定位城市、热门城市 和 省市列表3部分数据。
 * 
 * @see	CityDownloadTask
 * @see	CityDatabase
 * @see	RouteSummary
 */
final class CityExpandableAdapter extends BaseExpandableListAdapter
	implements View.OnClickListener{
	/** 城市列表面板 */
	final CityView cityView;
	
	/** 数据：一级主键列表 */
	private List groups = null;								
	
	/** 数据：二级子键列表 */
	List children = null;
	
	/**
	 * 构造函数。在其中产生分区数据：
	 * 定位城市标题和1元素，热门城市标题和1组城市，以及从数据库读取的省市列表。
	 * @param cityView		UI界面
	 */
	public CityExpandableAdapter(CityView cityView) {
		this.cityView = cityView;
		
		this.groups = new ArrayList(); //创建对象
		this.children = new ArrayList();
		
		//写入定位城市标识
		RouteSummary group = new RouteSummary();
		// Distance -1 marks header and placeholder entries; getChildView shows such rows without
		// an action button.
		group.setDistance(-1);
		group.setOrigin("定位城市");
		this.groups.add(group);
		
		//写入定位城市名
		List child = new ArrayList();
		// Each group added is paired with exactly one child list, keeping the two lists aligned by
		// index.
		this.children.add(child);
		
		// The locating group's only child is a placeholder row, also marked with distance -1.
		RouteSummary cityItem = new RouteSummary();
		cityItem.setDistance(-1);
		cityItem.setOrigin("正在定位...");
		child.add(cityItem);
		
		//热门城市标识
		group = new RouteSummary();
		group.setDistance(-1);
		group.setOrigin("热门城市");
		this.groups.add(group);
		
		//热门城市名的初始读取
		child = new ArrayList();
		this.children.add(child);
		for(RouteSummary route : this.cityView.cities) {
			// Only cities with a positive step count count as hot; CityLevelComparator then sorts
			// them ascending, e.g. counts 3, 1, 2 become 1, 2, 3.
			if(route.getStepCount() > 0)
				child.add(route);
		}
		//按热门等级排序
		Collections.sort(child, new CityLevelComparator(this, this.cityView));
		
		//省份列表的初始读取
		List<RouteSummary> prov = 
			CityDatabase.getInstance(this.cityView.getContext()).getCitiesOrderedByPinyin();
		// A null result (no provinces in the database) becomes an empty list, as in CityView.
		if(prov == null)
			prov = new ArrayList<RouteSummary>();
		// Each province's distance is the key matched against a city's duration, e.g. a province
		// with distance 12 collects every city whose duration is 12.
		for(RouteSummary rs : prov) {
			//省份标识
			this.groups.add(rs);
			
			//省份下的城市名的初始读取
			child = new ArrayList();
			this.children.add(child);
			for(RouteSummary route : this.cityView.cities) {
				// A city can sit both in the hot group and in its province group as the same
				// object, so changing its state updates both rows.
				if(route.getDuration() == rs.getDistance())
					child.add(route);
			}
			//按摘要字段顺序排序
			Collections.sort(child, new CityNameComparator(this, cityView));
		}
	}
	
	/**
	 * 根据二级主键获取城市信息。
	 * @param groupPosition		一级主键编号
	 * @param childPosition		二级主键编号
	 * @return					对应的城市描述
	 */
	public final RouteSummary childAt(int groupPosition, int childPosition) {
		if(this.children == null)
			return null;
		
		// An out-of-range group or child position throws IndexOutOfBoundsException from List.get.
		return (RouteSummary)((List)this.children.get(groupPosition)).get(childPosition);
	}
	
	/**
	 * 获取一个二级主键对应的下载任务描述对象。
	 * @param groupPosition		一级主键编号
	 * @param childPosition		二级主键编号
	 * @return					对应的下载任务描述对象
	 */
	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return childAt(groupPosition, childPosition);
	}
	
	/**
	 * 获取一个二级主键的在相对于一级主键的编号。
	 * @param groupPosition		一级主键编号
	 * @param childPosition		二级主键编号
	 * @return					相对于一级主键的二级主键编号
	 */
	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}
	
	/**
	 * 根据一级、二级主键编号构造一个完整的视图项对象。
	 * @param groupPosition		一级主键编号
	 * @param childPosition		二级主键编号
	 * @param isLastChild		是否为同级主键的最后一个
	 * @param convertView		原始的视图项对象
	 * @param parent			控件的父容器
	 * @return					构造好的新视图项对象
	 */
	@Override
	public final View getChildView(int groupPosition, int childPosition, 
			boolean isLastChild, View convertView, ViewGroup parent) {
		RouteSummary cityItem = 
			(RouteSummary)((List)children.get(groupPosition)).get(childPosition);
		
		// A recycled view keeps the previous row's text, color, button state and listener, so each
		// branch below resets them. The name color is reset to the default first because only some
		// rows get the located color.
		if(convertView == null)
			convertView = View.inflate(this.cityView.getContext(), R.layout.citylistitem, null);
		
		//显示二级主键的内容
		TextView txtName = (TextView)convertView.findViewById(R.id.TxtItemName);
		TextView txtSize = (TextView)convertView.findViewById(R.id.TxtItemSize);
		Button btnAction = (Button)convertView.findViewById(R.id.BtnItemAction);
		
		//默认数据的显示方式
		txtName.setTextColor(this.cityView.getResources().getColor(R.color.cityItem));

		//分区及城市字段显示
		if(cityItem.getDistance() == -1) {
			txtName.setText(cityItem.getOrigin());
			txtSize.setText("");
			
			btnAction.setVisibility(View.GONE);
			btnAction.setClickable(false);
			// Clearing the listener stops a recycled button that was wired to a city row from
			// acting on a stale tag when it now shows a header.
			btnAction.setOnClickListener(null);
		} else {
			//城市主键显示
			txtName.setText(cityItem.getOrigin());
			// The size text shows the package's total size; paused and downloading rows replace it
			// with a percentage.
			txtSize.setText(MapUtils.formatSize(cityItem.getLightCount()));
			
			//显示操作按钮
			btnAction.setVisibility(View.VISIBLE);

			//对未下载过的城市进行的显示
			if(cityItem.getTollCount() == 0) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadnormal, 0, 0);
				btnAction.setText("下载");
				btnAction.setTag(cityItem);
				
				btnAction.setClickable(true);
				btnAction.setOnClickListener(this);		
				
				// Only a not-downloaded city with distance 0 gets the located color.
				if(cityItem.getDistance() == 0)
					txtName.setTextColor(this.cityView.getResources().getColor(R.color.cityLocated));
			} else 
			//对等待中的城市显示
			if(cityItem.getTollCount() == 2) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				btnAction.setText("等待中");
				btnAction.setTag(cityItem);
				
				// Waiting and downloaded rows are not clickable and have no listener, so onClick
				// never receives those states from this list.
				btnAction.setClickable(false);
				btnAction.setOnClickListener(null);
				
			} else 
			//对已暂停的城市显示
			if(cityItem.getTollCount() == 1) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadresume, 0, 0);
				btnAction.setText("继续");
				btnAction.setTag(cityItem);
				
				btnAction.setClickable(true);
				btnAction.setOnClickListener(this);	
				
				// The done count is multiplied by 100L before dividing by the total, e.g. 250 done
				// of 1000 shows 25%; the doubled percent sign prints a single one.
				txtSize.setText(
						String.format("%1$d%%", cityItem.getTurnCount() * 100L / cityItem.getLightCount()));
			} else 
			//对下载中的城市显示
			if(cityItem.getTollCount() == 3) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadpause, 0, 0);
				btnAction.setText("暂停");
				btnAction.setTag(cityItem);
				
				btnAction.setClickable(true);
				btnAction.setOnClickListener(this);	
				
				txtSize.setText(
						String.format("%1$d%%", cityItem.getTurnCount() * 100L / cityItem.getLightCount()));
			} else 
			//对已下载的城市显示
			if(cityItem.getTollCount() == 4) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				btnAction.setText("已下载");
				btnAction.setTag(cityItem);
				
				btnAction.setClickable(false);
				btnAction.setOnClickListener(null);	
			} else 
			//对有更新的城市显示
			if(cityItem.getTollCount() == 5) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadupdate, 0, 0);
				btnAction.setText("更新");
				btnAction.setTag(cityItem);
				
				// Update, invalid and failed rows are clickable and route to their matching
				// branches in onClick.
				btnAction.setClickable(true);
				btnAction.setOnClickListener(this);
			} else 
			//对失效的城市显示
			if(cityItem.getTollCount() == 6) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadnormal, 0, 0);
				btnAction.setText("下载");
				btnAction.setTag(cityItem);
				
				btnAction.setClickable(true);
				btnAction.setOnClickListener(this);
			} else 
			//对失败的城市显示
			if(cityItem.getTollCount() == 7) {
				btnAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadresume, 0, 0);
				btnAction.setText("继续");
				btnAction.setTag(cityItem);
				
				btnAction.setClickable(true);
				btnAction.setOnClickListener(this);
			}
		}

		//强制刷新显示内容
		convertView.invalidate();
		
		return convertView;
	}
	
	/**
	 * 获取二级主键数。
	 * @param groupPosition		一级主键编号
	 * @return					二级主键数
	 */
	@Override
	public final int getChildrenCount(int groupPosition) {
		if(this.children == null)
			return 0;
		
		// Group positions index children the same way they index groups, since the two lists were
		// built in step.
		return ((List)this.children.get(groupPosition)).size();
	}
	
	/**
	 * 根据主键编号获取一级主键对象
	 * @param groupPosition		一级主键编号
	 * @return					一级主键对象
	 */
	@Override
	public final Object getGroup(int groupPosition) {
		if(this.groups == null)
			return null;
		
		return this.groups.get(groupPosition);
	}
	
	/**
	 * 获取一级主键数。
	 * @return					一级主键数
	 */
	@Override
	public final int getGroupCount() {
		if(this.groups == null)
			return 0;
		
		return this.groups.size();
	}
	
	/**
	 * 获取一级主键编号。
	 * @param groupPosition		一级主键编号
	 * @return					一级主键编号
	 */
	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	/**
	 * 按参数要求根据主键信息建立一级主键的视图对象。
	 * 除非新建否则复用已建立的对象。
	 * @param groupPosition		一级主键编号
	 * @param isExpanded		是否展开了下级
	 * @param convertView 		已建立的一级主键视图对象
	 * @param parent			父容器
	 * @return					当前主键对应的一级主键视图对象
	 */
	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) {
		RouteSummary g = (RouteSummary)this.groups.get(groupPosition);
		
		if(convertView == null)
			convertView = View.inflate(this.cityView.getContext(), R.layout.citylistgroup, null);
		
		//显示一级主键的内容
		TextView txtGroup = (TextView)convertView.findViewById(R.id.TxtItemName);
		// Group headers only show the name; the state of a group object is never read.
		txtGroup.setText(g.getOrigin());
		
		return convertView;
	}
	
	/**
	 * 主键编号不稳定，不作为固定标识使用。
	 * @return					false
	 */
	@Override
	public final boolean hasStableIds() {
		return false;
	}
	
	/**
	 * 检查下属主键是否可选。
	 * @param groupPosition		一级主键编号
	 * @param childPosition		二级主键编号
	 * @return					可选
	 */
	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns true for every child, placeholder rows included.
		return true;
	}
	/**
	 * 针对当前列表视图的子项列表进行按钮点击响应，处理各状态的切换：
	 * 开始或继续下载、更新、暂停当前下载并启动下一个等待中的下载任务。
	 * @param v					事件源UI控件
	 */
	@Override
	public final void onClick(View v) {
		RouteSummary item = (RouteSummary)v.getTag();
		
		// The network is checked before any state change: -1 shows a toast and stops, while a
		// mobile connection only warns and continues.
		int netType = MapUtils.getNetworkType(this.cityView.getContext());
		if(netType == -1) {
			Toast.makeText(this.cityView.getContext(), "网络不可用。", Toast.LENGTH_SHORT).show();
			return;
		}
		if(netType == ConnectivityManager.TYPE_MOBILE)
			Toast.makeText(this.cityView.getContext(), "建议在WIFI环境下载。", Toast.LENGTH_SHORT).show();
		
		// States without a branch below, such as 2 or 4, change nothing, but the city is still
		// saved at the end of the method.
		RouteSummary next = null;

		if(item.getTollCount() == 0) {
			//标记该条目等待下载
			item.setTollCount(2);
			item.setTurnCount(0);
			// The request time becomes the end time, which orders the download list and decides
			// which waiting city starts next, oldest first.
			item.setEndTime(System.currentTimeMillis());
			// The new state is saved here and again at the end of the method.
			CityDatabase.getInstance(this.cityView.getContext()).updateCity(item);
			
			// A download starts now only if no task exists or the last one finished; otherwise the
			// city stays queued in state 2.
			if(this.cityView.searchTask == null || 
					this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
				this.cityView.searchTask.execute();
			}
			
			//重绘UI
			this.cityView.cityAdapter.reload();
			// The download adapter must reload because state 0 was outside its list and state 2 is
			// inside it.
			this.cityView.cityAdapter.notifyDataSetChanged();
			this.cityView.expandAdapter.notifyDataSetChanged();
			this.notifyDataSetChanged();
		}
		else
		//状态：有新版本的更新请求
		if(item.getTollCount() == 5) {
			//标记对象为等待更新
			item.setTollCount(2);
			// An update restarts from zero progress, while paused and failed cities below keep
			// their progress.
			item.setTurnCount(0);
			
			//开始一个新的更新下载任务
			if(this.cityView.searchTask == null || 
					this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
				this.cityView.searchTask.execute();
			}
			
			//重绘UI
			this.cityView.cityAdapter.reload();
			this.cityView.cityAdapter.notifyDataSetChanged();
			this.cityView.expandAdapter.notifyDataSetChanged();
			this.notifyDataSetChanged();
		}
		else
		//状态：已暂停文件包继续下载的请求
		if(item.getTollCount() == 1) {
			//标记该城市对象等待下载
			item.setTollCount(2);
			
			//开始一个新的城市下载任务
			if(this.cityView.searchTask == null || 
					this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
				this.cityView.searchTask.execute();
			}
			
			//重绘UI
			this.cityView.cityAdapter.reload();
			this.cityView.cityAdapter.notifyDataSetChanged();
			this.cityView.expandAdapter.notifyDataSetChanged();
			this.notifyDataSetChanged();
		}
		else
		//状态：中断当前下载
		if(item.getTollCount() == 3) {
			//标记需要停止下载
			item.setTollCount(1);
			
			//暂停当前下载，如果是针对该城市的才允许暂停
			if(this.cityView.searchTask != null && 
					this.cityView.searchTask.getStatus() == AsyncTask.Status.RUNNING
					&& this.cityView.searchTask.cityItem == item) {
				// Only a running task for this same city is cancelled; the state was already set
				// to paused above.
				this.cityView.searchTask.cancel(true);
			}
			
			//在等待中的对象里选出结束时间最早的，启动下一个下载
			for(RouteSummary city : this.cityView.cities) {
				if(city.getTollCount() == 2) {
					// Picks the waiting city with the earliest end time; strict less-than keeps
					// the first of equal times.
					if(next == null || city.getEndTime() < next.getEndTime())
						next = city;
				}
			}
			// Here the next city starts without checking searchTask's status.
			if(next != null) {
				this.cityView.searchTask = new CityDownloadTask(this.cityView, next);
				this.cityView.searchTask.execute();
			}
			
			//重绘UI
			this.cityView.cityAdapter.reload();
			this.cityView.cityAdapter.notifyDataSetChanged();
			this.cityView.expandAdapter.notifyDataSetChanged();
			this.notifyDataSetChanged();
		}
		else
		//状态：下载失败的文件包继续下载的请求
		if(item.getTollCount() == 7) {
			//标记对象为等待下载
			item.setTollCount(2);
			
			//触发一个新的城市下载任务
			if(this.cityView.searchTask == null || 
					this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
				this.cityView.searchTask.execute();
			}
			
			//重绘UI
			this.cityView.cityAdapter.reload();
			this.cityView.cityAdapter.notifyDataSetChanged();
			this.cityView.expandAdapter.notifyDataSetChanged();
			this.notifyDataSetChanged();
		} else if(item.getTollCount() == 6) {
			//标记对象为等待下载并重置进度
			item.setTollCount(2);
			// Invalid packages restart from zero progress before being queued again.
			item.setTurnCount(0);
			
			//启动一个新的下载任务
			if(this.cityView.searchTask == null || 
					this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
				this.cityView.searchTask.execute();
			}
			
			//重绘UI
			this.cityView.cityAdapter.reload();
			this.cityView.cityAdapter.notifyDataSetChanged();
			this.cityView.expandAdapter.notifyDataSetChanged();
			this.notifyDataSetChanged();
		}
		
		//保存数据
		CityDatabase.getInstance(this.cityView.getContext()).updateCity(item);
	}
	

}
