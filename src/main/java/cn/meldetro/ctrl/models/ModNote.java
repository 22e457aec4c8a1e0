/*
 * Card note record with its text and coordinates, ordered by note id or by update time.
 */
package cn.meldetro.ctrl.models;

public class ModNote extends ModBase<ModNote> {

    private static final long serialVersionUID = 1L;

    public String noteid = ""; // 批注id
    public String cid = "";
    public String note = ""; // 批注名称
    public Double lat = 0.0; // 纬度
    public Double lnt = 0.0; // 经度

    @Override
    public int compareTo(ModNote another, int type) {
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            switch (type) {
                case ORDER_BY_NOTE_ID:
                    break;
                case ORDER_BY_NOTE_TIME:
                    // The larger updatetime comes first. Ties and ORDER_BY_NOTE_ID fall back to
                    // noteid, and a null other gives 1.
                    dt = Long.compare(another.updatetime, updatetime); // 1  增序;那么负值则降序
                    break;
                default:
                    break;
            }
            if (dt == 0) {
                dt = noteid.compareTo(another.noteid);
            }
        }
        return dt;
    }

    public static final int ORDER_BY_NOTE_ID = 0;
    public static final int ORDER_BY_NOTE_TIME = 1;
}
