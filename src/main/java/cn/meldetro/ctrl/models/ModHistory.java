/*
 * Search history entry built from selected tags. historyname is the "+"-joined display text.
 * historyname_order holds space-separated tag ids, or the tag name for a tag without an id. The
 * list constructor assigns an uppercase random UUID and derives both strings.
 * setHistoryname(LocalDB) rebuilds the display text from historyname_order through tag lookups.
 * The update and merge methods edit historyname_order after tags are removed or merged.
 */
package cn.meldetro.ctrl.models;

import android.text.TextUtils;

import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.ctrl.db.LocalDB;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.module.util.KeyWordUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ModHistory extends ModBase<ModHistory> implements DefineFace, Serializable {

    private static final long serialVersionUID = 1L;

    public String historyid = ""; //历史id
    public String historyname = ""; //历史名称
    public String historyname_order = ""; //历史名称_order
    public List<ModelWithSelectTags> mSelectTagWithKeyList = new ArrayList<ModelWithSelectTags>();//标签列表
    public Integer ord = 0; //排序

    public ModHistory() {

    }

    public ModHistory(List<ModelWithSelectTags> mSelectTagWithKeyList) {
        this.historyid = UUID.randomUUID().toString().toUpperCase();
        this.mSelectTagWithKeyList.addAll(mSelectTagWithKeyList);
        setHistoryname();
    }

    /**
     * Return codes of updateHistoryName_order. That method returns -1 when the order string yields
     * no list.
     */
    public final int NEED_DELETE_HISTORY = 0;
    public final int NEED_UPDATE_HISTORY = 1;

    /**
     * 删除 historyname_order中的tag
     */

    public int updateHistoryName_order(List<String> selectTagIds) {
        int result = -1;

        List<String> _orderArray = KeyWordUtil.stringToList(historyname_order, " ");
        if (_orderArray != null) {
            for (String id : selectTagIds
                    ) {
                // This is a substring test on the whole order string, but remove drops only the
                // first list element equal to id. When the list ends up empty, the result is
                // NEED_DELETE_HISTORY and historyname_order is left as it was.
                if (historyname_order.contains(id)) {
                    _orderArray.remove(id);
                }
            }
            if (_orderArray.size() == 0) {
                result = NEED_DELETE_HISTORY;
            } else {
                historyname_order = KeyWordUtil.bulidString(_orderArray, " ");
                result = NEED_UPDATE_HISTORY;
            }
        }


        return result;
    }

    /**
     * 解决history里边的重复问题
     * 历史标签合并后，历史中可能有相同的情况
     */
    public boolean mergeHistoryName_order(String[] oldId, String newId) {
        boolean needUpdate = false;
        List<String> _orderArray = KeyWordUtil.stringToList(historyname_order, " ");
        if (_orderArray != null) {
            int count = 0;
            for (String id : oldId
                    ) {
                if (_orderArray.contains(id)) {
                    count += 1;
                    needUpdate = true;
                    // Each old id replaces only its first occurrence. Example: "A B C" with old
                    // ids A and B and new id N gives "N N C". Because two replacements took place,
                    // the list then goes through KeyWordUtil.arrayUnique. historyname_order is
                    // rebuilt even when nothing matched; the return value tells whether anything
                    // did.
                    _orderArray.set(_orderArray.indexOf(id), newId);
                }
            }
            if (count > 1) {
                historyname_order = KeyWordUtil.bulidString(KeyWordUtil.arrayUnique(_orderArray), " ");

            } else {
                historyname_order = KeyWordUtil.bulidString(_orderArray, " ");
            }


        }
        return needUpdate;
    }

    /**
     * 根据数据库中的标签设置历史名称
     */
    public void setHistoryname(LocalDB db) {
        boolean needDelete = false;
        StringBuilder stringBuilder = new StringBuilder();
        String _order[] = KeyWordUtil.array_splite(historyname_order, " ");
        if (_order != null) {
            for (String order : _order) {
                // needDelete turns true only when there is at least one token, so the trailing "+"
                // is removed only from a non-empty builder. Example: "id1 foo", where id1 is a
                // UUID, gives id1's tag name followed by "+foo".
                needDelete = true;
                // 判断order是否是一个UUID
                if (KeyWordUtil.check_uuid(order.trim())) {//uuid
                    ModTag modTag = db.uiFindTagById(order);
                    stringBuilder.append(modTag.tagname).append("+");
                } else { //字符串
                    stringBuilder.append(order).append("+");
                }
            }
        }
        if (needDelete) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        historyname = stringBuilder.toString().trim();
    }

    public void setHistoryname() {
        boolean needDelete = false;
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder_order = new StringBuilder();
        for (ModelWithSelectTags modTag : mSelectTagWithKeyList) {
            needDelete = true;
            stringBuilder.append(modTag.tag.tagname).append("+");

            // A tag with no id is stored by its name, so setHistoryname(LocalDB) keeps it as
            // literal text. Example: Work (id X) and Home (no id) give "Work+Home" and "X Home".
            if (TextUtils.isEmpty(modTag.tag.tagid)) {
                stringBuilder_order.append(modTag.tag.tagname).append(" ");
            } else {
                stringBuilder_order.append(modTag.tag.tagid).append(" ");
            }
        }
        if (needDelete) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        historyname = stringBuilder.toString().trim();
        historyname_order = stringBuilder_order.toString().trim();
    }

    @Override
    public int compareTo(ModHistory another, int type) {
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            switch (type) {
                case ORDER_BY_TAG_ID:
                    break;
                case ORDER_BY_TAG_ORDER:
                    // ORDER_BY_TAG_ORDER sorts by ascending ord. Ties and other types compare
                    // historyid, and a null other gives 1.
                    dt = ord - another.ord; // -1 减序;那么正值则升序
                    break;
                default:
                    break;
            }
            if (dt == 0) {
                dt = historyid.compareTo(another.historyid);
            }
        }
        return dt;
    }

    public static final int ORDER_BY_TAG_ID = 0;
    public static final int ORDER_BY_TAG_ORDER = 1;//历史界面中的排序
}
