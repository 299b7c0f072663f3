package com.sellerio.shop.view.sortlistview;

import java.util.Comparator;

/**
 * Orders by section: "常用" first, then "A".."Z", then "#". Rows of one section keep their order.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel a, SortModel b) {
		String x = a.getSortLetters();
		String y = b.getSortLetters();
		if (x.equals(y)) {
			return 0;
		} else if ("常用".equals(x) || "#".equals(y)) {
			return -1;
		} else if ("常用".equals(y) || "#".equals(x)) {
			return 1;
		}
		return x.compareTo(y);
	}
}
