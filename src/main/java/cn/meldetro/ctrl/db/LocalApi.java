/*
 * Static helpers used by the table classes and UI queries: pinyin fields on cards and tags,
 * binary-search insert/get/remove on ArrayListSort lists, and filtered card and tag views built
 * from a table's sorted lists. The views skip records whose operation is 2, which the code's own
 * comments treat as deleted, and cards whose _sortid is '#'. Tables call getSortId before copying
 * new values into a stored record and re-sort afterwards. lock_uiIsUnchanged decides whether an
 * edited card differs from its stored copy.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModHistory;
import cn.meldetro.ctrl.models.ModRelateCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.util.NetTime;

import gao.arraylist.ArrayListSort;
import gao.arraylist.MultipleComparable;
import gao.pinyin.PinyinNameUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalApi implements DefineFace
{
	/**
	 * Name pinyin is filled only for cards with audit 1, but setSortid runs for every card. Result
	 * slots 0 to 3 map to _namepy, _nameup, _namejp and _nameid.
	 */
	public static void pinyin(ModCard one, PinyinNameUtil pinyin)
	{
		if(one.audit == 1)
		{
			String[] arr = pinyin.getFromName(one.name.toLowerCase());
			one._namepy = arr[0];
			one._nameup = arr[1];
			one._namejp = arr[2];
			one._nameid = arr[3];

			coname_pinyin(one,pinyin);
		}
		one.setSortid();
	}

	/**
	 * Fills the name fields whatever the audit value is. It sets _sortid to the first pinyin
	 * letter uppercased, or to '~' when the pinyin is empty or starts outside a-z. For example
	 * "zhang" gives 'Z' (90), and a leading digit gives '~' (126), which sorts after every
	 * uppercase letter.
	 */
	public static void pinyinForContacts(ModCard one, PinyinNameUtil pinyin)
	{
		String[] arr = pinyin.getFromName(one.name.toLowerCase());
		one._namepy = arr[0];
		one._nameup = arr[1];
		one._namejp = arr[2];
		one._nameid = arr[3];
		char s='~';
		if(arr[0].length()>0){
			s=arr[0].charAt(0);
			if(s>='a' && s<='z'){
				s=(char)(s+'A'-'a');
			}else{
				s='~';
			}
		}
		one._sortid=(int)s;
	}

	public static void coname_pinyin(ModCard one, PinyinNameUtil pinyin){
		if(one.audit == 1)
		{
			String[] arr = pinyin.getFromString(one.coname.toLowerCase());
			one._conamepy = arr[0];
			one._conamejp = arr[2];
			one._conameid = arr[3];
		}
		one.setCoSortid();
	}

	public static void tag_pinyin(ModTag one, PinyinNameUtil pinyin)
	{
		String[] arr = pinyin.getFromString(one.tagname.toLowerCase());
		one._tagnamepy = arr[0];
		one._tagnamejp = arr[2];
		one.setTagSortid();
	}

	/**
	 * Returns last's current index when its key under the list's sort type differs from one's,
	 * else -1. Call it before copying one into last, while last still sits at its old position,
	 * and pass the result to q_sort after the copy.
	 */
	static < T extends MultipleComparable<T> > int getSortId(ArrayListSort<T> list, T one, T last)
	{
		int id = -1;
		if(last.compareTo(one, list.q_getType()) != 0)
			id = list.q_indexBy(last);
		return id;
	}

	/**
	 * A missing item yields -1 minus its insertion point, so id -3 inserts at index 2. An item
	 * already present is not added again.
	 */
	static <T extends MultipleComparable<T>> void insert(ArrayListSort<T> list, T one)
	{
		int id = list.q_indexBy(one);
		if(id < 0) list.add(-1 - id, one);
	}

	static <T extends MultipleComparable<T>> T get(ArrayListSort<T> list, T one)
	{
		int id = list.q_indexBy(one);
		return id < 0 ? null : list.get(id);
	}

	static <T extends MultipleComparable<T>> void remove(ArrayListSort<T> list, T one)
	{
		int id = list.q_indexBy(one);
		if(id >= 0) list.remove(id);
	}

	static ArrayListSort<ModCard> lock_uiByName(TableCard cards)
	{
		ArrayListSort<ModCard> rt = new ArrayListSort<ModCard>(2);
		for(ModCard one : cards.getAll(2))
		{
			if(one.operation != 2 && one._sortid != '#')
				rt.add(one);
		}
		return rt;
	}

	static ArrayListSort<ModCard> lock_uiByTime(TableCard cards)
	{
		ArrayListSort<ModCard> rt = new ArrayListSort<ModCard>(1);
		for(ModCard one : cards.getAll(1))
		{
			if(one.operation != 2 && one._sortid != '#')
				rt.add(one);
		}
		return rt;
	}

	/**
	 * Distance order (type 3) differs from the name-ordered source, so the filtered copy must be
	 * sorted.
	 */
	static ArrayListSort<ModCard> lock_uiByDist(TableCard cards)
	{
		ArrayListSort<ModCard> rt = new ArrayListSort<ModCard>(3);
		for(ModCard one : cards.getAll(2))
		{
			if(one._sortid != '#' && one.operation != 2)
				rt.add(one);
		}
		rt.q_sort();
		return rt;
	}

	//取“#”名片以及最近8天内新建的名片
	static ArrayListSort<ModCard> lock_uiByNewCard(TableCard cards)
	{
		// The first loop relies on '#' cards sorting first by name and stops at the first live
		// card without '#'. The second loop compares dates with tomorrow: a card created today
		// gives 1, one created six days ago gives 7, and 8 ends the loop. That assumes the type-1
		// list holds newer cards first.
		Long diff_days;
		ArrayListSort<ModCard> rt = new ArrayListSort<ModCard>(2);
		int n = 0;
		//先按名字排序顺序取排在最前面的“#”名片
		for(ModCard one : cards.getAll(2))
		{
			if(one.operation == 2)
				continue;
			if(one._sortid != '#')
				break;
			rt.add(one);
		}
		//然后取目前时间往前8天的所有名片（剔除“#”和已删除的）
		for(ModCard one : cards.getAll(1))
		{
			String nowtime = NetTime.Time2String((System.currentTimeMillis()+86400000L)/1000L);
			String createtime = NetTime.Time2String(one.createtime);
			diff_days = LocalApi.getDays(nowtime,createtime);
			if(one.operation == 2)
				continue;
			if(diff_days >= 8)
				break;
			if(one._sortid != '#')
			{
				rt.add(one);
				n++;
			}
		}
		return rt;
	}

	//取最近新建的10张名片
	static ArrayListSort<ModCard> lock_uiByRecentCard(TableCard cards)
	{
		// Deleted and '#' cards don't count toward the ten, and fewer are returned when the list
		// runs out.
		int n = 0;
		ArrayListSort<ModCard> rt = new ArrayListSort<ModCard>(2);
		for(ModCard one : cards.getAll(1))
		{
			if(one.operation == 2)
				continue;
			if(one._sortid != '#'){
				rt.add(one);
				n++;
			}
			if(n == 10)
				break;
		}
		return rt;
	}

	/**
	 * Uses each card's _search.tag as a scratch flag, which is also set on table cards outside
	 * list. A null tag or " all " returns list itself, not a copy. " other " returns cards with no
	 * live link, or list itself when no live links exist. Any other id returns that tag's cards,
	 * or a new empty list when there are none.
	 */
	static ArrayListSort<ModCard> lock_uiByTagName(TableCard cards, TableTagcard tagcards,
													ArrayListSort<ModCard> list, ModTag tag)
	{
		ArrayListSort<ModTagcard> all = tagcards.getAll(0);
		ArrayListSort<ModCard> rt = null;
		if(tag == null || " all ".equals(tag.tagid))
		{
			rt = list;
		}
		else if(" other ".equals(tag.tagid))
		{
			for(ModCard one : list)
				one._search.tag = 0;
			int n = 0;
			for(ModTagcard one : all)
			{
				if(one.operation != 2)
				{
					ModCard temp = cards.get(one.cid);
					if(temp != null)
					{
						temp._search.tag = 1;
						++n;
					}
				}
			}
			if(n == 0)
				rt = list;
			else
			{
				rt = new ArrayListSort<ModCard>(list.q_getType());
				for(ModCard one : list)
					if(one._search.tag == 0)
						rt.add(one);
			}
		}
		else
		{
			for(ModCard one : list)
				one._search.tag = 0;
			// An empty cid makes the search land just before this tag's first link, assuming links
			// are ordered by tagid then cid. The scan ends at the first different tagid.
			ModTagcard tc = new ModTagcard();
			tc.tagid = tag.tagid;
			tc.cid = "";
			int i = all.q_indexBy(tc);
			if(i < 0) i = -1 - i;
			int n = 0;
			for(; i < all.size(); ++i)
			{
				ModTagcard one = all.get(i);
				if(one.operation == 2)
					continue;
				if(!one.tagid.equals(tc.tagid))
					break;
				ModCard temp = cards.get(one.cid);
				if(temp != null)
				{
					temp._search.tag = 1;
					++n;
				}
			}
			if(n > 0)
			{
				rt = new ArrayListSort<ModCard>(list.q_getType());
				for(ModCard one : list)
					if(one._search.tag != 0)
						rt.add(one);
			}
		}
		if(rt == null)
			rt = new ArrayListSort<ModCard>(list.q_getType());
		return rt;
	}

	//返回所有未删除的tag列表
	static void lock_uiGetTags(TableTag tags, ArrayListSort<ModTag> rt)
	{
		for(ModTag one : tags.getAll(1))
			if(one.operation != 2)
				rt.add(one);
	}

	//返回指定颜色的tag列表，color = 100时返回全部，无色(0)的tag总是包含在内
	static void lock_uiGetColorTags(TableTag tags, int color, ArrayListSort<ModTag> rt)
	{
		for(ModTag one : tags.getAll(1))
		{
			if(one.operation != 2)
				if(color == one.tagcolor || color == 100 || one.tagcolor == 0)
					rt.add(one);
		}
	}

	static void lock_uiGetHistorys(TableHistory history, ArrayListSort<ModHistory> rt)
	{
		for(ModHistory one : history.getAll(1))
			if(one.operation != 2)
				rt.add(one);
	}

	static void lock_uiGetHistoryCard(TableHistoryCard historycard, ArrayListSort<ModRelateCard> rt, String cid)
	{
		for(ModRelateCard one : historycard.getAll(1))
			if(one.cid.equals(cid))
				rt.add(one);
	}

	/**
	 * Returns the link to save, or null when nothing changes. An existing link gets operation 0 if
	 * selected and 2 if not, unless it already has that value. A missing link is created only when
	 * selected. The caller must persist the result.
	 */
	static ModTagcard lock_uiUpdateTagcards(ArrayListSort<ModTagcard> tagcards, ModTagcard id, boolean selected)
	{
		int operation = 0;
		ModTagcard tagcard = LocalApi.get(tagcards, id);
		if(tagcard != null)
		{
			operation = selected ? 0 : 2;
			if(operation != tagcard.operation){
				tagcard.operation = operation;
			}else{
				tagcard = null;
			}
		}
		else if(selected)
		{
			tagcard = new ModTagcard();
			tagcard.tagid = id.tagid;
			tagcard.cid = id.cid;
			tagcard.operation = 0;
		}
		else
			tagcard = null;
		return tagcard;
	}

	/**
	 * Returns true only when all 19 fields are equal, and every field must be non-null. It also
	 * writes now.changeFields, clears cokeys when the company name changed and zeroes the
	 * coordinates when the address changed.
	 */
	static boolean lock_uiIsUnchanged(ModCard now, ModCard last)
	{
		boolean rt = true;
		boolean same[] = new boolean[19];
		int n = 0;
		same[n++] = now.name.equals(last.name);
		same[n++] = now.mobile1.equals(last.mobile1);
		same[n++] = now.mobile2.equals(last.mobile2);
		same[n++] = now.tel1.equals(last.tel1);
		same[n++] = now.tel2.equals(last.tel2);
		same[n++] = now.fax.equals(last.fax);
		same[n++] = now.coname.equals(last.coname);
		same[n++] = now.duty.equals(last.duty);
		same[n++] = now.email2.equals(last.email2);
		same[n++] = now.cowebs.equals(last.cowebs);
		same[n++] = now.email1.equals(last.email1);
		same[n++] = now.coaddr.equals(last.coaddr);
		same[n++] = now.carddate.equals(last.carddate);
		same[n++] = now.weixin.equals(last.weixin);
		same[n++] = now.qq.equals(last.qq);
		same[n++] = now.pic.equals(last.pic);
		same[n++] = now.picb.equals(last.picb);
		same[n++] = now.audit.equals(last.audit);
		same[n++] = now.fields.equals(last.fields);

		//只记录前12个字段的修改
		StringBuilder changefields = new StringBuilder();
		// Positions are 1-based over the first twelve comparisons, skip 9 (email2), and merge with
		// last.changeFields without duplicates. For example last "2" plus an edited name and
		// mobile1 builds ",2,1" and stores "2,1". With nothing to record, now.changeFields is left
		// as it was.
		if(last.changeFields.length() > 0){//之前有修改
			changefields.append("," + last.changeFields);
			List<String> changefield = new ArrayList<String>();
			Collections.addAll(changefield, changefields.toString().split(","));
			for(int postion = 0; postion < 12; postion++){
				if(postion ==  8)
					continue;
				if(!same[postion]){//新修改的跟之前的比较
					if(!changefield.contains("" + (postion + 1))){//不属于之前修改的字段
						changefields.append("," + (postion + 1));//记录数据库字段从1开始
					}
				}
			}
		}else{//之前没修改
			for(int postion = 0; postion < 12; postion++){
				if(postion ==  8)
					continue;
				if(!same[postion]){//新修改的跟之前的比较
					changefields.append("," + (postion + 1));//记录数据库字段从1开始
				}
			}
		}
		if(changefields.length() > 0){
			now.changeFields = changefields.deleteCharAt(0).toString();
		}
		if(!same[6]) now.cokeys = "";
		if(!same[11]) now.longitude = now.latitude = 0d;//改了地址需要重新取经纬度
		for(int i = 0; i < n; ++i)
		{
			if(!same[i])
			{
				rt = false;
				break;
			}
		}
		return rt;
	}
	/**
	 * Returns 0 for null or empty input. Otherwise the millisecond difference is truncated to
	 * whole days, so dates one day apart give 1 and an earlier date1 gives a negative count.
	 */
	public static long getDays(String date1, String date2){  //计算两个日期相差的天数(date1 - date2)
		long days=0;
		if(date1==null || date1.equals(""))		return days;
		if(date2==null || date2.equals(""))		return days;
		// yyyy-MM-dd 是年月日,如 2009-4-15
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		// 形式如：2009-4-15
		java.util.Date date=null;
		java.util.Date mydate=null;
		try
		{
			date = myFormatter.parse(date1);
			mydate = myFormatter.parse(date2);
		}
		catch (Exception e)
		{
		}
		days=(date.getTime()-mydate.getTime())/ 86400000L;
		return   days;
	}


}
