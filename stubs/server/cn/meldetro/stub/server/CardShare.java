package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 card/list.php, the shared cards.
 * - "addshare" (addShareCard): "cid"; one of the user's cards on the server is marked shared with the
 *   key of the share link, MD5(salt+cid+uid) as ShareToWechat makes it; a card someone shared may be
 *   shared on (its link keeps the sharer's key). Answers RtBase.
 * - "getshare" (getUserShareInformation): "cid", "shareuid", "key"; answers RtGetShareCard
 *   {result, cards:[the sharer's card, values as text]} when the card is shared with that key.
 * - "downloadshare" (downloadShareCard): the same, for a signed-in viewer; the card is also copied
 *   into the viewer's account (Store.put), so it comes down with the next sync.
 */
public class CardShare {
	/** The salt of the share link key (ShareToWechat's placeholder). */
	static final String SALT = "YOUR_SHARE_SALT";
	/** The card's numeric columns, which the app parses. */
	static final String[] NUMBERS = {"longitude", "latitude", "operation", "audit", "createtime", "updatetime",
			"picstatus", "picbstatus"};
	/** Shared cards: "uid|cid" of the sharer to the key of the link. */
	private static final Map<String, String> keys = new HashMap<String, String>();

	public static Object add(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		String cid = req.str("cid");
		synchronized (StubServer.store) {
			if (live(u.records("cards").get(cid)) != null)
				keys.put(u.uid + "|" + cid, Store.md5(SALT + cid + u.uid));
			else if (!sharedBySomeone(cid))
				return Req.fail("301", "名片不存在或尚未同步");
		}
		return Req.ok();
	}

	public static Object get(Req req) {
		Map<String, Object> card = shared(req);
		return card == null ? Req.fail("302", "分享不存在") : answer(card);
	}

	public static Object download(Req req) {
		Store.User viewer = req.user();
		if (viewer == null)
			return Req.noLogin();
		Map<String, Object> card = shared(req);
		if (card == null)
			return Req.fail("302", "分享不存在");
		return answer(StubServer.store.put(viewer, "cards", new LinkedHashMap<String, Object>(card)));
	}

	private static boolean sharedBySomeone(String cid) {
		for (String k : keys.keySet()) {
			if (k.endsWith("|" + cid))
				return true;
		}
		return false;
	}

	/** The sharer's card when cid, shareuid and key name a shared one; else null. */
	private static Map<String, Object> shared(Req req) {
		Store.User sharer = StubServer.store.byUid(req.str("shareuid"));
		String cid = req.str("cid");
		synchronized (StubServer.store) {
			String key = sharer == null ? null : keys.get(sharer.uid + "|" + cid);
			return key != null && key.equalsIgnoreCase(req.str("key")) ? live(sharer.records("cards").get(cid)) : null;
		}
	}

	/** The card unless missing or deleted (operation 2). */
	private static Map<String, Object> live(Map<String, Object> card) {
		return card == null || "2".equals(String.valueOf(card.get("operation"))) ? null : card;
	}

	/** RtGetShareCard: the card's values as text (RtGetShareCard.Cards), numbers the card lacks as 0. */
	private static Map<String, Object> answer(Map<String, Object> card) {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		for (String n : NUMBERS)
			one.put(n, "0");
		for (Map.Entry<String, Object> e : card.entrySet()) {
			if (e.getValue() instanceof String || e.getValue() instanceof Number || e.getValue() instanceof Boolean)
				one.put(e.getKey(), String.valueOf(e.getValue()));
		}
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		cards.add(one);
		Map<String, Object> rt = Req.ok();
		rt.put("cards", cards);
		return rt;
	}
}
