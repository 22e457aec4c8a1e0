/*
 * Tag record with a letter-based sort key and search position data. setTagSortid maps the first
 * pinyin char of the name to a key. compareTo orders by tag id or by update time.
 */
package cn.meldetro.ctrl.models;

import cn.meldetro.ctrl.api.SearchCardsApi;

import java.io.Serializable;

public class ModTag extends ModBase<ModTag> {

    private static final long serialVersionUID = 1L;

    public String tagid = "";
    public String tagname = "";
    public Integer ord = 0;
    public Integer checked = 0;
    public Integer tagcolor = 1;
    public String _tagnamepy = "";
    public String _tagnamejp = "";
    public Integer _tagsortid = 0;
    public Search _search = new Search();

    @Override
    public int compareTo(ModTag another, int type) {
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            switch (type) {
                case ORDER_BY_TAG_ID:
                    break;
                case ORDER_BY_TAG_ORDER:
                    // Despite the name, ORDER_BY_TAG_ORDER compares updatetime, larger first, not
                    // ord. Ties and ORDER_BY_TAG_ID fall back to tagid.
                    dt = (int) (another.updatetime - updatetime); // 1  增序;那么负值则降序
                    break;
                default:
                    break;
            }
            if (dt == 0) {
                dt = tagid.compareTo(another.tagid);
            }
        }
        return dt;
    }

    public void setTagSortid() {
        // Lowercase a to z map to 65 to 90; empty pinyin or any other first char gives 126.
        // Example: "gongzuo" gives 'g' + 65 - 'a' = 71.
        int sortid = 126;
        if (_tagnamepy.length() > 0) {
            char c = _tagnamepy.charAt(0);
            if (c >= 'a' && c <= 'z') {
                sortid = c + 65 - 'a';
            }
        }
        _tagsortid = sortid;
    }

    public static class Search implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        public SearchCardsApi.PositionData[] positionData;
    }

    public static final int ORDER_BY_TAG_ID = 0;
    public static final int ORDER_BY_TAG_ORDER = 1;
    /**
     * These reserved tag names carry one space on each side.
     */
    public static final String RecentCard = " Recent ";// 最近创建标签
    public static final String NewCard = " new ";// 现在创建标签
    public static final String AllCard = " all ";// 全部名片标签
    public static final String OtherCard = " other ";// 其他名片标签
}
