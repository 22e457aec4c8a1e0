package cn.meldetro.stub.server;

import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 partner/, saving cards to the partner CRM.
 * - "upload" (PartnerUtil.save2Baihui): "cards": array of ModCard fields; each card is kept in the
 *   user's "partner" records by cid (a card sent again replaces the kept one). Answers RtBase;
 *   refused (errcode 100) when no card comes.
 */
public class Partner {

	@SuppressWarnings("unchecked")
	public static Object upload(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		Object cards = req.json.get("cards");
		if (!(cards instanceof List) || ((List<Object>) cards).isEmpty())
			return Req.fail("100", "没有要保存的名片");
		synchronized (StubServer.store) {
			for (Object one : (List<Object>) cards)
				u.records("partner").put(String.valueOf(((Map<String, Object>) one).get("cid")), (Map<String, Object>) one);
		}
		return Req.ok();
	}
}
