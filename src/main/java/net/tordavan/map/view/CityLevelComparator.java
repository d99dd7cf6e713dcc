package net.tordavan.map.view;

import java.util.Comparator;

import net.tordavan.map.model.RouteSummary;

/**
 * 以城市描述中的步骤数为基准。
 */
final class CityLevelComparator implements Comparator {
	/** 数据适配器 */
	final CityExpandableAdapter adapter;
	
	/** 城市列表面板 */
	final CityView cityView;
	
	/**
	 * 构造方法
	 * @param adapter		数据适配器
	 * @param cityView		城市列表面板
	 */
	CityLevelComparator(CityExpandableAdapter adapter, CityView cityView) {
		this.adapter = adapter;
		this.cityView = cityView;
	}
	
	/**
	 * @see Comparator#compare
	 */
	public final int compare(Object lhs, Object rhs) {
		RouteSummary ls = (RouteSummary)lhs;
		RouteSummary rs = (RouteSummary)rhs;
		
		// Ascending by step count (the hot rank). Equal counts return 0.
		if(ls.getStepCount() < rs.getStepCount())
			return -1;
		else if(ls.getStepCount() == rs.getStepCount())
			return 0;
		else
			return 1;
	}
}
