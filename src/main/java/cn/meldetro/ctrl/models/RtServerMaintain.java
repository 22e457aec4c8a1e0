/*
 * RtBase result with a notice type and message, both empty by default.
 */
package cn.meldetro.ctrl.models;

/** 服务器通知：type为"0"时按登录提示处理，message为空表示没有通知 */
public class RtServerMaintain extends RtBase {
	private static final long serialVersionUID = 1L;

	public String type = "";
	public String message = "";
}
