/*
 * Card record that turns its status, audit and fields values into display state codes and sort
 * keys, and orders cards for lists. getState and getCardDetailState map _status and audit to small
 * codes. setSortid turns the name pinyin into _sortid. Both getState's default branch and the name
 * ordering in compareTo read _sortid. setCoSortid builds _cosortid for company ordering and calls
 * getState. compareTo picks an ordering by type and falls back to cid on any tie.
 */
package cn.meldetro.ctrl.models;

import android.text.TextUtils;
import android.util.Log;

import cn.meldetro.ctrl.interfaces.DefineFace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ModCard extends ModBase<ModCard> implements DefineFace, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * A cid that starts with this prefix gives state 6 in both state methods, but only when
     * _status is not 1002, 1003, 1004 or 2001.
     */
    public static final String CONTACTS_PREFIX = "通讯录";

    public String cid = "";
    public String name = "";
    public String mobile1 = "";
    public String mobile2 = "";
    public String email1 = "";
    public String email2 = "";
    public String tel1 = "";
    public String tel2 = "";
    public String fax = "";
    public String coname = "";
    public String weixin = "";
    public String qq = "";
    public String coaddr = "";
    public String cokeys = "";
    public String cowebs = "";
    public String logopic = "";
    public String picb = "";
    public String pic = "";
    public String duty = "";
    public Double longitude = 0.0; // 经度
    public Double latitude = 0.0;
    public Long createtime = 0L; // 录入卡时间
    public Integer edit = 0;
    public Integer source = 1;//1正常 2扫名片
    public Integer picstatus = 0;
    public Integer picbstatus = 0;
    public Integer card_pic_version = 0; //名片原图版本
    public Integer card_pic_cut_version = 0; //名片原切图版本
    public Integer card_pic_negative_version = 0; //名片反面原图版本
    public Integer card_pic_negative_cut_version = 0; //名片反面原切图版本
    public Integer audit = 0; // 审核状态[0:无审核、1:服务器审核等待读取、2:等待审核、>2:审核失败]
    public String fields = "";
    public String carddate = ""; //日期
    public Integer _saveContact = 0; // 保存到联系人
    public String _nameup = "";
    public String _namepy = "";
    public String _namejp = "";
    public String _nameid = "";
    public String _conamepy = "";
    public String _conamejp = "";
    public String _conameid = "";
    public Integer _sortid = 0;
    public Integer _cosortid = 0;
    /**
     * ModBase.clone copies this reference, so a cloned card shares its Search object with the
     * original.
     */
    public Search _search = new Search();
    public String changeFields = "";

    public Integer _backStatus = 0;
    public Integer _frontStatus = 0;
    public Integer cardtype = 0;//1：一人多卡2：一卡多人
    //站外卡
    public Integer rework = 0;//0:正常，1：视频制卡中,2:微信录入（未补充）3：微信录入（已补充）

    /**
     * 返回名片在详情页面中的状态值
     */
    public int getCardDetailState() {
        // Statuses 1002, 1003 and 1004 map to 0, 1 and -1. For 2001, audit above 1 gives 4, audit
        // 0 gives 1, and otherwise fields of exactly "100" gives 3, else 2. Any other status gives
        // 6 for a contacts cid, then 4 for audit above 1, then 3 or 2 by the same fields test.
        int state;
        switch (_status) {
            case 1002:
                state = 0;
                break;
            case 1003:
                state = 1;
                break;
            case 1004:
                state = -1;
                break;
            case 2001:
                if (audit > 1) {
                    state = 4;
                } else {
                    if (audit == 0) {
                        state = 1;
                    } else {
                        if ("100".equals(fields))
                            state = 3;
                        else
                            state = 2;
                    }
                }
                break;
            default:
                if (cid.startsWith(ModCard.CONTACTS_PREFIX)) {
                    state = 6;
                } else if (audit > 1) {
                    state = 4;
                } else {
                    if ("100".equals(fields))
                        state = 3;
                    else
                        state = 2;
                }
                break;
        }
        return state;
    }

    /**
     * 返回名片的状态值
     */
    public int getState() {
        // Same mapping as getCardDetailState, with two differences. Under 2001, with audit neither
        // 0 nor above 1, fields other than "100" give 2 only when the comma list holds both "1"
        // and "8", else 1. In the default branch, _sortid 35 gives 1. Example: _status 2001, audit
        // 1, fields "1,8,5" gives 2, while "1,5" gives 1.
        int state;
        switch (_status) {
            case 1002:
                state = 0;
                break;
            case 1003:
                state = 1;
                break;
            case 1004:
                state = -1;
                break;
            case 2001:
                if (audit > 1) {
                    state = 4;
                } else {
                    if (audit == 0) {
                        state = 1;
                    } else {
                        List<String> fieldslist = new ArrayList<>();
                        // An empty fields splits into one empty token that is neither "1" nor "8",
                        // so it leads to state 1.
                        Collections.addAll(fieldslist, fields.trim().split(","));
                        if ("100".equals(fields))
                            state = 3;
                        else {
                            if (fieldslist.contains("1") && fieldslist.contains("8")) {
                                state = 2;
                            } else {
                                state = 1;
                            }
                        }
                    }
                }
                break;
            default:
                if (cid.startsWith(ModCard.CONTACTS_PREFIX)) {
                    state = 6;
                } else if (audit > 1) {
                    state = 4;
                } else {
                    // Audit is at most 1 here, so _sortid 35 means setSortid last found no name.
                    // This result therefore depends on setSortid having run with the current
                    // fields and audit.
                    if (_sortid == 35)
                        state = 1;
                    else {
                        if ("100".equals(fields))
                            state = 3;
                        else
                            state = 2;
                    }
                }
                break;
        }
        Log.i("fields", "fields==" + fields);
        return state;
    }

    /**
     * 设置排序索引
     */
    public void setSortid() {
        // The key stays 35 when audit is above 1 or fields shows no name. A name counts when
        // fields is exactly "100" or the list holds both "1" and "8". The key is then 126, or 65
        // to 90 when the first pinyin char is a to z. Example: fields "1,8" with _namepy "li"
        // gives 'l' + 65 - 'a' = 76.
        int sortid = 35;
        if (audit <= 1) {
            boolean hasname = false;
            if ("100".equals(fields))
                hasname = true;
            else {
                String[] arr = fields.split(",");
                List<String> _arr = Arrays.asList(arr);
                if (_arr.contains("1") && _arr.contains("8"))
                    hasname = true;
            }
            if (hasname) { // 名片有姓名
                sortid = 126;
                if (_namepy.length() > 0) {
                    char c = _namepy.charAt(0);
                    if (c >= 'a' && c <= 'z') {
                        sortid = c + 65 - 'a';
                    }
                }
            }
        }
        _sortid = sortid;
    }

    /**
     * 设置公司字段排序索引
     */
    public void setCoSortid() {
        // The default is 35. An empty coname gives 42 when getState reports 2. A non-empty coname
        // gives 126, or 65 to 90 from a lowercase first char of _conamepy. When audit is above 1
        // nothing is assigned, and _cosortid keeps its previous value.
        int sortid = 35;
        if (audit <= 1) {
            boolean hasconame = false;
            if (!TextUtils.isEmpty(coname)) {
                hasconame = true;
            } else {
                hasconame = false;
            }
            // getState reads _sortid and logs fields on every call, so running setSortid first
            // keeps this test in step with the current name.
            if (getState() == 2 && !hasconame) {
                sortid = 42;
            }
            if (hasconame) { // 名片有公司名
                sortid = 126;
                if (_conamepy.length() > 0) {
                    char c = _conamepy.charAt(0);
                    if (c >= 'a' && c <= 'z') {
                        sortid = c + 65 - 'a';
                    }
                }
            }
            _cosortid = sortid;
        }
    }

    public static class Search implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        public String coname = ""; // 搜索过滤字段
        public int begin1 = 0; // 姓名高亮起始位置
        public int end1 = 0;
        public int begin2 = 0;
        public int end2 = 0;
        public int begin3 = 0;
        public int end3 = 0;
        public int tag = 0;
        public double dist = 0; // 搜索获得的名片距离
        public boolean isSelected = false; //用于选中多个
        public int contactid = 0; // 联系人ID
        public String lookupKey = "";//联系人索引
        public List<String> modTags = new ArrayList<>(); // 选中的名片的标签
    }

    @Override
    public int compareTo(ModCard another, int type) {
        // Negative puts this card first, and a null other gives 1. ORDER_BY_CARD_ID,
        // ORDER_BY_CARD_CONAME, ORDER_BY_CARD_TAG and unknown types compare by cid alone.
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            switch (type) {
                case ORDER_BY_CARD_ID:
                    break;
                case ORDER_BY_CARD_TIME:
                    // Comparing another against this puts the later createtime first.
                    dt = Long.compare(another.createtime, createtime); // 1  增序;那么负值则降序
                    break;
                case ORDER_BY_CARD_NAME:
                    // Smaller keys come first: cards keyed 35, then 65 to 90 in letter order, then
                    // 126. Equal keys compare _nameup, except at 35. Remaining ties put the later
                    // createtime first.
                    dt = _sortid - another._sortid;
                    if ((dt == 0) && (_sortid != 35)) {
                        dt = _nameup.compareTo(another._nameup);
                    }
                    if (dt == 0) {
                        dt = Long.compare(another.createtime, createtime); // 1  增序;那么负值则降序
                    }
                    break;
                case ORDER_BY_CARD_DIST:
                    // The nearer card, with the smaller _search.dist, comes first; equal distances
                    // fall through to cid.
                    double d1 = _search.dist;
                    double d2 = another._search.dist;
                    if (d1 > d2) {
                        dt = 1;
                    } else if (d1 < d2) {
                        dt = -1;
                    }
                    break;
                default:
                    break;
            }
            if (dt == 0) {
                dt = cid.compareTo(another.cid);
            }
        }
        return dt;
    }

    /**
     * Changes the card's own logopic. The first call appends "&errpic=0", so "x?id=1" becomes
     * "x?id=1&errpic=0". Later calls find "errpic" and return the value unchanged.
     */
    public static String getLogoUrl(ModCard card) {
        if (!card.logopic.contains("errpic")) {
            card.logopic += ("&errpic=0");
        }
        return card.logopic;
    }

    public static final int ORDER_BY_CARD_ID = 0;
    public static final int ORDER_BY_CARD_TIME = 1;
    public static final int ORDER_BY_CARD_NAME = 2;
    public static final int ORDER_BY_CARD_DIST = 3;
    public static final int ORDER_BY_CARD_CONAME = 4;
    public static final int ORDER_BY_CARD_TAG = 5;
}
