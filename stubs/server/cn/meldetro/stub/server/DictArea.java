package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): the area dictionary, a few provinces and cities
 * (administrative codes), and its two endpoints.
 * - mob4 dict/get_area_dict.php (RtAreaDict): "code" = parent code ("" or "0" for the top level);
 *   answers dict [{code, value, hassub "1"|"0"}].
 * - mob4 dict/get_areacord_bygps.php (RtGetAreaByGPS): "lng", "lat"; answers areainfo
 *   {areacode, areaname} of the nearest place (errcode 404 when no position is given).
 */
public class DictArea {
	/** code|parent|name|lng|lat (a place without a position is only a level of the list) */
	private static final String[] AREAS = {
		"110000|0|北京市|116.40|39.90", "110101|110000|东城区|116.42|39.93", "110105|110000|朝阳区|116.44|39.92",
		"310000|0|上海市|121.47|31.23", "310101|310000|黄浦区|121.48|31.23", "310115|310000|浦东新区|121.54|31.22",
		"320000|0|江苏省||", "320100|320000|南京市|118.80|32.06", "320500|320000|苏州市|120.58|31.30",
		"330000|0|浙江省||", "330100|330000|杭州市|120.16|30.27", "330200|330000|宁波市|121.55|29.87",
		"440000|0|广东省||", "440100|440000|广州市|113.26|23.13", "440300|440000|深圳市|114.06|22.54",
	};

	private static String[] row(String line) {
		return (line + "|end").split("\\|");
	}

	public static Object dict(Req req) {
		String parent = req.str("code").length() == 0 ? "0" : req.str("code");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String line : AREAS) {
			String[] a = row(line);
			if (!a[1].equals(parent))
				continue;
			Map<String, String> one = new LinkedHashMap<String, String>();
			one.put("code", a[0]);
			one.put("value", a[2]);
			boolean sub = false;
			for (String other : AREAS)
				sub |= row(other)[1].equals(a[0]);
			one.put("hassub", sub ? "1" : "0");
			list.add(one);
		}
		Map<String, Object> rt = Req.ok();
		rt.put("dict", list);
		return rt;
	}

	public static Object byGps(Req req) {
		double lng, lat, best = Double.MAX_VALUE;
		try {
			lng = Double.parseDouble(req.str("lng"));
			lat = Double.parseDouble(req.str("lat"));
		} catch (NumberFormatException e) {
			return Req.fail("404", "无法定位地区");
		}
		String[] near = null;
		for (String line : AREAS) {
			String[] a = row(line);
			if (a[3].length() == 0)
				continue;
			double d = Math.pow(Double.parseDouble(a[3]) - lng, 2) + Math.pow(Double.parseDouble(a[4]) - lat, 2);
			if (d < best) {
				best = d;
				near = a;
			}
		}
		if (near == null || (lng == 0 && lat == 0))
			return Req.fail("404", "无法定位地区");
		String name = near[2];
		for (String line : AREAS) {
			String[] a = row(line);
			if (a[0].equals(near[1]))
				name = a[2] + name;
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("areacode", near[0]);
		info.put("areaname", name);
		Map<String, Object> rt = Req.ok();
		rt.put("areainfo", info);
		return rt;
	}
}
