/*
 * Response model with an array of card records whose fields are all strings defaulting to "". The
 * result and time declared here hide the RtBase fields of those names, so code holding an RtBase
 * reference reads the base values instead.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtGetShareCard extends RtBase {

	private static final long serialVersionUID = 1L;

	public int result;

	public Long time;

	public Cards[] cards = new Cards[] {};

	/**
	 * Unlike RtMyInfo.Cards, coordinates, statuses, operation and audit are text here, so any
	 * numeric use needs parsing first.
	 */
	public static class Cards implements Serializable {

		private static final long serialVersionUID = 1L;
		public String name = "";
		public String duty = "";
		public String coname = "";
		public String createtime = "";
		public String updatetime = "";
		public String mobile1 = "";
		public String mobile2 = "";
		public String tel1 = "";
		public String tel2 = "";
		public String fax = "";
		public String email1 = "";
		public String email2 = "";
		public String weixin = "";
		public String qq = "";
		public String cowebs = "";
		public String coaddr = "";
		public String longitude = "";
		public String latitude = "";
		public String fields = "";
		public String logopic = "";
		public String pic = "";
		public String picb = "";
		public String picstatus = "";
		public String picbstatus = "";
		public String carddate = "";
		public String cid = "";
		public String operation = "";
		public String audit = "";
		public String cokeys = "";
		public String edit = "";

	}
}
