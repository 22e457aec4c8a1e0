package cn.meldetro.stub.server;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in (see StubServer): mob4 user/mycard.php, the user's own card.
 * Request fields: "uid", "token" and by "action":
 * - "myinfo" (getMyInfo): answers RtMyInfo {result, time, cards: [the card] or []}.
 * - "cardinfo" (requestCardInformation), "myinfoedit" (requestMyinfoEdit): card fields by RtMyInfo.Cards names
 *   ("name", "duty", "coname", "areacode", "areaname", "mobile1", ...), at the top level and/or
 *   in a "card" object; they are merged into the card. Answers RtBase.
 * The server sets uid, cid, createtime and updatetime (seconds). Error: 401.
 */
public class UserMycard implements StubServer.Endpoint {
	private static final List<String> SKIP = Arrays.asList("action", "uid", "token", "client", "mid",
			"card", "cid", "createtime", "updatetime", "time");

	@Override
	public Object answer(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		synchronized (StubServer.store) {
			if (req.str("action").equals("cardinfo") || req.str("action").equals("myinfoedit")) {
				long now = System.currentTimeMillis() / 1000;
				if (u.mycard == null) {
					u.mycard = new LinkedHashMap<String, Object>();
					u.mycard.put("cid", UUID.randomUUID().toString());
					u.mycard.put("createtime", now);
				}
				Map<String, Object> all = new LinkedHashMap<String, Object>(req.map("card"));
				all.putAll(req.json);
				for (Map.Entry<String, Object> e : all.entrySet()) {
					if (!SKIP.contains(e.getKey()) && !(e.getValue() instanceof Map))
						u.mycard.put(e.getKey(), e.getValue());
				}
				u.mycard.put("uid", u.uid);
				u.mycard.put("updatetime", now);
				return Req.ok();
			}
			if (!req.str("action").equals("myinfo"))
				return Req.fail("200", "参数错误");
			Map<String, Object> rt = Req.ok();
			rt.put("cards", u.mycard == null ? Collections.emptyList()
					: Collections.singletonList(new LinkedHashMap<String, Object>(u.mycard)));
			return rt;
		}
	}
}
