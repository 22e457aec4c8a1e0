/*
 * Chat channel entry for a card that keeps the last send-activity time and can be ordered by
 * updatetime.
 */
package cn.meldetro.ctrl.models;

// 名片的聊天列表和名片详情
public class ModChannel extends ModBase<ModChannel> {

    public long lastSendActiveTime = 0l;

    @Override
    public int compareTo(ModChannel another, int type) {
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            if (type == ORDER_BY_CHANNEL_TIME) {
                // The larger updatetime sorts first under ORDER_BY_CHANNEL_TIME. Other types give
                // 0, and a null other gives 1.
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
