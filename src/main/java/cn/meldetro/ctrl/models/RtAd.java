/*
 * RtBase result holding a list of ads, each a serializable url, adno and duration, with an empty
 * array as the default.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtAd extends RtBase {
	private static final long serialVersionUID = 1L;

	public Ad[] ad = new Ad[] {};

	public static class Ad implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url = "";
		public String adno = "";
		public int duration = 0;
	}
}
