package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the server stand-in (see StubServer): mob4 company/rank.php action "rank" (coname, type),
 * the head-count of a company computed from the cards every account holds for that company name
 * (deleted ones left out). One person is one name + mobile. Answers RtCompanyStructure
 * {rank: {mgr_count, division[], area[], poslevel[], from[][], to[][], *_count}}:
 * division = the department part of the duty ("销售部经理" → "销售部"), poslevel = the rest,
 * area = the city or province the address starts with; from/to = the other companies on the same
 * person's cards made before/after ([company, people]).
 */
public class CompanyRank {
	private static final Pattern DEPT = Pattern.compile("^(.+?(部|中心|处|科|室))(.*)$");
	private static final Pattern AREA = Pattern.compile("^(.+?(省|市|自治区|特别行政区))");

	public static Object rank(Req req) {
		if (req.user() == null)
			return Req.noLogin();
		String coname = req.str("coname").trim();
		if (coname.isEmpty())
			return Req.fail("200", "参数错误");
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Store.User u : StubServer.store.users()) {
			synchronized (StubServer.store) {
				for (Map<String, Object> one : u.records("cards").values()) {
					if (!"2".equals(str(one, "operation").replace(".0", "")))
						all.add(one);
				}
			}
		}
		Map<String, Set<String>> division = new LinkedHashMap<String, Set<String>>(), area = new LinkedHashMap<String, Set<String>>(),
				level = new LinkedHashMap<String, Set<String>>(), from = new LinkedHashMap<String, Set<String>>(),
				to = new LinkedHashMap<String, Set<String>>();
		Set<String> people = new LinkedHashSet<String>();
		for (Map<String, Object> one : all) {
			if (!coname.equals(str(one, "coname").trim()))
				continue;
			String who = person(one);
			people.add(who);
			Matcher m = DEPT.matcher(str(one, "duty").trim());
			add(division, m.matches() ? m.group(1) : "", who);
			add(level, m.matches() ? m.group(3) : str(one, "duty").trim(), who);
			Matcher a = AREA.matcher(str(one, "coaddr").trim());
			add(area, a.find() ? a.group(1) : "", who);
			for (Map<String, Object> other : all) {
				String co = str(other, "coname").trim();
				if (!co.isEmpty() && !co.equals(coname) && person(other).equals(who))
					add(num(other, "createtime") <= num(one, "createtime") ? from : to, co, who);
			}
		}
		Map<String, Object> rank = new LinkedHashMap<String, Object>();
		rank.put("mgr_count", String.valueOf(people.size()));
		rank.put("division", groups(division, people.size()));
		rank.put("area", groups(area, people.size()));
		rank.put("poslevel", groups(level, people.size()));
		rank.put("from", rows(from));
		rank.put("to", rows(to));
		rank.put("division_count", String.valueOf(division.size()));
		rank.put("area_count", String.valueOf(area.size()));
		rank.put("position_count", String.valueOf(level.size()));
		rank.put("from_count", String.valueOf(from.size()));
		Map<String, Object> rt = Req.ok();
		rt.put("rank", rank);
		return rt;
	}

	private static String str(Map<String, Object> one, String key) {
		return one.get(key) == null ? "" : String.valueOf(one.get(key));
	}

	private static double num(Map<String, Object> one, String key) {
		try {
			return Double.parseDouble(str(one, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String person(Map<String, Object> one) {
		return str(one, "name").trim() + "|" + str(one, "mobile1").trim();
	}

	private static void add(Map<String, Set<String>> groups, String name, String who) {
		if (name.isEmpty())
			return;
		if (!groups.containsKey(name))
			groups.put(name, new LinkedHashSet<String>());
		groups.get(name).add(who);
	}

	/** ModCompanyStructure {name, percent, count}, the largest first. */
	private static List<Map<String, Object>> groups(Map<String, Set<String>> groups, int total) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Set<String>> e : groups.entrySet()) {
			Map<String, Object> one = new LinkedHashMap<String, Object>();
			one.put("name", e.getKey());
			one.put("percent", String.valueOf(e.getValue().size() * 100 / total));
			one.put("count", String.valueOf(e.getValue().size()));
			out.add(one);
		}
		out.sort((a, b) -> Integer.parseInt((String) b.get("count")) - Integer.parseInt((String) a.get("count")));
		return out;
	}

	private static List<String[]> rows(Map<String, Set<String>> groups) {
		List<String[]> out = new ArrayList<String[]>();
		for (Map.Entry<String, Set<String>> e : groups.entrySet())
			out.add(new String[] {e.getKey(), e.getValue().size() + "人"});
		return out;
	}
}
