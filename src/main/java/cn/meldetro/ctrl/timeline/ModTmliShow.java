/*
 * Year-grouped view of timeline items; data and year are parallel arrays.
 */
package cn.meldetro.ctrl.timeline;

import cn.meldetro.ctrl.timeline.ModTmliData.TmLiItem;

/**
 * 按年划分的显示数据, data[i]是year[i]这一年的记录.
 */
public class ModTmliShow {
	public TmLiItem[] items;
	public TmLiItem[][] data;
	public String[] year;
}
