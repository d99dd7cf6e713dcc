package net.tordavan.map.view;

import java.util.Comparator;

import net.tordavan.map.model.RouteSummary;

/**
 * 以城市描述中的摘要字段为基准。
 */
final class CityNameComparator implements Comparator {
	/** 数据适配器 */
	final CityExpandableAdapter adapter;
	
	/** 城市列表面板 */
	final CityView cityView;
	
	/**
	 * 构造方法
	 * @param adapter		数据适配器
	 * @param cityView		城市列表面板
	 */
	CityNameComparator(CityExpandableAdapter adapter, CityView cityView) {
		this.adapter = adapter;
		this.cityView = cityView;
	}
	
	/**
	 * @see Comparator#compare
	 */
	public final int compare(Object lhs, Object rhs) {
		RouteSummary ls = (RouteSummary)lhs;
		RouteSummary rs = (RouteSummary)rhs;
		
		// Compares summaries by String natural order. Equal summaries return 0.
		if(ls.getSummary().compareTo(rs.getSummary()) < 0) {
			return -1;
		} else if(ls.getSummary().equals(rs.getSummary())) {
			return 0;
		} else {
			return 1;
		}
	}
}
