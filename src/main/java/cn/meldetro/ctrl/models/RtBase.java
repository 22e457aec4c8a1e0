/*
 * Base for the Rt response models: status fields with non-null defaults, and clone(), which
 * returns a shallow Object.clone copy, so arrays and nested objects stay shared with the original.
 */
package cn.meldetro.ctrl.models;

import cn.meldetro.module.logutil.LogUtil;

import java.io.Serializable;

public class RtBase implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public Integer result = 0;

	public Long time = 0l;

	public String errcode = "";
	public String errinfo = "";
	public String serverdate = "";
	public long mdt = 0;

	public Integer uid = 0;
	public String uname = "";

	public Object clone() {
		Object rt = null;
		try {
			rt = super.clone();
		} catch (CloneNotSupportedException e) {
			LogUtil.print(e);
		}

		return rt;
	}

}
