/*
 * RtBase result holding a list of feed entries, each a title and url, starting as an empty array.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtRss extends RtBase {
	private static final long serialVersionUID = 1L;

	public Rss[] rss = new Rss[] {};

	public static class Rss implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title = "";
		public String url = "";
	}
}
