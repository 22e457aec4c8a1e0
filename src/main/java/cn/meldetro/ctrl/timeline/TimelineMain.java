/*
 * Builds and keeps a per-card timeline. Meeting records from a server reply, plus a generated
 * first-meeting entry, are cached through RememberTimeline. They are then merged with notes,
 * counted per category, filtered to one category and grouped by calendar year for display. Every
 * public entry point reads through getSafeTmliData, so callers get a usable object even when
 * nothing is stored, and edits write the changed object back through rem. Display expects
 * getDataFromHttp or getDataFromLocal first, then getReadyFromData, then getShowFromType.
 */
package cn.meldetro.ctrl.timeline;

import android.text.TextUtils;

import cn.meldetro.app.MCApplication;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.RtTimeline;
import cn.meldetro.ctrl.models.RtTimeline.TmLiMeet;
import cn.meldetro.ctrl.models.RtTimeline.TmLiPosition;
import cn.meldetro.ctrl.timeline.ModTmliData.TmLiItem;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.util.GaoCompareUtil;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.Calendar;

public class TimelineMain {
	/**
	 * Seconds in one day; the day helpers below count times in whole seconds, not milliseconds.
	 */
	private static final long TIMEDATA_D = 3600*24;
	private static final long TIMEDATA_Z = 8;
	/**
	 * Offset added before dividing by a day, so day boundaries in time2day and day2time are
	 * shifted by this many seconds.
	 */
	private static final long TIMEDATA_K = 18000;
	private static final long TIMEDATA_M = 3;
	
	private MCApplication mcApp;
	private RememberTimeline rem;

	public TimelineMain(MCApplication app) {
		this.mcApp = app;
		this.rem = new RememberTimeline(app);
	}

	/**
	 * 对时间线数据进行合并封装.
	 */
	public ModTmliData getDataFromHttp(ModCard card, RtTimeline rt) {
		// Starts from the stored data so that fields the reply does not carry, such as lastTm,
		// survive the overwrite below.
		ModTmliData line = this.getSafeTmliData(card);
		if ( card != null && rt != null && rt.result == 0 ) {
			ArrayList<TmLiItem> ls = new ArrayList<TmLiItem>();
			// Stored items are replaced by the reply's meetings (type 4) plus one first-meeting
			// entry; a failed reply (result not 0) leaves the stored data untouched and returns it
			// as is.
			for ( TmLiMeet one : rt.meet ) ls.add(item4Meet(one));
			TmLiItem first = buildFirstMeet(this.mcApp, card.cid, card.createtime);
			// Only the first reported position is used, and it is put on the first-meeting entry.
			if ( rt.position != null && rt.position.length > 0 ) {
				TmLiPosition pos = rt.position[0];
				first.longitude = pos.lnt;
				first.latitude = pos.lat;
			}
			ls.add(first);
			line.first = first;
			line.time = rt.time;
			line.items = ls.toArray(new TmLiItem[ls.size()]);
			this.rem.write(line);
		}
		return line;
	}
	
	/**
	 * 加载本地的时间线数据.
	 */
	public ModTmliData getDataFromLocal(ModCard card) {
		return this.getSafeTmliData(card);
	}
	
	/**
	 * 把时间线数据和笔记混合起来, 并统计各种类型的数目.
	 */
	public ModTmliReady getReadyFromData(ModTmliData data, ArrayListSort<ModNote> notes) {
		if ( data == null ) throw new IllegalArgumentException("data parameters may not be null");
		if ( notes == null ) throw new IllegalArgumentException("notes parameters may not be null");
		TmLiItem[] items = addNotes(notes, data.items);
		ModTmliReady rt = new ModTmliReady();
		rt.items = items;
		// Each index is a category understood by isType, so nums[i] counts the merged items in
		// category i; index 0 counts everything.
		for ( int index = 0; index < rt.nums.length; index++ ) {
			for ( TmLiItem one : items ) {
				if ( isType(one, index) ) rt.nums[index]++;
			}
		}
		return rt;
	}

	/**
	 * 获取指定类型的显示数据, 并把数据按年划分.
	 * @param ready 已经准备好的时间线数据
	 * @param type 时间线的类型
	 */
	public ModTmliShow getShowFromType(ModTmliReady ready, int type) {
		if ( ready == null ) throw new IllegalArgumentException("ready parameters may not be null");
		TmLiItem[] rows = getTypeArray(ready.items, type);	// 指定类型的数据.
		return cutByYear(rows);	// 按年划分数据.
	}
	
	/**
	 * 修改备注
	 */
	public void updateRemark(ModCard card, int type, String uuid, String remark) {
		switch (type) {
		case 0:
		case 4:
			// Only types 0 and 4 are looked up in the stored data; other types are ignored, and
			// nothing is written when no uuid matches.
			ModTmliData data = getSafeTmliData(card);
			TmLiItem[] arr = data.items;
			for (int idx = 0; idx < arr.length; idx++) {
				if (arr[idx].uuid != null && arr[idx].uuid.equals(uuid)) {	// 在记忆数据中找出该条记录, 并修改备注
					arr[idx].remark = remark;
					rem.write(data);
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * 删除时间线上的记录.
	 */
	public void deleteItem(ModCard card, int type, String uuid) {
		switch (type) {
		case 0:
		case 2:
		case 3:
		case 4:
			ModTmliData data = getSafeTmliData(card);
			TmLiItem[] arr = data.items;
			for ( int index = 0; index < arr.length; index++ ) {
				if ( arr[index].uuid != null && arr[index].uuid.equals(uuid) ) {
					// Removes one element by copying around it, e.g. length 4 and index 1 gives a
					// new length of 3, with arr[0] kept and arr[2..3] moved to positions 1..2.
					int len = arr.length - 1;
					data.items = new TmLiItem[len];
					System.arraycopy(arr, 0, data.items, 0, index);
					System.arraycopy(arr, index+1, data.items, index, len-index);
					rem.write(data);
					break;
				}
			}
			break;
		}
	}
	
	public void deleteOneCard(ModCard card) {
		if ( card != null ) {
			ModTmliData data = this.getSafeTmliData(card);
			// Saving an empty array means the next read through getSafeTmliData shows only the
			// first-meeting entry again.
			data.items = new TmLiItem[0];
			rem.write(data);
		}
	}

	/**
	 * 设置时间线最新的时间.
	 */
	public void setLastTime(ModCard card, long time) {
		if ( card != null ) {
			ModTmliData data = getSafeTmliData(card);
			if ( time != data.lastTm ) {
				data.lastTm = time;
				rem.write(data);
			}
		}
	}
	
	/**
	 * 获取时间线最新的时间.
	 */
	public long getLastTime(ModCard card) {
		ModTmliData data = getSafeTmliData(card);
		return data.lastTm;
	}

	/*
	 * 从记忆中获取时间线数据, 如果没有, 构建第一次见面的记录.
	 */
	private ModTmliData getSafeTmliData(ModCard card) {
		ModTmliData rt = null;
		if ( card == null ) {
			rt = new ModTmliData();
		} else {
			// A card with nothing stored gets fresh data, but it is not written until some edit
			// saves it.
			rt = this.rem.read(card.cid);
			if ( rt == null ) {
				rt = new ModTmliData();
				rt.cid = card.cid;
				rt.first = buildFirstMeet(this.mcApp, card.cid, card.createtime);
			}
			// An empty item list is never returned for a real card; it falls back to the single
			// first-meeting entry.
			if ( rt.items == null || rt.items.length == 0 ) rt.items = new TmLiItem[] {rt.first};
		}
		return rt;
	}
	
	/**
	 * 根据记忆事件划分年度.
	 * @param array 合并后的数据.
	 */
	private static ModTmliShow cutByYear(TmLiItem[] array) {
		ModTmliShow rt = null;
		if ( array != null ) {
			ArrayList<TmLiItem[]> ayear = new ArrayList<TmLiItem[]>();
			ArrayList<String> yearTitles = new ArrayList<String>();
			ArrayList<TmLiItem> yearItems = new ArrayList<TmLiItem>();
			int currentYear = 0;
			// Groups consecutive items with the same year, so the input must already be sorted. If
			// a year came back later it would start a separate group. For items in years Y1, Y1,
			// Y2 the result is data [[a,b],[c]] and year ["Y1","Y2"]. The starting value 0 only
			// switches to the first item's year, because the empty group is skipped.
			for ( TmLiItem one : array ) {
				int year = getYear(one.time);
				if ( currentYear != year ) {
					if ( yearItems.size() > 0 ) {
						ayear.add(yearItems.toArray(new TmLiItem[yearItems.size()]));
						yearTitles.add(String.valueOf(currentYear));
					}
					yearItems.clear();
					currentYear = year;
				}
				yearItems.add(one);
			}
			if ( yearItems.size() > 0 ) {
				ayear.add(yearItems.toArray(new TmLiItem[yearItems.size()]));
				yearTitles.add(String.valueOf(currentYear));
			}
			rt = new ModTmliShow();
			rt.items = array;
			rt.data = ayear.toArray(new TmLiItem[ayear.size()][]);
			rt.year = yearTitles.toArray(new String[yearTitles.size()]);
		}
		return rt;
	}
	
	/**
	 * 把笔记添加到时间线数据中.<br>
	 * 把笔记和互动记录融合后排序.
	 */
	private static TmLiItem[] addNotes(ArrayListSort<ModNote> notes, TmLiItem[] items) {
		TmLiItem[] rt = null;
		if ( items != null ) {
			if ( notes == null || notes.isEmpty() ) {
				GaoCompareUtil.sort(items);
				rt = items;
			} else {
				// Notes are added as type 6 items after the timeline items, and the combined array
				// is sorted by GaoCompareUtil.
				rt = new TmLiItem[items.length+notes.size()];
				System.arraycopy(items, 0, rt, 0, items.length);
				int index = items.length;
				for ( ModNote one : notes ) rt[index++] = item4Note(one);
				GaoCompareUtil.sort(rt);
			}
		}
		return rt;
	}
	
	/*
	 * 建立第一次见面的站位数据.
	 */
	private static TmLiItem buildFirstMeet(MCApplication mcApp, String cid, long time) {
		ArrayListSort<ModCard> mods = mcApp.localDB.uiGetCards(1, null);
		ModCard onemod = new ModCard();
		// day2time(d+1)-1 is the last second of the day that contains time, so the lookup lands on
		// the cards made that day.
		onemod.createtime = day2time(TimelineMain.time2day(time)+1)-1;	// 当天的最后一秒.
		int index = mods.q_indexBy(onemod);	// 查找该时间在名片列表中的位置.
		index = GaoCompareUtil.safeIndex(index);
		StringBuilder build = new StringBuilder();
		int cnt = 5;
		// Walks forward while cards were created on the same day as time, collecting at most 5
		// names other than this card's own.
		while ( index < mods.size() && cnt > 0 ) {
			ModCard one = mods.get(index);
			if ( 0L != dayDist(time, one.createtime) ) break;
			if ( !one.cid.equals(cid) ) {	// 当天相识过的人.
				build.append(',');
				build.append(one.name);
				cnt--;
			}
			index++;
		}
		ModTmliData.TmLiItem rt = new ModTmliData.TmLiItem();
		rt.type = 5;
		rt.time = time;
		String appname = mcApp.getString(R.string.party_option_appname);
		if ( build.length() > 0 ) {
			// substring(1) drops the leading comma left by the append loop.
			rt.remark = String.format("第一次在%s见到。当天还见到了%s。", appname, build.substring(1));
		} else {
			rt.remark = String.format("第一次在%s见到。", appname);
		}
		return rt;
	}

	/**
	 * 从数据列表中截取指定类型的数据.<br>
	 * 读取指定的类型，其他的类型过滤掉.<br>
	 * @param id 类型.
	 */
	private static TmLiItem[] getTypeArray(TmLiItem[] array, int id) {
		TmLiItem[] rt = null;
		if ( array != null ) {
			TmLiItem[] items = new TmLiItem[array.length];
			int index = 0;
			for ( TmLiItem one : array ) {
				if ( isType(one, id) ) items[index++] = one;
			}
			// When every item matches, the working buffer is returned as is instead of being
			// copied.
			if ( index == items.length ) {
				rt = items;
			} else {
				rt = new TmLiItem[index];
				System.arraycopy(items, 0, rt, 0, index);
			}
		}
		return rt;
	}

	private static boolean isType(TmLiItem one, int id) {
		boolean rt = false;
		switch (id) {
		case 0:
			rt = true;
			break;
		case 1:
			rt = (one.type == 0);
			break;
		case 2:
			rt = (one.type == 2);
			break;
		case 3:
			rt = (one.type == 3);
			break;
		case 4:
			rt = (one.type == 4);
			break;
		// Category 5 counts only types 0, 3 and 6, and only when they have a non-empty remark.
		case 5:	// 带备注的记录.
			switch ( one.type ) {
			case 0:
			case 3:
			case 6:
				rt = !FormatUtil.isEmpty(one.remark);
				break;
			default:
				rt = false;
			}
			break;
		}
		return rt;
	}
	
	private static int getYear(long time) {
		Calendar cd = Calendar.getInstance();
		// Timeline times are in seconds, so they are scaled to milliseconds for Calendar in the
		// default time zone.
		cd.setTimeInMillis(1000L*time);
		return cd.get(Calendar.YEAR);
	}
	
	/**
	 * earlier 和 later 的天数差.
	 */
	public static long dayDist(long earlier, long later) {
		// Whole days from later to earlier, e.g. time2day(86400) = (86400+18000)/86400 = 1; a
		// result of 0 means the same shifted day.
		return time2day(earlier) - time2day(later);
	}
	public static long time2day(long time) {
		return (time+TIMEDATA_K)/TIMEDATA_D;
	}
	public static long day2time(long day) {
		return day*TIMEDATA_D-TIMEDATA_K;
	}
	
	/*
	 * 转换见面的记录.
	 */
	private static TmLiItem item4Meet(TmLiMeet in) {
		ModTmliData.TmLiItem rt = new ModTmliData.TmLiItem();
		rt.type = 4;
		rt.uuid = in.meetuuid;
		rt.time = in.mdt;
		rt.remark = in.content;	
		rt.address = in.address;
		rt.mdt = in.mdt;
		// Coordinates are copied only when the meeting has an address.
		if ( !TextUtils.isEmpty(in.address) ) {
			rt.longitude = in.longitude;
			rt.latitude = in.latitude;
		}
		return rt;
	}
	
	/*
	 * 转换笔记的时间线.
	 */
	private static TmLiItem item4Note(ModNote in) {
		ModTmliData.TmLiItem rt = new ModTmliData.TmLiItem();
		rt.type = 6;
		rt.uuid = in.noteid;	
		rt.time = in.updatetime;
		rt.remark = in.note;
		return rt;
	}
}
