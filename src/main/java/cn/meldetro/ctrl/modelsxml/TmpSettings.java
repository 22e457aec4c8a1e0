package cn.meldetro.ctrl.modelsxml;

/**
 * 只在内存中的设置, 不保存.
 */
public class TmpSettings {
	public int sortStep = 0;		// 距离排序的进度(PositionUtil), 0为需要重新开始
	public String tagid = " all ";	// 首页当前选中的标签
}
