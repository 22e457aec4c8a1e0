package cn.meldetro.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 card/list.php action "setphotostatus"
 * (requestSetCardPhotoStatus): cid, type ("a" front, "b" back), status ("1" source, "2" cut).
 * Sets the card's picstatus/picbstatus (the own card's when cid is the account's own card), so the
 * next download brings the change. Answers RtBase; errcode 203 for a card the account doesn't have.
 */
public class CardPhotoStatus {

	public static Object set(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		String cid = req.str("cid"), type = req.str("type");
		int status = req.num("status");
		if (!(type.equals("a") || type.equals("b")) || status < 1 || status > 2)
			return Req.fail("200", "参数错误");
		String field = type.equals("a") ? "picstatus" : "picbstatus";
		synchronized (StubServer.store) {
			if (u.mycard != null && cid.equals(u.mycard.get("cid"))) {
				u.mycard.put(field, status);
				u.mycard.put("updatetime", StubServer.store.tick());
				return Req.ok();
			}
			Map<String, Object> card = u.records("cards").get(cid);
			if (card == null)
				return Req.fail("203", "名片不存在");
			card = new LinkedHashMap<String, Object>(card);
			card.put(field, status);
			StubServer.store.put(u, "cards", card);
		}
		return Req.ok();
	}
}
