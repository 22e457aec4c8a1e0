/*
 * Link between a card id and a related card id, ordered by update time or by relatecardid.
 */
package cn.meldetro.ctrl.models;

import cn.meldetro.ctrl.interfaces.DefineFace;

import java.io.Serializable;

public class ModRelateCard extends ModBase<ModRelateCard> implements DefineFace, Serializable {

    private static final long serialVersionUID = 1L;

    public String cid = ""; //发起关联的卡上lid，手机打开请求页面后，向服务器获取该卡手机登陆的pcid（此pcid一般与手机上电子名片cardid相同）
    public String relatecardid = ""; // 被关联删除的cardid，服务器根据用户邮箱，查询到用户名下此人电子名片 CardID，

    @Override
    public int compareTo(ModRelateCard another, int type) {
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            switch (type) {
                case ORDER_BY_TIME:
                    // ORDER_BY_TIME puts the larger updatetime first. Ties and other types compare
                    // relatecardid, and a null other gives 1.
                    dt = (int) (another.updatetime - updatetime); // 1  增序;那么负值则降序
                    break;
            }
            if (dt == 0) {
                dt = relatecardid.compareTo(another.relatecardid);
            }
        }
        return dt;
    }

    public static final int ORDER_BY_TIME = 1;
}
