package net.tordavan.map.view;

import java.util.Comparator;

import net.tordavan.map.model.RouteSummary;

/**
 * 基于下载任务描述对象的结束时间正序排序。
 */
final class ItemOrderComparator implements Comparator {
	/** 数据适配器 */
	final CityDownloadAdapter adapter;
	
	/**
	 * 构造方法。
	 * @param adapter		数据适配器
	 */
	ItemOrderComparator(CityDownloadAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * @see Comparator#compare
	 */
	public final int compare(Object lhs, Object rhs) {
		RouteSummary ls = (RouteSummary)lhs;
		RouteSummary rs = (RouteSummary)rhs;
		
		// Ascending by end time. Equal times return 0.
		if(ls.getEndTime() < rs.getEndTime())
			return -1;
		else if(ls.getEndTime() == rs.getEndTime())
			return 0;
		else
			return 1;
	}
}
