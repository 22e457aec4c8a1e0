/*
 * Builds the grouped, indexed card lists that list screens read, and stores the display settings
 * behind them. The constructor registers handlers with the event assistant that reload the
 * selected tag and reset setting2.sortStep. updateData then fetches cards for the current sort
 * type and tag from localDB and passes them to UIDataCutApi, which fills parallel lists of section
 * titles and per-section cards. The look* accessors, position helpers and letter lookups read
 * those lists, so they show whatever the last updateData call produced, and clearData empties
 * them. Most setters write m_context.setting and save it through PreferencesManager only when the
 * value actually changes.
 */
package cn.meldetro.ctrl.uidata;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.main.model.SpellLetterModel;
import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.ctrl.api.AdvertisementApi;
import cn.meldetro.ctrl.db.LocalDB;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.module.logutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds three pairs of parallel lists, for the main, recent and member views; in each pair the
 * title at index i heads the group of cards at the same index.
 */
public class UIDataUtil implements DefineFace {

    /**
     * Shared application object; every database, settings, event and HTTP access here goes through
     * it.
     */
    MCApplication m_context;

    //排序前数据
    List<ModCard> cards = null;

    /**
     * Filled by UIDataCutApi only in updateData's final branch, so the "new" and "Recent" tags
     * leave these lists holding their previous contents.
     */
    List<String> sections = null;
    List<List<ModCard>> arrays = null;

    /**
     * Filled only when the current tag id is " new " or " Recent ".
     */
    List<String> sections_recent = null;
    List<List<ModCard>> arrays_recent = null;
    //注意：这个用来处理拼音字母查询
    List<SpellLetterModel> spellLetters = null;

    /**
     * Null until the ASSISTANT_HTTP handler first runs; updateData and isSelectedTag read its
     * tagid, so they depend on that handler having run.
     */
    ModTag current_tag = null;

    /**
     * nearNum is assigned only in the " new " branch of updateData, so other tags leave its old
     * value in place; failNum is reset on every updateData and counts cards whose _status lies
     * strictly between 1000 and 2000.
     */
    int nearNum = 0;
    int failNum = 0;

    //人脉圈用名片
    List<ModCard> sections_cards = null;

    //人脉圈用
    List<String> sections_member = null;
    List<List<ModCard>> arrays_member = null;

    public UIDataUtil(MCApplication m_content) {

        this.m_context = m_content;

        this.cards = new ArrayList<ModCard>();
        this.sections = new ArrayList<String>();
        this.arrays = new ArrayList<List<ModCard>>();
        this.spellLetters = new ArrayList<SpellLetterModel>();

        this.sections_recent = new ArrayList<String>();
        this.arrays_recent = new ArrayList<List<ModCard>>();

        this.sections_cards = new ArrayList<ModCard>();

        this.sections_member = new ArrayList<String>();
        this.arrays_member = new ArrayList<List<ModCard>>();

        Runnable run = new Runnable() {

            @Override
            public void run() {
                // The same runnable handles statuses 10, 20 and 30. The tag is reloaded when the
                // last status is 10, or first set at start (0 to 10/20/30); every one resets sortStep.
                if (m_context.eventAssistant.lastStatus("ASSISTANT_HTTP") == 10 || current_tag == null) {
                    current_tag = sub_buildTag(m_context.setting2.tagid);
                }

                m_context.setting2.sortStep = 0;
            }
        };
        // One runnable covers all three statuses, so the tag reload and sortStep reset behave the
        // same whichever of them fires.
        m_context.eventAssistant.register("ASSISTANT_HTTP", 10, run);
        m_context.eventAssistant.register("ASSISTANT_HTTP", 20, run);
        m_context.eventAssistant.register("ASSISTANT_HTTP", 30, run);

        //退出后，重新排序一次
        Runnable clr = new Runnable() {

            @Override
            public void run() {
                m_context.setting2.sortStep = 0;
            }
        };
        // Resetting sortStep to 0 makes isSortByDist's second condition hold again, so distance
        // ordering is reported again after this event.
        m_context.eventAssistant.register("ASSISTANT_HOME", 0, clr);
    }

    //---------------------------------------------------------------------------- 对外

    public int lookGroupNum() {
        return this.sections.size();
    }

    public int lookRecentGroupNum() {
        return this.sections_recent.size();
    }

    public String lookGroup(int group) {
        // Throws IndexOutOfBoundsException for a group outside 0 to lookGroupNum() - 1; the other
        // look* methods follow the same bounds.
        return this.sections.get(group);
    }

    public String lookRecentGroup(int group) {
        return this.sections_recent.get(group);
    }

    public int lookItemNum(int group) {
        return this.arrays.get(group).size();
    }

    public int lookRecenItemNum(int group) {
        return this.arrays_recent.get(group).size();
    }

    public ModCard lookItem(int group, int item) {
        return this.arrays.get(group).get(item);
    }

    public ModCard lookRecentItem(int group, int item) {
        return this.arrays_recent.get(group).get(item);
    }

    public String lookMemberGroup(int group) {
        return this.sections_member.get(group);
    }

    public int lookMemberNum(int group) {
        return this.arrays_member.get(group).size();
    }

    public int lookMemberGroupNum() {
        return this.sections_member.size();
    }

    public ModCard lookMemberItem(int group, int item) {
        return this.arrays_member.get(group).get(item);
    }

    /**
     * Returns the live list, not a copy, so later updateData and clearData calls change what the
     * caller holds.
     */
    public List<List<ModCard>> getArrays() {
        return arrays;
    }

    public List<String> getSections() {
        return sections;
    }

    public List<List<ModCard>> getMemberArrays() {
        return arrays_member;
    }

    public List<String> getMemberSections() {
        return sections_member;
    }

    /**
     * updateData replaces sections_cards with a new list, so a reference returned here goes stale
     * after the next update.
     */
    public List<ModCard> getMemberCards() {
        return sections_cards;
    }

    public char[] lookSpellLetters() {
        // Entry i matches index i of getCoNameLetterSearchPosition, because both read spellLetters
        // in the same order.
        char[] letters = new char[spellLetters.size()];
        for (int i = 0; i < spellLetters.size(); i++) {
            letters[i] = spellLetters.get(i).getSpell();
        }
        return letters;
    }

    public char[] lookSections() {
        // Takes the first character of each title, so an empty title would throw
        // StringIndexOutOfBoundsException.
        char[] letters = new char[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            letters[i] = sections.get(i).charAt(0);
        }
        return letters;
    }

    public char[] lookMemberSections() {
        char[] letters = new char[sections_member.size()];
        for (int i = 0; i < sections_member.size(); i++) {
            letters[i] = sections_member.get(i).charAt(0);
        }
        return letters;
    }

    /**
     * Reads the sort type once at the start, so every branch below uses that value even if the
     * setting changes meanwhile.
     */
    public void updateData() {

        int type = m_context.setting.sortType;
        this.cards = m_context.localDB.uiGetCards(type, this.current_tag);

        failNum = 0;

        // current_tag is dereferenced here; the ASSISTANT_HTTP handler sets it when the database is read.
        if (" new ".equals(this.current_tag.tagid)) {
            // The count returned by titleOfNew becomes the value getNearNum reports.
            nearNum = UIDataCutApi.titleOfNew(cards, arrays_recent, sections_recent);

            for (ModCard one : cards) {
                if (one._status > 1000 && one._status < 2000) {
                    failNum++;
                }
            }
        } else if (" Recent ".equals(this.current_tag.tagid)) {
            // The cards fetched above are discarded and replaced by those of the " new " tag, so
            // getCards then returns that tag's cards.
            ModTag tag = m_context.localDB.uiFindTagById(" new ");
            cards = m_context.localDB.uiGetCards(type, tag);
            UIDataCutApi.titleOfRecent(cards, arrays_recent, sections_recent);

            for (ModCard one : cards) {
                if (one._status > 1000 && one._status < 2000) {
                    failNum++;
                }
            }
        } else {

            // The stored sort type picks the UIDataCutApi grouping; types 4 and 5 also rebuild
            // spellLetters, and any value outside 1 to 5 is grouped the same way as 2.
            switch (type) {
                case 1:
                    UIDataCutApi.titleOfTime(cards, arrays, sections);
                    break;
                case 2:
                    UIDataCutApi.titleOfName(cards, arrays, sections);
                    break;
                case 3:
                    UIDataCutApi.titleOfDistance(cards, arrays, sections);
                    break;
                case 4:
                    UIDataCutApi.titleOfCoName(cards, arrays, sections, spellLetters, m_context);
                    break;
                case 5:
                    UIDataCutApi.titleOfTag(cards, arrays, sections, spellLetters, m_context);
                    break;
                default:
                    UIDataCutApi.titleOfName(cards, arrays, sections);
                    break;
            }
        }

        // The member lists are rebuilt on every update with sort type 2, whatever the stored sort
        // setting is.
        sections_cards = m_context.localDB.uiGetCards(2, this.current_tag);
        UIDataCutApi.titleOfName(sections_cards, arrays_member, sections_member);
    }

    /**
     * Leaves spellLetters, nearNum and failNum untouched, so they keep their last values until the
     * next updateData.
     */
    public void clearData() {
        if (this.cards != null)
            this.cards.clear();

        if (this.sections != null)
            this.sections.clear();

        if (this.arrays != null)
            this.arrays.clear();

        if (this.sections_recent != null)
            this.sections_recent.clear();

        if (this.sections != null)
            this.arrays_recent.clear();

        if (this.sections_cards != null)
            this.sections_cards.clear();

        if (this.sections_member != null)
            this.sections_member.clear();

        if (this.arrays_member != null)
            this.arrays_member.clear();
    }

    /**
     * Passes the opened card to three application services in turn: the error check request, the
     * latest-cards list and the speed-up handler.
     */
    public void onEnterCardDetail(ModCard card) {
        m_context.httpUtil.requestCheckError(card);
        m_context.latestCard.addLatestCard(card);
        m_context.speedUp.onSpeedUp(card);
    }

    public int getNearNum() {
        return nearNum;
    }

    public int getFailNum() {
        return failNum;
    }

    public static class CardNumbers {
        public int all = 0;	//所有未删除的
        public int enable = 0;	//可用
        public int other = 0;	//其他分组
    }

    public CardNumbers getCardNumbers() {
        final CardNumbers rt = new CardNumbers();
        // Cards with operation 2 are skipped; every other card adds 1 to all and also 1 to other
        // when _sortid is 35, else 1 to enable, so all always equals other + enable.
        m_context.localDB.safeGetCards(new LocalDB.FilterMod<ModCard>() {
            @Override
            public boolean onFilter(ModCard obj) {
                    if (obj.operation != 2) {
                        if (obj._sortid == 35) {
                            rt.other = rt.other + 1;
                        } else {
                            rt.enable = rt.enable + 1;
                        }
                        rt.all = rt.all + 1;
                        return true;
                    }
                return false;
            }
        });
        return rt;
    }

    public int getSameCompanyNum(String companyName) {
        List<ModCard> allCard = m_context.localDB.uiGetCards(1,null);
        int sameNum = 0;
        LogUtil.print("GA",""+allCard.size());
        // Matching uses equals, so it is exact and case-sensitive; a null name or an empty card
        // list gives 0.
        if(allCard.size()>0&&companyName!=null) {
            for (ModCard card : allCard) {
                if (companyName.equals(card.coname)) {
                    sameNum++;
                }
            }
        }
        LogUtil.print("GA",""+sameNum);
        return sameNum;
    }

    public List<ModTag> getTags() {

        // Both inserts go to index 0 and " other " goes first, so the result reads " new ", then "
        // other " when showOther is above 0, then the database tags.
        List<ModTag> rt = m_context.localDB.uiGetTags();

        //按设置显示“其他”标签
        if (m_context.setting.showOther > 0) {
            rt.add(0, sub_buildTag(" other "));
        }

        rt.add(0, sub_buildTag(" new "));
        return rt;
    }

    public List<ModTag> getAllTags() {

        return m_context.localDB.uiGetTags();
    }

    public List<ModelWithSelectTags> getSearchTags() {
        List<ModelWithSelectTags> rt = new ArrayList<>();

        List<ModTag> allTag = m_context.localDB.uiGetTags();
        for (ModTag tag : allTag) {
            // Only the tag field is set; the wrapper's other fields keep their defaults.
            ModelWithSelectTags oneTag = new ModelWithSelectTags();
            oneTag.tag = tag;
            rt.add(oneTag);
        }
        return rt;
    }

    public List<ModCard> getCards() {
        return cards;
    }

    public List<ModCard> getSameCompanyCards(String companyName){
        List<ModCard> allCard = m_context.localDB.uiGetCards(1,null);
        List<ModCard> sameCompany = new ArrayList<>();
        LogUtil.print("GA",""+allCard.size());
        // Same exact, case-sensitive match as getSameCompanyNum; a null name gives an empty list.
        if(allCard.size()>0&&companyName!=null) {
            for (ModCard card : allCard) {
                if (companyName.equals(card.coname)) {
                    sameCompany.add(card);
                }
            }
        }
        LogUtil.print("GA",""+sameCompany.size());
        return sameCompany;
    }


    // group position
    public int getTitlePosition(int group) {
        // Flat row index of a group's header, counting one header row before each group's cards;
        // with groups of 3 and 2 cards, group 2 gives (3+1)+(2+1)=7, and group 0 or any negative
        // group gives 0.
        int rt = 0;
        for (int i = 0; i < group; i++) {
            rt = rt + arrays.get(i).size() + 1;
        }
        return rt;
    }

    public int getMemberPosition(int group) {
        int rt = 0;
        for (int i = 0; i < group; i++) {
            rt = rt + arrays_member.get(i).size() + 1;
        }
        return rt;
    }

    // for index2num
    public int getLetterSearchPosition(int index) {
        // Returns -1 unless the sort type is 2; otherwise it finds the first one-character title
        // whose letter number is at least index.
        int rt = -1;
        if (m_context.setting.sortType == 2) {
            int n = lookGroupNum();
            for (int i = 0; i < n; i++) {
                String title = lookGroup(i);
                if (title.length() == 1) {// 仅用于26字母索引
                    // With titles "A", "C" and "#", index 1 skips "A" (0) and stops at "C" (2),
                    // giving the header position of group 1.
                    int indexNow = sub_char2num(title.charAt(0));
                    if (indexNow >= index) {
                        rt = getTitlePosition(i);
                        break;
                    }
                }
            }

            // If no title qualifies, the last group's header is used; with no groups this is
            // getTitlePosition(-1), which returns 0.
            if (rt == -1) {
                rt = getTitlePosition(n - 1);
            }
        }
        return rt;
    }

    public int getLetterPosition(int index) {
        // Same search as getLetterSearchPosition, but over the member lists and with no sort type
        // check.
        int rt = -1;
        int n = lookMemberGroupNum();
        for (int i = 0; i < n; i++) {
            String title = lookMemberGroup(i);
            if (title.length() == 1) {// 仅用于26字母索引
                int indexNow = sub_char2num(title.charAt(0));
                if (indexNow >= index) {
                    rt = getMemberPosition(i);
                    break;
                }
            }
        }

        if (rt == -1) {
            rt = getMemberPosition(n - 1);
        }
        return rt;
    }

    // 处理分公司拼音字母查询
    public int getCoNameLetterSearchPosition(int index) {
        int rt = -1;
        if ((m_context.setting.sortType == 4)
                || (m_context.setting.sortType == 5)) {
            // Valid only for sort types 4 and 5, where updateData filled spellLetters; index must
            // lie within that list or get throws.
            SpellLetterModel spellLetter = spellLetters.get(index);
            rt = spellLetter.getPosition();
        }
        return rt;
    }

    public int getCardState(ModCard card) {
        int state = card.getState();
        // States 2 and 3 become 5 while AdvertisementApi reports a positive rest time for the
        // card; every other state is returned unchanged.
        if ((state == 2)
                || (state == 3)) {
            long second = AdvertisementApi.getRestTime(m_context, card);
            if (second > 0)
                state = 5;
        }
        return state;
    }

    public int getCardDetailState(ModCard card) {
        return card.getCardDetailState();
    }

    public boolean isSortByDist() {

        // All three must hold: sort type 3, sortStep still 0, and the ASSISTANT_HTTP status
        // currently 30.
        if ((m_context.setting.sortType == 3)
                && (m_context.setting2.sortStep == 0)
                && (m_context.eventAssistant.getStatus("ASSISTANT_HTTP") == 30))
            return true;

        return false;
    }

    public boolean getCameraType() {

        return m_context.setting.cameraType != 0;
    }

    public boolean getShowLogo() {

        return m_context.setting.showLogo != 0;
    }

    public boolean getExportContacts() {

        return m_context.setting.exportContacts != 0;
    }

    public boolean getShowOther() {

        return m_context.setting.showOther != 0;
    }

    public int getSortType() {

        return m_context.setting.sortType;
    }

    public boolean getShowTimeline() {

        return m_context.setting.showTimeline != 0;
    }

    public ModTag getSelectedTag() {
        return this.current_tag;
    }

    public boolean isSelectedTag(String tagid) {
        return tagid.equals(this.current_tag.tagid);
    }

    /**
     * Like the other boolean setters, it stores true as 1 and false as 0, and writes preferences
     * only when the stored value differs.
     */
    public void setCameraType(boolean isSys) {

        int value = isSys ? 1 : 0;
        if (m_context.setting.cameraType != value) {
            m_context.setting.cameraType = value;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }

    public void setLockPattern(boolean isLock) {

        int value = isLock ? 1 : 0;
        if (m_context.setting.lockpattern != value) {
            m_context.setting.lockpattern = value;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }

    public void setLockPassWord(String password) {
        // Unlike the other setters, it saves even when the password is unchanged.
        m_context.setting.lockpassword = password;
        PreferencesManager.putEx(m_context, m_context.setting);
    }

    public void setShowLogo(boolean isShow) {

        int value = isShow ? 1 : 0;
        if (m_context.setting.showLogo != value) {
            m_context.setting.showLogo = value;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }

    public void setExportContacts(boolean isExpor) {

        int value = isExpor ? 1 : 0;
        if (m_context.setting.exportContacts != value) {
            m_context.setting.exportContacts = value;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }

    public void setShowOther(boolean isShow) {

        int value = isShow ? 1 : 0;
        if (m_context.setting.showOther != value) {
            m_context.setting.showOther = value;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }

    public void setSortType(int sortType) {

        if (m_context.setting.sortType != sortType) {
            // Switching to type 3 resets sortStep so that isSortByDist can report distance
            // ordering again.
            if (sortType == 3) {
                m_context.setting2.sortStep = 0;
            }
            m_context.setting.sortType = sortType;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }

    public void setShowTimeline(boolean isShow) {

        int value = isShow ? 1 : 0;
        if (m_context.setting.showTimeline != value) {
            m_context.setting.showTimeline = value;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }

    public void setSelectedTag(ModTag tag) {

        //no null pointer, fall back to the "all" tag
        if (tag == null) {
            tag = m_context.localDB.uiFindTagById(" all ");
        }

        // An unchanged tag id skips the write; otherwise the id goes into setting2.tagid, which
        // the ASSISTANT_HTTP handler reads when it rebuilds current_tag.
        if (!this.current_tag.tagid.equals(tag.tagid)) {
            this.current_tag = tag;
            m_context.setting2.tagid = tag.tagid;
            PreferencesManager.putEx(m_context, m_context.setting);
        }
    }
    //---------------------------------------------------------------------------- 内部辅助

    private ModTag sub_buildTag(String tagid) {
        // Looks the tag up in localDB by id; used both for the selected tag and for the
        // pseudo-tags that getTags inserts.
        return m_context.localDB.uiFindTagById(tagid);
    }

    /**
     * '#' maps to 26 and uppercase letters to their offset from 'A' ('A' is 0, 'Z' is 25); other
     * characters fall outside 0 to 26, so 'a' gives 32.
     */
    public static int sub_char2num(char c) {
        if (c == '#') {
            return 26;
        }
        return c - 'A';
    }
}
