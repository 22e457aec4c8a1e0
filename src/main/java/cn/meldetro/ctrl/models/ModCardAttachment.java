/*
 * Card attachment record that can be sorted, matched by identity and passed in an Android Parcel.
 * compareTo orders newest first by createtime when asked, and otherwise by aid. onCompare treats
 * two records as the same when their aid strings are equal. writeToParcel and the Parcel
 * constructor move the same eight fields in the same order.
 */
package cn.meldetro.ctrl.models;

import android.os.Parcel;
import android.os.Parcelable;

import cn.meldetro.ctrl.db.CompareInterface;
import cn.meldetro.ctrl.interfaces.DefineFace;

import java.io.Serializable;

public class ModCardAttachment extends ModBase<ModCardAttachment> implements DefineFace, Serializable, Parcelable, CompareInterface<ModCardAttachment> {

    private static final long serialVersionUID = 1L;

    public static final String ATTACHMENT_PENDING = "PENDING";//附件待审核;
    public static final String ATTACHMENT_PASS = "PASS";//附件审核通过;
    public static final String ATTACHMENT_DEL = "DEL";//附件删除

    public String aid = "";
    public String cid = "";
    public Integer source = 1;// [1用户手工资料,2程序同步标识]
    public Long createtime = 0L;
    public String fields = "";
    public String comment = "";
    public String attachurl = "";
    public String attachlogourl = "";

    @Override
    public int compareTo(ModCardAttachment another, int type) {
        // ORDER_BY_CREATE_TIME (3) puts the larger createtime first. Ties and every other type
        // compare aid, and a null other gives 1.
        int dt = 0;
        if (another == null) {
            dt = 1;
        } else {
            if (type == ORDER_BY_CREATE_TIME) {
                dt = another.createtime.compareTo(createtime); // 1  增序;那么负值则降序
            }
            if (dt == 0) {
                dt = aid.compareTo(another.aid);
            }
        }
        return dt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel values are read back by position, so this write order must match the reads in the
        // Parcel constructor field for field. Any new field needs the same position in both
        // places.
        dest.writeString(aid);
        dest.writeString(cid);
        dest.writeInt(source);
        dest.writeLong(createtime);
        dest.writeString(fields);
        dest.writeString(comment);
        dest.writeString(attachurl);
        dest.writeString(attachlogourl);
    }

    protected ModCardAttachment(Parcel in) {
        aid = in.readString();
        cid = in.readString();
        source = in.readInt();
        createtime = in.readLong();
        fields = in.readString();
        comment =in.readString();
        attachurl =in.readString();
        attachlogourl =in.readString();
    }

    /**
     * Android rebuilds attachments from a Parcel through this creator, which calls the protected
     * Parcel constructor.
     */
    public static final Creator<ModCardAttachment> CREATOR = new Creator<ModCardAttachment>() {
        @Override
        public ModCardAttachment createFromParcel(Parcel source) {
            return new ModCardAttachment(source);
        }

        @Override
        public ModCardAttachment[] newArray(int size) {
            return new ModCardAttachment[size];
        }
    };

    /**
     * The no-argument constructor keeps the field defaults.
     */
    public ModCardAttachment() {
    }

    @Override
    public boolean onCompare(ModCardAttachment lastOne, ModCardAttachment newOne) {
        return lastOne.aid.equals(newOne.aid);
    }

    public static final int ORDER_BY_CREATE_TIME = 3;
}
