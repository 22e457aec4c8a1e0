/*
 * RtBase result carrying one push message: a type code, text and url, with defaults so a missing
 * message reads as type 0.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtPush extends RtBase {
	private static final long serialVersionUID = 1L;

	public Message message = new Message();

	public static class Message implements Serializable {
		private static final long serialVersionUID = 1L;
		public int type = 0; // 0无推送,1/11/12普通通知,2/3打开url
		public String message = "";
		public String url = "";
	}
}
