/*
 * Plain per-card timeline fields: first meeting, server time, items and latest time.
 */
package cn.meldetro.ctrl.timeline;

/**
 * 一张名片的时间线数据(按cid记忆在本地), 时间都以秒为单位.
 */
public class ModTmliData {
	public String cid = "";
	public TmLiItem first;		// 第一次见面的记录
	public Long time = 0L;		// 服务器返回数据的时间
	public TmLiItem[] items = new TmLiItem[0];
	public long lastTm;		// 时间线最新的时间

	/**
	 * 时间线上的一条记录: type 4 见面, 5 第一次见面, 6 笔记(其余为其它互动记录).
	 */
	public static class TmLiItem implements Comparable<TmLiItem> {
		public int type;
		public String uuid = "";
		public String remark = "";
		public String address = "";
		public long time;
		public Long mdt = 0L;
		public Double longitude = 0d;
		public Double latitude = 0d;

		/** 新的记录排在前面. */
		@Override
		public int compareTo(TmLiItem another) {
			// Sorts by time, newest first: for times 100 and 200, compareTo returns 1, so 200
			// sorts first. A null argument returns -1, placing this item before it.
			return another == null ? -1 : Long.compare(another.time, time);
		}
	}
}
