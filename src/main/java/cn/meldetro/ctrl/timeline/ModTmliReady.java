/*
 * Merged timeline items plus a six-slot count array, one per filter.
 */
package cn.meldetro.ctrl.timeline;

import cn.meldetro.ctrl.timeline.ModTmliData.TmLiItem;

/**
 * 时间线与笔记合并后的数据, nums[i]为第i种过滤(0全部 ~ 5带备注)的数目.
 */
public class ModTmliReady {
	public TmLiItem[] items;
	public int[] nums = new int[6];
}
