/*
 * Card detail entry that records the last send-activity time. It orders entries by updatetime,
 * newest first, when ORDER_BY_CHANNEL_TIME is requested.
 */
package cn.meldetro.ctrl.models;

// 名片的聊天列表和名片详情
public class ModCardDetail extends ModBase<ModCardDetail> {

    public long lastSendActiveTime = 0l;

    @Override
    public int compareTo(ModCardDetail another, int type) {
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            if (type == ORDER_BY_CHANNEL_TIME) {
                // Under ORDER_BY_CHANNEL_TIME the larger updatetime comes first. Any other type
                // gives 0, and a null other gives 1.
                dt = (int) (another.updatetime - updatetime); // 1  增序;那么负值则降序
            }
        }
        return dt;
    }

    public static final int ORDER_BY_CHANNEL_TIME = 1;

    public void setlastSendActiveTime(long lastSendActiveTime) {
        this.lastSendActiveTime = lastSendActiveTime;
    }

    public long getLastSendActiveTime() {
        return lastSendActiveTime;
    }

}
