/*
 * RtBase result describing the newest app version, where to get it, and how strongly to prompt.
 */
package cn.meldetro.ctrl.models;

public class RtUpdateInfo extends RtBase {
	private static final long serialVersionUID = 1L;

	public String latestversion = "0"; // 最新版本号（数字文本）
	public String downloadurl = "";
	public String message = "";
	public int forceupdate = 0; // 0不提示,1强制更新,2提示更新
}
