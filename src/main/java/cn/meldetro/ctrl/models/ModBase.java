/*
 * Common base for the model records: a database operation code, an update time, a status, an
 * upload cache and a shallow clone.
 */
package cn.meldetro.ctrl.models;

import cn.meldetro.module.logutil.LogUtil;

import gao.arraylist.MultipleComparable;

import java.io.Serializable;

public abstract class ModBase<T> implements MultipleComparable<T>, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public Integer operation = 0; // 数据库对象操作[0:Unknown、1:Add、2:Update、3:Delete、4:Same]
    public Long updatetime = 0L; // 数据库对象更新时间
    public Integer _status = 0; // 对象状态
    public Cache _cache = new Cache(); // 对象加载缓存对象

    @Override
    public Object clone() {
        Object rt = null;
        try {
            // super.clone copies fields shallowly, so the clone and the original share one Cache
            // object, and setting isUpload on either shows on both. The result is null only when
            // cloning fails.
            rt = super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.print(e);
        }
        return rt;
    }

    public static class Cache implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        public boolean isUpload = false;
    }
}
