/*
 * Serializable record of one system log entry: a type, a time and text.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

// 一条系统日志, 随统计请求上传
public class ModLog implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type = "";
	public long time = 0;	// 秒
	public String info = "";
}
