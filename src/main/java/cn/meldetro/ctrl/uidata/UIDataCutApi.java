/*
 * Splits a list of ModCard objects into titled sections for display, by name sort id, tag, company
 * name, creation time, recognition state or distance. Each public titleOf method clears and
 * refills a caller-owned outputList of card groups and a parallel titleList, so index i in both
 * lists describes the same section. The tag and company variants also fill spellLetters with one
 * index-letter entry per initial letter. Each entry's position is computed from the card count and
 * title count at the moment that letter starts. getTitleBySortid turns a sort id into a section
 * letter, and getNameSortList reorders a group in place, so groups already stored in outputList
 * see the new order.
 */
package cn.meldetro.ctrl.uidata;

import android.text.TextUtils;
import android.util.Log;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.main.model.SpellLetterModel;
import cn.meldetro.ctrl.db.LocalApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UIDataCutApi {
	private static final int k = 1000;
	/**
	 * These are the exclusive upper bounds of distance buckets 0 to 4; a located card at or beyond
	 * the last bound falls into bucket 5.
	 */
	private static final int[] cut_dist = {    300,2*k,5*k,10*k,20*k  };  //米
    /**
     * Titles are indexed by bucket: the five cut_dist buckets, the beyond-last-bound bucket, then
     * the bucket for cards without longitude, so this array must stay cut_dist.length + 2 long.
     */
    private static final String[] str_dist = { "附近","2公里内","2-5公里","5公里外","10公里外","20公里外","无地址或无法定位" };

	/**
	 * Orders cards by their _namepy pinyin string and is shared by every in-section name sort.
	 */
	private static Comparator<ModCard> nameComparator = new Comparator<ModCard>() {
		@Override
		public int compare(ModCard lhs, ModCard rhs) {
			return lhs._namepy.compareTo(rhs._namepy);
		}
	};
	//按姓氏分类
	public static void titleOfName(List<ModCard> inputList,List<List<ModCard>> outputList,List<String> titleList){
		if (inputList==null || outputList==null || titleList==null) return;
		int last_sortid = 0;
    	List<ModCard> last_list=new ArrayList<ModCard>();
    	outputList.clear();
		titleList.clear();
    	// The sort below reorders the caller's inputList itself.
    	Comparator<ModCard> comparatorL = new Comparator<ModCard>() {
			@Override
			public int compare(ModCard lhs, ModCard rhs) {
				return lhs._sortid.compareTo(rhs._sortid);
			}
    	};
		// Groups are runs of equal _sortid, so the list is sorted by it first. Each group is
		// name-sorted when the next _sortid starts, and the last one after the loop.
		Collections.sort(inputList, comparatorL);
		for (ModCard one : inputList) {
    		if( last_sortid!=one._sortid ) {
    			last_sortid=one._sortid;
    			Collections.sort(last_list, nameComparator);
    			last_list=new ArrayList<ModCard>();
    			// The title is the char form of the new sort id, so a group with _sortid 126 is
    			// titled "#".
    			titleList.add(String.valueOf(getTitleBySortid(last_sortid)));
				outputList.add(last_list);
    		}
			last_list.add(one);
    	}
		Collections.sort(last_list, nameComparator);
	}
	//按标签分类
	public static void titleOfTag(List<ModCard> inputList,
			List<List<ModCard>> outputList, List<String> titleList, List<SpellLetterModel> spellLetters, MCApplication mcApp) {
		// spellLetters and mcApp are used without a null check.
		if (inputList==null || outputList==null || titleList==null) return;
		outputList.clear();
		titleList.clear();
		spellLetters.clear();
		List<ModTag> mAllTagList = mcApp.uidata.getAllTags();
		List<ModTag> mNormalTagList = new ArrayList<>();
		List<ModTag> mSpecialTagList = new ArrayList<>();
		List<ModCard> mAllCard = new ArrayList<>();
		mAllCard.addAll(inputList);
		//排序数据,分普通标签(a-z)列表,和特殊标签(#)列表
		for (ModTag modTag : mAllTagList) {
			// Pinyin is filled in and persisted before classification because the tag sort below
			// compares _tagnamepy.
			if (TextUtils.isEmpty(modTag._tagnamepy)) {
				LocalApi.tag_pinyin(modTag, mcApp.pinyin);
				//存数据库
				mcApp.localDB.uilocalputOne(modTag);
			}
			// Tags whose sort id maps to '#' are collected in their own list and shown in one
			// combined '#' section after all letter sections.
			if (getTitleBySortid(modTag._tagsortid) == '#') {
				mSpecialTagList.add(modTag);
			} else {
				mNormalTagList.add(modTag);
			}
		}
		Comparator<ModTag> comparator = new Comparator<ModTag>() {

			@Override
			public int compare(ModTag lhs, ModTag rhs) {
				return lhs._tagnamepy.compareTo(rhs._tagnamepy);
			}
		};
		Collections.sort(mNormalTagList, comparator);
		Collections.sort(mSpecialTagList, comparator);
		//普通标签列表
		setTagList(outputList, titleList, spellLetters, mcApp, mNormalTagList);
		//去掉已归入普通标签的名片
		for (List<ModCard> modCards : outputList) {
			for (ModCard modCard : modCards) {
				if (mAllCard.contains(modCard)) {
					mAllCard.remove(modCard);
				}
			}
		}
		//取标题为#的cardList
		if (mSpecialTagList.size() > 0 || mAllCard.size() > 0) {
			titleList.add(String.valueOf('#'));
			List<ModCard> list = new ArrayList<>();
			list.addAll(mAllCard);
			for (ModTag modTag : mSpecialTagList) {
				List<ModCard> _list = mcApp.localDB.uiGetTagCards(modTag.tagid);
				list.addAll(_list);
			}
			// Deduplication keeps first appearance, so a card that is both left over and under a
			// '#' tag, or under several '#' tags, appears once.
			List<ModCard> _list = new ArrayList<>();
			for (ModCard modCard : list) {
				if (!_list.contains(modCard)) {
					_list.add(modCard);
				}
			}
			getNameSortList(_list);
			SpellLetterModel model = new SpellLetterModel();
			model.setSpell('#');
			// The '#' title was already added, so it counts here; with earlier groups of 3 and 2
			// cards and two earlier titles, the position is 5 + 3 = 8.
			model.setPosition(getOutPutListCount(outputList) + titleList.size());
			outputList.add(_list);
			spellLetters.add(model);
		}
	}

	//取姓名的a-z列表,及#列表
	private static void getNameSortList(List<ModCard> list) {
		List<ModCard> associationList = new ArrayList<>();
		List<ModCard> specialList = new ArrayList<>();
		for (ModCard modCard : list) {
			if (modCard._sortid.intValue() != 126) {
				associationList.add(modCard);
			} else {
				specialList.add(modCard);
			}
		}
		Collections.sort(associationList, nameComparator);
		associationList.addAll(specialList);

		list.clear();
		list.addAll(associationList);
	}

	//设置标签a-z列表(源数据在mNormalTagList)
	private static void setTagList(List<List<ModCard>> outputList, List<String> titleList, List<SpellLetterModel> spellLetters, MCApplication mcApplication, List<ModTag> mNormalTagList) {
		// last_sortid starts at 0, so the first tag takes the new-letter branch.
		int last_sortid=0;
		String  last_tagname = "";
		boolean needSpell = false;
		boolean hasSpell = false;
		List<ModCard> allSameTagList = new ArrayList<ModCard>();
		for(ModTag modTag : mNormalTagList) {
			// Within one letter, a new section starts unless this tag has the same name as the
			// previous tag and that name is the latest title.
			if( last_sortid==modTag._tagsortid ) {
				if(!last_tagname.equals(modTag.tagname) || titleList.isEmpty()
						|| !last_tagname.equals(titleList.get(titleList.size()-1))) {
					last_tagname = modTag.tagname;
					List<ModCard> list = mcApplication.localDB.uiGetTagCards(modTag.tagid);
					if(list.size() > 0) {
						needSpell = true;
						getNameSortList(list);
						allSameTagList.addAll(list);
						titleList.add(last_tagname);
						outputList.add(allSameTagList);
						allSameTagList = new ArrayList<>();
					}
				} else {
					// A repeated tag name merges its cards into the latest group, skipping
					// duplicates, then re-sorts that group.
					List<ModCard> last = outputList.get(outputList.size()-1);
					for (ModCard card : mcApplication.localDB.uiGetTagCards(modTag.tagid)) {
						if (!last.contains(card)) {
							last.add(card);
						}
					}
					getNameSortList(last);
				}
			}else{
				needSpell = false;
				hasSpell = false;
				last_sortid=modTag._tagsortid;
				last_tagname = modTag.tagname;
				List<ModCard> list = mcApplication.localDB.uiGetTagCards(modTag.tagid);
				// Tags with no cards add neither a title nor a group.
				if(list.size() > 0){
					needSpell = true;
					getNameSortList(list);
					allSameTagList.addAll(list);
					titleList.add(last_tagname);
					outputList.add(allSameTagList);
					allSameTagList = new ArrayList<>();
				}
			}
			// Only the first non-empty tag of each letter adds a spell entry, because hasSpell
			// stays true until the letter changes.
			if(!hasSpell && needSpell) {
				hasSpell = true;
				SpellLetterModel model = new SpellLetterModel();
				model.setSpell(getTitleBySortid(modTag._tagsortid));
				spellLetters.add(model);
				// getTagOutPutListCount skips the group just appended, so the position equals the
				// cards before that group plus all titles, including the new one.
				model.setPosition(getTagOutPutListCount(outputList)+titleList.size());
			}
		}
	}

	//按公司名称分类
	public static void titleOfCoName(List<ModCard> inputList,List<List<ModCard>> outputList,List<String> titleList, List<SpellLetterModel> spellLetters, MCApplication m_context){
		if (inputList==null || outputList==null || titleList==null) return;
		outputList.clear();
		titleList.clear();
		spellLetters.clear();
		Comparator<ModCard> comparatorCoName = new Comparator<ModCard>() {
			@Override
			public int compare(ModCard lhs, ModCard rhs) {
				return lhs._conamepy.compareTo(rhs._conamepy);
			}
		};
		int last_cosortid = 0;
		String last_cosortname = "";
		List<ModCard> allSameNameList = new ArrayList<ModCard>();
		List<ModCard> allSpecialList = new ArrayList<ModCard>();
		// A _cosortid of 0 means no company pinyin yet, so it is computed before the sort reads
		// _conamepy.
		for(int i=0;i<inputList.size();i++){
			if(inputList.get(i)._cosortid==0)
				LocalApi.coname_pinyin(inputList.get(i), m_context.pinyin);
		}
		// This sorts the caller's inputList in place by company pinyin.
		Collections.sort(inputList, comparatorCoName);
		for(int i=0;i<inputList.size();i++){
			// Cards with sort id 42 go to '#' and have _cosortid reset to 0, so the next call
			// recomputes their pinyin.
			if(inputList.get(i)._cosortid==42) {
				allSpecialList.add(inputList.get(i));
				inputList.get(i)._cosortid=0;
			}else if(getTitleBySortid(inputList.get(i)._cosortid)=='#'){
				allSpecialList.add(inputList.get(i));
			}else{
				// The letter entry is placed before the title is added, so with two earlier cards
				// and one earlier title its position is 2 + 1 = 3.
				if(last_cosortid!=inputList.get(i)._cosortid){
					last_cosortid=inputList.get(i)._cosortid;
					SpellLetterModel model = new SpellLetterModel();
					model.setSpell(getTitleBySortid(last_cosortid));
					spellLetters.add(model);
					model.setPosition(getOutPutListCount(outputList)+titleList.size());
				}
				// Each change of company name closes the previous group, sorting it in place
				// inside outputList, and opens a new group titled with the raw company name.
				if( !last_cosortname.equals(inputList.get(i).coname) ){
					last_cosortname = inputList.get(i).coname;
					getNameSortList(allSameNameList);
					allSameNameList = new ArrayList<ModCard>();
					titleList.add(last_cosortname);
					outputList.add(allSameNameList);
				}
				allSameNameList.add(inputList.get(i));
			}
		}
		// The last company group has no following name change, so it is sorted here.
		getNameSortList(allSameNameList);
		// The '#' group keeps company-pinyin order and is not name-sorted.
		if(allSpecialList.size()>0){
			SpellLetterModel model = new SpellLetterModel();
			model.setSpell('#');
			model.setPosition(getOutPutListCount(outputList)+titleList.size());
			spellLetters.add(model);
			titleList.add(String.valueOf('#'));
			outputList.add(allSpecialList);
		}
	}

	//取出输出总数
	private static int getOutPutListCount(List<List<ModCard>> outputList){
		int count = 0;
		for(List<ModCard> list : outputList){
			count += list.size();
		}
		return count;
	}

	//取除最后一组外的名片总数
	private static int getTagOutPutListCount(List<List<ModCard>> outputList){
		int count = 0;
		// The loop stops before the last group, so a freshly appended group is excluded from the
		// count.
		for(int i=0;i<outputList.size()-1;i++){
			count += outputList.get(i).size();
		}
		return count;
	}

	//返回标题
	private static char getTitleBySortid(int sortid) {
        // Sort id 126 yields '#'; any other value is returned as the char with that code.
        int title = sortid;
		if (sortid == 126) {
			title = '#';
		}
		return (char)title;
	}

	//按时间分类
	public static void titleOfTime(List<ModCard> inputList,List<List<ModCard>> outputList,List<String> titleList){
		if (inputList==null || outputList==null || titleList==null) return;
		outputList.clear();
		titleList.clear();
		ChildDateSort bd = new ChildDateSort();
		ChildDateSort.TimeTag last_tag = new ChildDateSort.TimeTag();
		ChildDateSort.TimeTag current_tag = new ChildDateSort.TimeTag();
		List<ModCard> last_list  = null;
		// Only adjacent cards with equal time tags share a group, so inputList is expected to be
		// ordered by createtime already.
		for (ModCard one : inputList) {
			bd.getTimeTag(one.createtime, current_tag);
			if( ! last_tag.equals(current_tag)) {
				last_tag.set(current_tag);
				last_list = new ArrayList<ModCard>();
				titleList.add(bd.getTitle(current_tag));
				outputList.add(last_list);
			}
			last_list.add(one);
		}
	}

	//只最多分两类。。。！！！
	public static int titleOfNew(List<ModCard> inputList,List<List<ModCard>> outputList,List<String> titleList) {
		if (inputList==null || outputList==null || titleList==null) return 0;
		outputList.clear();
		titleList.clear();
		List<ModCard> list1 = new ArrayList<ModCard>();
		List<ModCard> list2 = new ArrayList<ModCard>();
		// Cards with _sortid 35 or without "8" in fields (and fields not "100") go to the first,
		// counted section; fields must be non-null for the others.
		for(ModCard one : inputList) {
			if( one._sortid==35 ) list1.add(one);
			else{
				Log.i("uidata", "one.fields="+one.fields+"one.fields.contains(\"8\")=="+one.fields.contains("8"));
				if(one.fields.contains("8") || one.fields.equals("100"))
					list2.add(one);
				else
					list1.add(one);
			}
		}
		if(list1.size()>0) {
			titleList.add(String.format("正在识别或识别失败的名片(%d)",list1.size()));
			outputList.add(list1);
		}
		if(list2.size()>0) {
			titleList.add("最近拍摄");
			outputList.add(list2);
		}
		// The return value is the size of the "最近拍摄" section, or 0 when it is absent.
		if(list2.size()>0) return list2.size();
		else return 0;
	}
	//最近拍摄
	public static void titleOfRecent(List<ModCard> inputList,List<List<ModCard>> outputList,List<String> titleList) {
		if (inputList==null || outputList==null || titleList==null) return;
		outputList.clear();
		titleList.clear();
		List<ModCard> list1 = new ArrayList<ModCard>();
		List<ModCard> list2 = new ArrayList<ModCard>();
		for(ModCard one : inputList) {
			// Cards with _sortid 35 are left out; the rest form the single "最近拍摄" section.
			if( one._sortid==35 ) list1.add(one);
			else list2.add(one);
		}
		if(list2.size()>0) {
			titleList.add("最近拍摄");
			outputList.add(list2);
		}
	}

	//按距离分类
	public static void titleOfDistance(List<ModCard> inputList,List<List<ModCard>> outputList,List<String> titleList) {
		if (inputList==null || outputList==null || titleList==null)
			return;
		outputList.clear();
		titleList.clear();

		List<ArrayListSort<ModCard>> tempList = new ArrayList<ArrayListSort<ModCard>>();
		// There are seven buckets, one per str_dist title.
		int max = cut_dist.length+2;
		for(int i=0;i<max;i++){
			tempList.add(new ArrayListSort<ModCard>(3));
		}
		for(ModCard one : inputList) {
			if( one.longitude != 0 ) {
				// A located card starts in bucket 5 and moves to the first bound its distance is
				// below; for example, 3000 m is not below 300 or 2000 but is below 5000, so it
				// lands in bucket 2.
				int term = max-2;
				for(int j=0;j<term;j++) {
					if(one._search.dist<cut_dist[j]) {
						term = j;
						break;
					}
				}
				tempList.get(term).add(one);
			}
			else {
				// A card with zero longitude has its distance set to 0 and goes to the last
				// bucket.
				one._search.dist = 0;
				tempList.get(max-1).add(one);
			}
		}
		for(int i=0;i<max;i++) {
			ArrayListSort<ModCard> one = tempList.get(i);
			if(one.size()>0) {
				// Every non-empty bucket except the no-location one is q_sorted before output;
				// empty buckets get no title.
				if( i<max-1 ) one.q_sort();
				outputList.add(one);
				titleList.add(str_dist[i]);
			}
		}

	}
}
