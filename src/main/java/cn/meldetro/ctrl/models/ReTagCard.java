/*
 * RtBase result with one extra field, the server time of the tag merge.
 */
package cn.meldetro.ctrl.models;

public class ReTagCard extends RtBase {
	private static final long serialVersionUID = 1L;

	public Long updateTime = 0L; // 合并标签的服务器时间
}
