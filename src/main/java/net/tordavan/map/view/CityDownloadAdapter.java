/*
 * Shows every city from CityView.cities whose download state is non-zero, one row each, ordered by
 * ascending end time. Each row has a name suffix, a size progress text, a progress bar and a
 * switch button. Row buttons carry their RouteSummary as a tag and send clicks to onClick, which
 * changes the state, deletes files or hands a point to the panel's listener. Download work is
 * shared with the other panel through cityView.searchTask: a new CityDownloadTask starts only
 * under the conditions each branch checks. After a pause or a delete, the waiting city with the
 * earliest end time is started next, and only the row at selectedIndex shows its menu.
 */
package net.tordavan.map.view;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tordavan.map.R;
import net.tordavan.map.api.CityDatabase;
import net.tordavan.map.api.MapUtils;
import net.tordavan.map.model.RouteSummary;
import net.tordavan.mapkit.util.GeoPoint;

/**
 * 对城市下载任务的描述实例集合进行管理，并基于结构化的显示在界面中的下载任务区。
 * 其中为用户提供查看离线文件包的管理界面，包括查看下载进度、开始暂停下载、删除已下载等。
 * 
 * @see	CityDownloadTask
 */
final class CityDownloadAdapter extends BaseAdapter implements View.OnClickListener {
	/** 下载任务管理面板 */
	final CityView cityView;
	
	/** 数据集：城市数据项集合 */
	List items = null;
	
	/** 控制变量：点选事件关联序号 */
	private int selectedIndex = -1;
	
	/**
	 * 构造方法。对传来的下载任务描述对象集合对象引用赋值，并载入数据。
	 * @param cityView		下载任务管理面板
	 */
	public CityDownloadAdapter(CityView cityView) {
		this.cityView = cityView;
		
		// The list must exist before reload runs, because reload clears it and refills it in
		// place.
		this.items = new ArrayList();
		reload();
	}
	
	/**
	 * 获取当前的控制变量识别号。
	 * @return					当前的控制变量识别号
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * 设定当前的控制变量识别号。
	 * @param selectedIndex		当前的控制变量识别号
	 */
	public final void setSelectedIndex(int selectedIndex) {
		// This only stores the index; getView reads it, so the caller must call
		// notifyDataSetChanged before the menus change on screen.
		this.selectedIndex = selectedIndex;
	}
	
	/**
	 * 重建显示列表，包含所有下载状态不为0的城市。
	 */
	public final void reload() {
		items.clear();
		
		//对主列表中一切需要显示的地图文件对象加入到列表中
		for(RouteSummary route : cityView.cities) {
			// State 0 means nothing is downloaded or queued, so such a city stays out of this
			// list. Call reload after any change to or from 0, as the delete path does. The sort
			// that follows puts the smallest end time first, e.g. 300 before 500.
			if(route.getTollCount() != 0)
				items.add(route);
		}
		
		//按时间顺序排列各个城市
		Collections.sort(items, new ItemOrderComparator(this));
	}
	
	
	/**
	 * 获取显示列表的对象数。
	 */
	@Override
	public final int getCount() {
		return items.size();
	}
	
	/**
	 * 获取显示列表中具有给定的序号城市描述对象。
	 */
	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * 获取对象的序号。
	 */
	@Override
	public final long getItemId(int position) {
		// The id is just the position, so it changes whenever reload reorders the list.
		return position;
	}
	
	/**
	 * 为给定的位置产生一个视图项设定的数据内容。分析数据描述对象，然后对关联的多余控件进行隐藏，对于底部菜单的显示进行配置。
	 * 
	 * 本方法根据位置设定对应项的名字、大小、下载进度和按钮。
	 * 
	 * @param position			当前视图的序号
	 * @param convertView		当前视图，不为空时需要重用该内存不必释放
	 * @param parent			视图所在的父容器
	 * @return					完全设计好项对象
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RouteSummary item = (RouteSummary)items.get(position);
		
		if(convertView == null) {
			// A recycled view keeps the text, visibility and drawables of its previous row, which
			// is why every state branch below sets them again.
			convertView = View.inflate(cityView.getContext(), R.layout.citydownloaditem, null);
		}
		
		TextView txtName = (TextView)convertView.findViewById(R.id.TxtItemName);
		TextView txtSize = (TextView)convertView.findViewById(R.id.TxtItemSize);
        ProgressBar progBar = (ProgressBar)convertView.findViewById(R.id.ProgressBar01);
        LinearLayout menuList = (LinearLayout)convertView.findViewById(R.id.LLTaskMenu);
        Button btnNav = (Button)convertView.findViewById(R.id.BtnNav);
		Button btnDel = (Button)convertView.findViewById(R.id.BtnDel);
		Button btnSw = (Button)convertView.findViewById(R.id.BtnSw);
		
        //记录标志位，供其他处理函数访问
		btnNav.setTag(item);
		// The tags are rewritten on every call, so a recycled button always reports the city of
		// the row it now shows; onClick reads the city only from this tag.
		btnDel.setTag(item);
		btnSw.setTag(item);
		
		btnNav.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnSw.setOnClickListener(this);
		
		//对已下载的城市显示
		if(item.getTollCount() == 4) {
			//文字显示
			txtName.setText(item.getOrigin());
			txtSize.setText("已下载");
			
			//进度条显示
		    progBar.setProgress(100);
		    // Downloaded rows hide the bar and the switch button, leaving only the menu buttons.
		    progBar.setVisibility(View.GONE);

		    //按钮可见性
		    btnSw.setText("OK");
		    btnSw.setVisibility(View.GONE);
		} else 
		//对下载中的城市显示
		if(item.getTollCount() == 3) {
			//文字显示
			txtName.setText(item.getOrigin() + "(下载中)");
			// The size text shows done/total through MapUtils.formatSize. The progress is the same
			// ratio as a percent in double math, e.g. 3,000,000 of 12,000,000 gives 25.0, which is
			// cast to 25.
			txtSize.setText(MapUtils.formatSize(item.getTurnCount()) + "/" + 
					MapUtils.formatSize(item.getLightCount()));
			
			//进度条显示
		    progBar.setProgress((int)(item.getTurnCount() * 100.0 / item.getLightCount()));
		    progBar.setVisibility(View.VISIBLE);
		    
		    //按钮可见性
		    btnSw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadpause, 0, 0);
		    btnSw.setText("暂停");
		    // Waiting rows below show the same pause icon and text. In onClick, state 3 is paused
		    // with a task cancel, while state 2 is only marked as paused.
		    btnSw.setVisibility(View.VISIBLE);
		} else 
		//对已暂停的城市显示
		if(item.getTollCount() == 1) {
			//文字显示
			txtName.setText(item.getOrigin() + "(暂停)");
			txtSize.setText(MapUtils.formatSize(item.getTurnCount()) + "/" + 
					MapUtils.formatSize(item.getLightCount()));
			
			//进度条显示
			progBar.setProgress((int)(item.getTurnCount() * 100.0 / item.getLightCount()));
		    progBar.setVisibility(View.VISIBLE);
		    
		    //按钮可见性
		    btnSw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadresume, 0, 0);
		    btnSw.setText("继续");
		    btnSw.setVisibility(View.VISIBLE);
		} else 
		//对等待中的城市显示
		if(item.getTollCount() == 2) {
			//文字显示
			txtName.setText(item.getOrigin() + "(等待)");
			txtSize.setText(MapUtils.formatSize(item.getTurnCount()) + "/" + 
					MapUtils.formatSize(item.getLightCount()));
			
			//进度条显示
			progBar.setProgress((int)(item.getTurnCount() * 100.0 / item.getLightCount()));
		    progBar.setVisibility(View.VISIBLE);
		    
		    //按钮可见性
		    btnSw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadpause, 0, 0);
		    btnSw.setText("暂停");
		    btnSw.setVisibility(View.VISIBLE);

		} else 
		//对有更新的城市显示
		if(item.getTollCount() == 5) {
			//文字显示
			txtName.setText(item.getOrigin() + "(有更新)");
			txtSize.setText(MapUtils.formatSize(item.getTurnCount()) + "/" + 
					MapUtils.formatSize(item.getLightCount()));
			
			//进度条显示
		    progBar.setProgress((int)(item.getTurnCount() * 100.0 / item.getLightCount()));
		    // The update, invalid and failed states keep the size text but hide the bar, and each
		    // button leads to its matching branch in onClick.
		    progBar.setVisibility(View.GONE);
		    
		    //按钮可见性
		    btnSw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadupdate, 0, 0);
		    btnSw.setText("更新");
		    btnSw.setVisibility(View.VISIBLE);

		} else 
		//对失效的城市显示
		if(item.getTollCount() == 6) {
			//文字显示
			txtName.setText(item.getOrigin() + "(无效)");
			txtSize.setText(MapUtils.formatSize(item.getTurnCount()) + "/" + 
					MapUtils.formatSize(item.getLightCount()));
			
			//进度条显示
		    progBar.setProgress((int)(item.getTurnCount() * 100.0 / item.getLightCount()));
		    progBar.setVisibility(View.GONE);
		    
		    //按钮可见性
		    btnSw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadnormal, 0, 0);
		    btnSw.setText("下载");
		    btnSw.setVisibility(View.VISIBLE);

		} else 
		//对下载失败的城市显示
		if(item.getTollCount() == 7) {
			//文字显示
			txtName.setText(item.getOrigin() + "(失败)");
			txtSize.setText(MapUtils.formatSize(item.getTurnCount()) + "/" + 
					MapUtils.formatSize(item.getLightCount()));
			
			//进度条显示
		    progBar.setProgress((int)(item.getTurnCount() * 100.0 / item.getLightCount()));
		    progBar.setVisibility(View.GONE);
		    
		    //按钮可见性
		    btnSw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.downloadresume, 0, 0);
		    btnSw.setText("继续");
		    // A state with no branch here leaves whatever the recycled view last showed.
		    btnSw.setVisibility(View.VISIBLE);
		}

		//位置与选中序号相同时显示菜单项
		if(selectedIndex == position) {
			// With the default selectedIndex of -1, no row shows its menu.
			menuList.setVisibility(View.VISIBLE);
		} else {
			menuList.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * 针对当前列表视图的子项列表进行按钮点击响应，处理导航、删除和切换下载状态三个动作。
	 * @param v					事件源UI控件
	 */
	@Override
	public final void onClick(View v) {
		RouteSummary item = (RouteSummary)v.getTag();
		// next is only filled by the scans for a waiting city in the delete and pause branches.
		RouteSummary next = null;
		
		//切换到导航
		if(v.getId() == R.id.BtnNav) {
			// The point is built from the city's getMaxLat and getMinLat values; nothing is sent
			// when no listener is set.
			if(this.cityView.listener != null)
				this.cityView.listener.onPointSelected(
						new GeoPoint(item.getMaxLat(), item.getMinLat()));
		} else 
		//删除城市包文件
		if(v.getId() == R.id.BtnDel) {
			//停止正在进行的下载任务
			if(this.cityView.searchTask != null && 
					this.cityView.searchTask.getStatus() == AsyncTask.Status.RUNNING
					&& this.cityView.searchTask.cityItem == item) {
				//删除意味着下载不成要撤销已下载的地图文件
				CityDownloadTask.enableDeleteFilesOnCancel(this.cityView.searchTask);
				// The delete flag is set before cancel so the task removes the downloaded files
				// itself. This branch does not change the item's fields, the database or the list.
				this.cityView.searchTask.cancel(true);
			} else {
				//删除各类型的文件
				File tempFile = 
					new File(MapUtils.getSdcardPath() + "/TordavanMap/temp/" + item.getRemark() + ".zip");
				// Removes the temp zip and the .dat and .inx files named by getRemark under the SD
				// card path. A file that is absent is skipped, and the result of delete is not
				// checked.
				if(tempFile.exists())
					tempFile.delete();

				File dataFile = 
					new File(MapUtils.getSdcardPath() + "/TordavanMap/" + item.getRemark() + ".dat");
				if(dataFile.exists())
					dataFile.delete();
				
				File indxFile = 
					new File(MapUtils.getSdcardPath() + "/TordavanMap/" + item.getRemark() + ".inx");
				if(indxFile.exists())
					indxFile.delete();
				
				//修改下载内容标记
				item.setTollCount(0);
				// Returning to state 0 with zero progress and zero end time makes the reload below
				// drop the city from this list, and the change is then written to the database.
				item.setTurnCount(0);
				item.setEndTime(0);
				
				//更新数据库
				CityDatabase.getInstance(cityView.getContext()).updateCity(item);
				
				//重新列出下载列表的项目
				this.reload();
				// reload comes before the notify so that getCount and the rows match the new list.
				this.notifyDataSetChanged();
				
				//其他面板的描述更新
				this.cityView.expandAdapter.notifyDataSetChanged();
				// The other panels show the same RouteSummary objects, so a redraw is enough for
				// them.
				this.cityView.searchAdapter.notifyDataSetChanged();
			}
			
			//选出下一个等待下载的文件包
			for(RouteSummary city : this.cityView.cities) {
				if(city.getTollCount() == 2) {
					// Strict less-than keeps the first city found among equal end times; e.g.
					// waiting cities with end times 500, 300, 300 yield the first 300.
					if(next == null || city.getEndTime() < next.getEndTime())
						next = city;
				}
			}
			
			//启动下一个下载任务，除非另一城市的下载仍在进行
			if(next != null && (this.cityView.searchTask == null || this.cityView.searchTask.isCancelled()
					|| this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED)) {
				// A task cancelled just above counts as cancelled here, so the next city starts at
				// once; a running task for another city blocks the start.
				this.cityView.searchTask = new CityDownloadTask(this.cityView, next);
				this.cityView.searchTask.execute();
			}
		} else 
		//切换下载、暂停、更新操作
		if(v.getId() == R.id.BtnSw) {
			//状态：中断当前下载
			if(item.getTollCount() == 3) {
				//停止当前对象的下载，并标记为暂停
				item.setTollCount(1);
				
				// The state is changed before the cancel, and only a running task for this same
				// city is cancelled.
				if(this.cityView.searchTask != null && 
						this.cityView.searchTask.getStatus() == AsyncTask.Status.RUNNING
						&& this.cityView.searchTask.cityItem == item) {
					this.cityView.searchTask.cancel(true);
				}
				
				//启动下一个下载任务
				for(RouteSummary city : this.cityView.cities) {
					if(city.getTollCount() == 2) {
						if(next == null || city.getEndTime() < next.getEndTime())
							next = city;
					}
				}
				// Unlike the delete path, this start is not conditioned on searchTask's status;
				// any waiting city found is started.
				if(next != null) {
					this.cityView.searchTask = new CityDownloadTask(this.cityView, next);
					this.cityView.searchTask.execute();
				}
			} else
			//状态：恢复已暂停的下载
			if(item.getTollCount() == 1) {
				// A resumed city is queued as waiting. It starts now only when no task exists or
				// the last one finished; otherwise it stays in state 2.
				item.setTollCount(2);
				
				if(this.cityView.searchTask == null || 
						this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
					this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
					this.cityView.searchTask.execute();
				}
			} else
			//状态：暂停等待中的下载
			if(item.getTollCount() == 2) {
				//标记为暂停
				item.setTollCount(1);
			} else
			//状态：手动更新请求
			if(item.getTollCount() == 5) {
				// When getNetworkType returns -1, a no-network toast is shown and the method
				// returns before any state change or redraw.
				if(MapUtils.getNetworkType(this.cityView.getContext()) == -1) {
					Toast.makeText(this.cityView.getContext(), "网络不可用。", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//标记对象为等待更新
				item.setTollCount(2);
				
				//开始一个新的更新下载任务
				if(this.cityView.searchTask == null || 
						this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
					this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
					this.cityView.searchTask.execute();
				}
			} else
			//状态：无效文件包重新下载的请求
			if(item.getTollCount() == 6) {
				if(MapUtils.getNetworkType(this.cityView.getContext()) == -1) {
					Toast.makeText(this.cityView.getContext(), "网络不可用。", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//标记对象为等待下载并重置进度
				item.setTollCount(2);
				// Invalid packages restart from zero progress, while failed ones below keep their
				// progress.
				item.setTurnCount(0);
				
				//触发一个新的城市下载任务
				if(this.cityView.searchTask == null || 
						this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
					this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
					this.cityView.searchTask.execute();
				}
			} else
			//状态：下载失败的文件包继续下载的请求
			if(item.getTollCount() == 7) {
				//网络不可用时不进行下载
				if(MapUtils.getNetworkType(this.cityView.getContext()) == -1) {
					Toast.makeText(this.cityView.getContext(), "网络不可用。", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//标记该城市对象等待下载
				item.setTollCount(2);
				
				//开始一个新的城市下载任务
				if(this.cityView.searchTask == null || 
						this.cityView.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
					this.cityView.searchTask = new CityDownloadTask(this.cityView, item);
					this.cityView.searchTask.execute();
				}
			}

			//重绘列表
			this.notifyDataSetChanged();
			// No reload is needed in this branch: every outcome keeps a non-zero state and no end
			// time changes, so membership and order stay the same.
			this.cityView.expandAdapter.notifyDataSetChanged();
			this.cityView.searchAdapter.notifyDataSetChanged();
		}
	}
}
