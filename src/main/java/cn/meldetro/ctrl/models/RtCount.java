/*
 * Extends RtBase with an appid and an UpInfo of three strings and an int type; upinfo starts as a
 * fresh instance, not null.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtCount extends RtBase {

	private static final long serialVersionUID = 1L;

	public String appid = "";
	public UpInfo upinfo = new UpInfo();

	public static class UpInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public String verno = "";
		public String url = "";
		public String intro = "";
		public int type = 0;
	}
}
