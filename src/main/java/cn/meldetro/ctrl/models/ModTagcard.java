/*
 * Join record linking a tag id to a card id.
 */
package cn.meldetro.ctrl.models;

public class ModTagcard extends ModBase<ModTagcard> {

    private static final long serialVersionUID = 1L;

    public String tagid = "";
    public String cid = "";

    @Override
    public int compareTo(ModTagcard another, int type) {
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            // Ignores type and orders by tagid, then cid; a null other gives 1.
            dt = tagid.compareTo(another.tagid);
            if (dt == 0) {
                dt = cid.compareTo(another.cid);
            }
        }
        return dt;
    }

    public static final int ORDER_BY_TAGCARD_ID = 0;
}
