/*
 * RtBase result carrying the area code and name for a coordinate pair; the nested object and both
 * strings start non-null.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtGetAreaByGPS extends RtBase {
	private static final long serialVersionUID = 1L;

	public Areainfo areainfo = new Areainfo();

	public static class Areainfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String areacode = ""; // 经纬度所在地区的区号
		public String areaname = ""; // 经纬度所在地区的名称
	}
}
