/*
 * Groups plain holders for meeting records. A deletion or an update names a meeting by metuuid and
 * carries a millisecond time. A creation carries the card id, meeting date, content, coordinates,
 * addresses and a delete flag with its time.
 */
package cn.meldetro.ctrl.models;

public class ModTimeline {

    public static class ModDeleteMeet {
        public String metuuid = "";

        public Long time = 0L; // 时间戳;数据时间戳（毫秒）
    }

    public static class ModUpdateMeet {
        public String metuuid = "";
        public String remark = "";

        public Long time = 0L; // 时间戳;数据时间戳（毫秒）
    }

    public static class ModCreateMeet implements Cloneable {

        public String cid = "";
        public Long meetdt = 0L; // 时间戳;会面记录的日期;
        public String meetct = "";
        public Long mdt = 0L; // 时间戳;数据时间戳;
        public Double longitude = 0.0; // 经度
        public Double latitude = 0.0; // 纬度
        public String gaddress = ""; // 地址信息
        public String address = "";
        public Integer delflg = 0; // 0表示未删除，1表示删除
        public Long deldt = 0L; // 时间戳;数据时间戳;

        @Override
        public ModCreateMeet clone() {
            ModCreateMeet rt = null;
            try {
                // This is a shallow copy, but every field is a String or a boxed number, so
                // changing a field of the copy leaves the original untouched. The class implements
                // Cloneable, so super.clone does not throw here.
                rt = (ModCreateMeet) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return rt;
        }
    }
}
