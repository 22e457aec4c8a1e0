package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 card/relation.php, a card's related cards,
 * kept per account as records of kind "relations" {cid, relatecardids, updatetime}. A relation
 * goes both ways: saving a card's list adds the card to each new related card's list and drops it
 * from each one left out.
 * - "getrelation" (requestRelateCard): cid; answers RtRelateCard {updateTime, relationCardsCids}
 *   (updateTime 0 when the card has none stored).
 * - "saverelation" (saveRelateCard): cid, relatecardids (the card's whole list); answers the same.
 */
public class CardRelation {

	public static Object get(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		synchronized (StubServer.store) {
			return answer(u.records("relations").get(req.str("cid")));
		}
	}

	@SuppressWarnings("unchecked")
	public static Object save(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		String cid = req.str("cid");
		if (cid.isEmpty())
			return Req.fail("200", "参数错误");
		Object ids = req.json.get("relatecardids");
		List<String> now = new ArrayList<String>();
		for (Object id : ids instanceof List ? (List<Object>) ids : new ArrayList<Object>()) {
			if (!now.contains(String.valueOf(id)) && !cid.equals(String.valueOf(id)))
				now.add(String.valueOf(id));
		}
		synchronized (StubServer.store) {
			long time = StubServer.store.tick();
			for (String old : list(u, cid)) {
				if (!now.contains(old))
					set(u, old, without(list(u, old), cid), time);
			}
			for (String id : now) {
				List<String> theirs = list(u, id);
				if (!theirs.contains(cid))
					theirs.add(cid);
				set(u, id, theirs, time);
			}
			return answer(set(u, cid, now, time));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> list(Store.User u, String cid) {
		Map<String, Object> one = u.records("relations").get(cid);
		return one == null ? new ArrayList<String>() : new ArrayList<String>((List<String>) one.get("relatecardids"));
	}

	private static List<String> without(List<String> ids, String cid) {
		ids.remove(cid);
		return ids;
	}

	private static Map<String, Object> set(Store.User u, String cid, List<String> ids, long time) {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		one.put("cid", cid);
		one.put("relatecardids", ids);
		one.put("updatetime", time);
		u.records("relations").put(cid, one);
		return one;
	}

	private static Map<String, Object> answer(Map<String, Object> one) {
		Map<String, Object> rt = Req.ok();
		rt.put("updateTime", one == null ? 0 : one.get("updatetime"));
		rt.put("relationCardsCids", one == null ? new ArrayList<String>() : one.get("relatecardids"));
		return rt;
	}
}
