package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 card/list.php, the sync of the user's records.
 * - "upload" (requestSync, requestHttp): "cards", "tags", "tagcards", "notes": arrays of the
 *   models' fields; each record is stored as sent (operation 2 marks a deleted one) with a new
 *   updatetime. Answers RtBase.
 * - "download" (requestDownload): "time": the server time of the last download; answers the
 *   RtFirstDownload stream {result, time, cards, tags, tagcards, notes} with every record changed
 *   since then.
 * - "check" (requestCheckError): "cids": answers the same stream with those cards.
 */
public class CardList {
	static final List<String> KINDS = Arrays.asList("cards", "tags", "tagcards", "notes");

	@SuppressWarnings("unchecked")
	public static Object upload(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		for (String kind : KINDS) {
			Object list = req.json.get(kind);
			if (list instanceof List) {
				for (Object one : (List<Object>) list)
					StubServer.store.put(u, kind, (Map<String, Object>) one);
			}
		}
		return Req.ok();
	}

	public static Object download(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		long since = (long) Double.parseDouble(req.str("time").isEmpty() ? "0" : req.str("time"));
		Map<String, Object> rt = Req.ok();
		synchronized (StubServer.store) {
			for (String kind : KINDS) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> one : u.records(kind).values()) {
					if (((Number) one.get("updatetime")).longValue() > since)
						out.add(one);
				}
				rt.put(kind, out);
			}
			rt.put("time", StubServer.store.tick());
		}
		return rt;
	}

	public static Object check(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		Map<String, Object> rt = Req.ok();
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		synchronized (StubServer.store) {
			Object cids = req.json.get("cids");
			for (Object cid : cids instanceof List ? (List<?>) cids : new ArrayList<Object>()) {
				Map<String, Object> one = u.records("cards").get(String.valueOf(cid));
				if (one != null)
					cards.add(one);
			}
		}
		rt.put("cards", cards);
		return rt;
	}
}
