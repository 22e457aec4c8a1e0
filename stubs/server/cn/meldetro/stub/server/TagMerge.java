package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 card/list.php "mergetag" (HttpUtil.mergeTag).
 * Request: tagname, tagid (the new tag), tagcolor, oldtagids, cids. The old tags and their card
 * links are marked deleted (operation 2), the new tag is stored and linked to the cards, each with
 * a new updatetime so sync brings them down. Answers ReTagCard: RtBase with updateTime, the server
 * time of the merge.
 */
public class TagMerge {

	public static Object mergetag(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		if (req.str("tagid").isEmpty() || req.str("tagname").isEmpty())
			return Req.fail("1", "标签不能为空");
		synchronized (StubServer.store) {
			List<?> old = list(req.json.get("oldtagids"));
			for (Map<String, Object> one : new ArrayList<Map<String, Object>>(u.records("tagcards").values())) {
				if (old.contains(one.get("tagid")))
					StubServer.store.put(u, "tagcards", deleted(one));
			}
			for (Object id : old) {
				Map<String, Object> tag = u.records("tags").get(String.valueOf(id));
				if (tag != null)
					StubServer.store.put(u, "tags", deleted(tag));
			}
			Map<String, Object> tag = new LinkedHashMap<String, Object>();
			tag.put("tagid", req.str("tagid"));
			tag.put("tagname", req.str("tagname"));
			tag.put("tagcolor", req.num("tagcolor"));
			tag.put("ord", 0);
			tag.put("checked", 0);
			tag.put("operation", 0);
			StubServer.store.put(u, "tags", tag);
			for (Object cid : list(req.json.get("cids"))) {
				Map<String, Object> link = new LinkedHashMap<String, Object>();
				link.put("tagid", req.str("tagid"));
				link.put("cid", cid);
				link.put("operation", 0);
				StubServer.store.put(u, "tagcards", link);
			}
			Map<String, Object> rt = Req.ok();
			rt.put("updateTime", tag.get("updatetime"));
			return rt;
		}
	}

	private static Map<String, Object> deleted(Map<String, Object> one) {
		Map<String, Object> rt = new LinkedHashMap<String, Object>(one);
		rt.put("operation", 2);
		return rt;
	}

	private static List<?> list(Object o) {
		return o instanceof List ? (List<?>) o : new ArrayList<Object>();
	}
}
