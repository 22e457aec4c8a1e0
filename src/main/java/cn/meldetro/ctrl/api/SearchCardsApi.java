/*
 * Filters card and tag lists by keywords and selected tags, then ranks the hits. searchResult runs
 * search, which keeps only cards matched by every keyword and groups them by the first match class
 * hit (name, duty, company, number). It then runs searchKeyTags, which may narrow that list by
 * selected tags and raise keyNum, and finally sorts by keyNum descending. The matchers write
 * display hints into each card's shared _search object, so a card shows what the latest search
 * over it left there.
 */
package cn.meldetro.ctrl.api;

import android.support.annotation.NonNull;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.search.model.ModelWithKeyNum;
import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.module.util.KeyWordUtil;

import gao.arraylist.ArrayListSort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchCardsApi {

    /**
     * One instance is reused for a whole search: findFromCard fills it with the name fields, then
     * overwrites it with the company fields. findFromPinyin reads indexs in step with pinyin.
     */
    public static class SearchData {
        public String name;
        public String pinyin;
        public String jianpin;
        public String indexs;
    }

    /**
     * begin is inclusive; end is begin plus the trimmed key length, so it is exclusive.
     */
    public static class PositionData implements Serializable {
        private static final long serialVersionUID = 1L;
        public int begin;
        public int end;
    }

    /**
     * Keeps tags whose name contains every key, ignoring case and surrounding spaces, and stores
     * one PositionData per key on the kept tag. Each tag gets a fresh array so results never share
     * one. An empty key array matches nothing.
     */
    public static List<ModelWithSelectTags> searchTag(String[] key, List<ModelWithSelectTags> tags) {
        List<ModelWithSelectTags> temp = new ArrayList<ModelWithSelectTags>();
        for (ModelWithSelectTags one : tags) {
            PositionData[] pos = new PositionData[key.length];
            if (findFromSomeString(one.tag.tagname, key, pos)) {
                one.tag._search.positionData = pos;
                temp.add(one);
            }
        }
        return temp;
    }

    /**
     * Same all-keys match as above, over ModTag directly.
     */
    public static ArrayListSort<ModTag> searchTag(String[] key, ArrayListSort<ModTag> tags) {
        ArrayListSort<ModTag> temp = new ArrayListSort<ModTag>(1);
        for (ModTag one : tags) {
            PositionData[] pos = new PositionData[key.length];
            if (findFromSomeString(one.tagname, key, pos)) {
                one._search.positionData = pos;
                temp.add(one);
            }
        }
        return temp;
    }

    /**
     * Counts both the match classes findFromCard can return (0 to 3) and the phone fields it
     * checks.
     */
    private final static int KEY_WORD_CLASS_SIZE = 4;

    /**
     * Collections.sort is stable, so cards with equal keyNum keep the name, duty, company and
     * number order that search produced.
     */
    public static List<ModCard> searchResult(List<String> keys, List<ModelWithSelectTags> tags, List<ModCard> allList, boolean isRelateCard, MCApplication mcApp) {
        Comparator<ModelWithKeyNum> comparator = getModelWithKeyNumComparator();
        List<ModCard> temp = new ArrayList<ModCard>();
        List<ModelWithKeyNum> allKeySearchResult = search(keys, allList, isRelateCard);
        List<ModelWithKeyNum> allKeySearchResultWithTag = searchKeyTags(tags, allKeySearchResult, mcApp);
        Collections.sort(allKeySearchResultWithTag, comparator);
        for (ModelWithKeyNum withKeyNum : allKeySearchResultWithTag) {
            temp.add(withKeyNum.modCard);
        }
        return temp;
    }

    /**
     * Cards arrive from search with keyNum equal to the key count, and each selected tag a card
     * carries adds one. For example, 2 keys plus 1 of 3 selected tags gives keyNum 3. Filtering
     * happens only if at least one selected tag passes check_uuid; otherwise the input comes back
     * unchanged. keyNum is changed in place, so a second call counts the tags again.
     */
    public static List<ModelWithKeyNum> searchKeyTags(List<ModelWithSelectTags> tags, List<ModelWithKeyNum> allKeySearchResult, MCApplication mcApp) {
        ArrayList<String> tags0 = new ArrayList<String>();
        List<ModelWithKeyNum> searchResultWithTag = new ArrayList<ModelWithKeyNum>();
        int validTagNum = 0;
        for (ModelWithSelectTags tag : tags) {
            if (KeyWordUtil.check_uuid(tag.tag.tagid)) {
                validTagNum++;
            }
        }
        if (validTagNum > 0) {
            for (ModelWithSelectTags tag : tags) {
                for (ModelWithKeyNum one : allKeySearchResult) {
                    tags0.clear();
                    tags0.addAll(one.modCard._search.modTags);
                    if (tags0.contains(tag.tag.tagid)) {
                        one.keyNum++;
                        if (!searchResultWithTag.contains(one)) {
                            searchResultWithTag.add(one);
                        }
                    }
                }
            }
        } else {
            searchResultWithTag.addAll(allKeySearchResult);
        }
        // Rebuilds the result in allKeySearchResult's order rather than tag-loop order, so the
        // class grouping from search survives.
        List<ModelWithKeyNum> _list = new ArrayList<ModelWithKeyNum>();
        for (ModelWithKeyNum one : allKeySearchResult) {
            if (searchResultWithTag.contains(one)) {
                _list.add(one);
            }
        }
        return _list;
    }

    /**
     * Ranks cards only by the selected tags they carry; cards carrying none are left out. keyNum
     * counts the matching tags, and tagPos is the index of the first selected tag found. Example
     * with tags [A,B,C]: card X holds B and C, so keyNum is 2 and tagPos is 1; card Y holds A, so
     * keyNum is 1 and tagPos is 0; X sorts first.
     */
    public static List<ModCard> searchTags(List<ModelWithSelectTags> tags, List<ModCard> allCards, MCApplication mcApp) {
        List<ModCard> searchCardsList = new ArrayList<ModCard>();
        List<ModelWithKeyNum> searchListWithKeyNum = new ArrayList<ModelWithKeyNum>();
        // Object-typed so that one instance can dispatch to the Integer and ModelWithKeyNum
        // overloads. Order is keyNum descending, then tagPos ascending, so ties favour earlier
        // selected tags.
        Comparator<Object> comparator = new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return o1 instanceof Integer ? compare((Integer) o1, (Integer) o2)
                        : (o1 instanceof ModelWithKeyNum ? compare((ModelWithKeyNum) o1, (ModelWithKeyNum) o2) : 1);
            }

            private int compare(Integer o1, Integer o2) {
                int val1 = o1;
                int val2 = o2;
                return val1 < val2 ? -1 : (val1 == val2 ? 0 : 1);
            }

            private int compare(ModelWithKeyNum o1, ModelWithKeyNum o2) {
                int keyNum1 = o1.keyNum;
                int keyNum2 = o2.keyNum;
                int tagPos1 = o1.tagPos;
                int tagPos2 = o2.tagPos;
                return compare(keyNum1, keyNum2) == 0 ? compare(tagPos1, tagPos2) : compare(keyNum2, keyNum1);
            }

        };
        List<ModelWithKeyNum> allCard = new ArrayList<ModelWithKeyNum>();
        for (ModCard card : allCards) {
            if (card.cid.startsWith("\u901a\u8baf\u5f55")) {//屏蔽通讯录
                continue;
            }
            ModelWithKeyNum modelWithKeyNum = new ModelWithKeyNum();
            modelWithKeyNum.modCard = card;
            allCard.add(modelWithKeyNum);
        }

        List<String> tags0 = new ArrayList<String>();

        for (ModelWithKeyNum one : allCard) {
            // Clears coname so no hint from an earlier search is displayed for these results.
            one.modCard._search.coname = "";
            tags0.clear();
            tags0.addAll(one.modCard._search.modTags);
            boolean hadAdd = false;
            for (int i = 0; i < tags.size(); i++) {
                if (tags0.contains(tags.get(i).tag.tagid)) {
                    one.keyNum++;
                    if (!hadAdd) {
                        one.tagPos = i;
                        searchListWithKeyNum.add(one);
                        hadAdd = true;
                    }
                }
            }
        }
        Collections.sort(searchListWithKeyNum, comparator);
        for (ModelWithKeyNum withKeyNum : searchListWithKeyNum) {
            searchCardsList.add(withKeyNum.modCard);
        }
        return searchCardsList;
    }

    /**
     * Orders by keyNum descending only, with no tie-breaker.
     */
    @NonNull
    private static Comparator<ModelWithKeyNum> getModelWithKeyNumComparator() {
        return new Comparator<ModelWithKeyNum>() {
            @Override
            public int compare(ModelWithKeyNum lhs, ModelWithKeyNum rhs) {
                return Integer.valueOf(rhs.keyNum).compareTo(Integer.valueOf(lhs.keyNum));
            }
        };
    }


    /**
     * temp holds one result bucket per match class. temp2 records which classes this card's keys
     * hit. A card is kept only if every key matched, and it goes into the bucket of the lowest
     * class hit. For example, keys ["li","139"] hitting the name and the mobile put the card in
     * bucket 0. With no keys no bucket gets an entry, so the result is empty.
     */
    public static List<ModelWithKeyNum> search(List<String> keys, List<ModCard> cards, boolean isRelateCard) {
        List<List<ModelWithKeyNum>> temp = new ArrayList<List<ModelWithKeyNum>>();
        List<List<Integer>> temp2 = new ArrayList<List<Integer>>();
        for (int i = 0; i < KEY_WORD_CLASS_SIZE; i++) {
            temp.add(new ArrayList<ModelWithKeyNum>());
            temp2.add(new ArrayList<Integer>());
        }

        SearchData data = new SearchData();
        String[] nums = new String[KEY_WORD_CLASS_SIZE];
        int id;
        for (ModCard one : cards) {
            one._search.coname = "";
            for (List<Integer> _list : temp2) {
                _list.clear();
            }

            ModelWithKeyNum withKeyNum = new ModelWithKeyNum();
            for (String key : keys) {
                key = key.trim().toLowerCase();
                // The two flags report whether an earlier key already hit a number (class 3) or
                // the company (class 2). findFromCard uses them to choose the coname text, so key
                // order affects the display.
                id = findFromCard(key, one, data, nums, temp2.get(3).size() > 0, temp2.get(2).size() > 0);

                if (id >= 0) {
                    withKeyNum.keyNum++;
                    temp2.get(id).add(1);
                }
            }
            if (withKeyNum.keyNum == keys.size()) {
                withKeyNum.modCard = one;
                for (int i = 0; i < temp2.size(); i++) {
                    if (temp2.get(i).size() > 0) {
                        temp.get(i).add(withKeyNum);
                        break;
                    }
                }
            }
        }
        // The total is counted first so rt is allocated once at full size.
        int len = 0;
        for (int i = 0; i < KEY_WORD_CLASS_SIZE; i++) {
            len += temp.get(i).size();
        }

        ArrayList<ModelWithKeyNum> rt = new ArrayList<ModelWithKeyNum>(len);
        for (int i = 0; i < KEY_WORD_CLASS_SIZE; i++) {
            rt.addAll(temp.get(i));
        }
        // 屏蔽通讯录
        ArrayList<ModelWithKeyNum> _rt = new ArrayList<ModelWithKeyNum>();
        // Filtering after the buckets are joined keeps their order. Cards with the prefixed cid
        // are dropped for related-card searches. Otherwise they stay, with a fixed coname label
        // and begin2/end2 set to 0.
        for (ModelWithKeyNum one : rt) {
            if (one.modCard.cid.startsWith("\u901a\u8baf\u5f55")) {
                if (!isRelateCard) {
                    one.modCard._search.coname = "来自手机通讯录";
                    one.modCard._search.begin2 = 0;
                    one.modCard._search.end2 = 0;
                    _rt.add(one);
                }
            } else {
                _rt.add(one);
            }
        }
        return _rt;
    }

    /**
     * Returns the first class that matches: 0 for the name text, pinyin or jianpin; 1 for duty; 2
     * for the company name forms; 3 for any of four phone fields; -1 for no match. As a side
     * effect it sets coname. On a name or duty hit, coname stays as it was only if an earlier key
     * hit a number and none hit the company; otherwise it becomes the company name. On a number
     * hit it becomes the number unless a company hit came earlier. On a miss it becomes the
     * company name.
     */
    private static int findFromCard(String key, ModCard card, SearchData data, String[] nums, boolean mateNum, boolean mateConame) {
        data.name = card.name;
        data.pinyin = card._namepy;
        data.jianpin = card._namejp;
        data.indexs = card._nameid;
        int rt = -1;
        if (findFromBoth(key, data)) {
            rt = 0;
            if (!mateNum || mateConame) {
                card._search.coname = card.coname;
            }
        } else if (findFromString(key, card.duty.trim().toLowerCase())) {
            rt = 1;
            if (!mateNum || mateConame) {
                card._search.coname = card.coname;
            }
        } else {
            data.name = card.coname;
            data.pinyin = card._conamepy;
            data.jianpin = card._conamejp;
            data.indexs = card._conameid;
            if (findFromBoth(key, data)) {
                rt = 2;
                card._search.coname = card.coname;
            } else {

                // Null phone fields are replaced with "" in the shared nums array before matching,
                // because findFromString calls indexOf on them.
                nums[0] = card.mobile1;
                nums[1] = card.mobile2;
                nums[2] = card.tel1;
                nums[3] = card.tel2;
                for (int i = 0; i < nums.length; i++) {
                    if (nums[i] == null) {
                        nums[i] = "";
                    }
                    if (key == null) {
                        key = "";
                    }
                    if (findFromString(key, nums[i])) {
                        rt = 3;
                        if (!mateConame) {
                            card._search.coname = nums[i];
                        }
                        break;
                    }
                }

                if (rt < 0) {
                    card._search.coname = card.coname;
                }
            }

        }
        return rt;
    }

    /**
     * Matches a single key against the name forms, then the four phone fields; duty and company
     * are not checked. Returns 0, 3 or -1, and writes coname only when nothing matched. Each call
     * builds its own SearchData and nums.
     */
    public static int findFromContacts(String key, ModCard card) {
        SearchData data = new SearchData();
        String[] nums = new String[KEY_WORD_CLASS_SIZE];
        int rt = -1;
        data.name = card.name;
        data.pinyin = card._namepy;
        data.jianpin = card._namejp;
        data.indexs = card._nameid;
        nums[0] = card.mobile1;
        nums[1] = card.mobile2;
        nums[2] = card.tel1;
        nums[3] = card.tel2;
        if (findFromBoth(key, data)) {
            rt = 0;
        } else {
            for (int i = 0; i < nums.length; i++) {
                if (nums[i] == null) {
                    nums[i] = "";
                }
                if (key == null) {
                    key = "";
                }
                if (findFromString(key, nums[i])) {
                    rt = 3;
                    break;
                }
            }
            if (rt < 0) {
                card._search.coname = card.coname;
            }

        }
        return rt;
    }

    /**
     * A match counts if the name contains it, the pinyin contains it at an accepted position, or
     * the jianpin contains it.
     */
    private static boolean findFromBoth(String match, SearchData data) {
        boolean rt = false;
        if (findFromString(match, data.name)) {
            rt = true;
        } else if (findFromPinyin(match, data)) {
            rt = true;
        } else if (findFromString(match, data.jianpin)) {
            rt = true;
        }
        return rt;
    }

    /**
     * Scans successive occurrences in pinyin. An occurrence is accepted at position 0, or where
     * the indexs code is greater than the one before it; otherwise the search resumes one position
     * later. Example: pinyin "zhangsan" with "san" is found at 5 and accepted only if indexs[5] >
     * indexs[4]. indexs must be at least as long as pinyin.
     */
    private static boolean findFromPinyin(String match, SearchData data) {
        boolean rt = false;
        int index = 0;
        while (!rt) {
            index = data.pinyin.indexOf(match, index);
            if (index < 0) {
                break;
            } else if (index == 0) {
                rt = true;
            } else {
                int begin = data.indexs.charAt(index);
                int previous = data.indexs.charAt(index - 1);
                if (previous < begin) {
                    rt = true;
                } else {
                    index++;
                }
            }
        }

        return rt;
    }

    /**
     * Plain substring test; str must not be null.
     */
    private static boolean findFromString(String match, String str) {
        boolean rt = false;
        int index = -1;
        index = str.indexOf(match);
        if (index >= 0) {
            rt = true;
        }
        return rt;
    }

    /**
     * 将各个关键词在标签名中进行匹配，全部匹配返回true，否则false
     *
     * @param match 标签名
     * @param str   关键词
     * @param pos   匹配成功的关键词位置信息数据组
     * @return 全部关键词都匹配时返回true
     */
    private static boolean findFromSomeString(String match, String[] str, PositionData[] pos) {
        boolean rt = false;
        int index = -1;
        for (int i = 0; i < str.length; i++) {
            // Both sides are trimmed and lowercased, so begin indexes the trimmed, lowercased tag
            // name. Example: tag " Sales " with key "al" gives begin 1 and end 3.
            index = match.trim().toLowerCase().indexOf(str[i].trim().toLowerCase());
            if (index >= 0) {
                pos[i] = new PositionData();
                pos[i].begin = index;
                pos[i].end = pos[i].begin + str[i].trim().length();
                rt = true;
            } else {
                rt = false;
                break;
            }
        }
        return rt;
    }

    /**
     * Same all-keys test with no trimming, case folding or position output; an empty key array
     * gives false.
     */
    private static boolean findFromSomeString(String match, String[] str) {
        boolean rt = false;
        int index = -1;
        for (int i = 0; i < str.length; i++) {
            index = match.indexOf(str[i]);
            if (index >= 0) {
                rt = true;
            } else {
                rt = false;
                break;
            }
        }
        return rt;
    }


}
