/*
 * Extends RtBase with an update time, a carduuid and an array of attachment entries of four
 * strings each; the array starts empty rather than null.
 */
package cn.meldetro.ctrl.models;

public class RtCardAttachment extends RtBase {

	private static final long serialVersionUID = 1L;

	public Long updateTime;
	public String carduuid;
	public RtCard[] cards = new RtCard[] {};

	public static class RtCard implements java.io.Serializable {

		private static final long serialVersionUID = 1L;

		public String attachuuid;
		public String attachurl;
		public String attachlogourl;
		public String attachtime;
	}
}
