/*
 * RtBase result listing related card cids with the update time of that relation set.
 */
package cn.meldetro.ctrl.models;

public class RtRelateCard extends RtBase {
	private static final long serialVersionUID = 1L;

	public Long updateTime = 0L; // 关系网最后更新时间
	public String[] relationCardsCids = new String[] {};
}
