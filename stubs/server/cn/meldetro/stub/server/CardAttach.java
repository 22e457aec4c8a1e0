package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): a card's attachments (pictures).
 * - mob5up attach.php "upload" (requestUploadSingleAttachment, httpup): data.files[{source,
 *   attach_uuid, card_uuid}] with the picture after the header; stores it. Answers RpBase code 0,
 *   201 when the picture is already stored and none comes, 1 when none comes at all.
 * - mob4 card/attach.php "getattach" (requestAttachment): "cid"; answers RtCardAttachment
 *   {updateTime, carduuid, cards[{attachuuid, attachurl, attachlogourl, attachtime}]}, the URLs left
 *   empty so the app builds them (show host, c=4/c=5).
 * - mob4 card/attach.php "delattach" (requestDeleteAttachment): "cid", "aid"; errcode "203" when
 *   the server has no such attachment.
 * - show host ?c=4 (picture) / c=5 (thumbnail) &u=aid&v=MD5(uid+aid): the stored picture's bytes.
 */
public class CardAttach {
	/** Attachments by aid: uid, cid, source, attachtime and the picture ("data"). */
	private static final Map<String, Map<String, Object>> attachments = new LinkedHashMap<String, Map<String, Object>>();

	public static Object upload(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.up(401, "登录已失效", null);
		Object files = req.map("data").get("files");
		if (!(files instanceof List) || ((List<?>) files).size() != 1)
			return Req.up(1, "参数错误", null);
		Map<?, ?> f = (Map<?, ?>) ((List<?>) files).get(0);
		String aid = String.valueOf(f.get("attach_uuid"));
		synchronized (attachments) {
			if (req.file == null || req.file.length == 0)
				return attachments.containsKey(aid) ? Req.up(201, "已上传", null) : Req.up(1, "没有图片", null);
			Map<String, Object> one = new LinkedHashMap<String, Object>();
			one.put("uid", u.uid);
			one.put("cid", String.valueOf(f.get("card_uuid")));
			one.put("source", f.get("source"));
			one.put("attachtime", StubServer.store.tick());
			one.put("data", req.file);
			attachments.put(aid, one);
		}
		return Req.up(0, "", null);
	}

	public static Object list(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		String cid = req.str("cid");
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		synchronized (attachments) {
			for (Map.Entry<String, Map<String, Object>> e : attachments.entrySet()) {
				Map<String, Object> one = e.getValue();
				if (one.get("uid").equals(u.uid) && one.get("cid").equals(cid)) {
					Map<String, Object> rt = new LinkedHashMap<String, Object>();
					rt.put("attachuuid", e.getKey());
					rt.put("attachurl", "");
					rt.put("attachlogourl", "");
					rt.put("attachtime", String.valueOf(one.get("attachtime")));
					cards.add(rt);
				}
			}
		}
		Map<String, Object> rt = Req.ok();
		rt.put("updateTime", StubServer.store.tick());
		rt.put("carduuid", cid);
		rt.put("cards", cards);
		return rt;
	}

	public static Object delete(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		synchronized (attachments) {
			Map<String, Object> one = attachments.get(req.str("aid"));
			if (one == null || !one.get("uid").equals(u.uid))
				return Req.fail("203", "附件不存在");
			attachments.remove(req.str("aid"));
		}
		return Req.ok();
	}

	/** Show host c=4/c=5: the picture when v is MD5(owner uid + aid); else nothing. */
	public static byte[] show(Req req) {
		String aid = String.valueOf(req.query.get("u"));
		synchronized (attachments) {
			Map<String, Object> one = attachments.get(aid);
			if (one == null || !Store.md5(one.get("uid") + aid).equalsIgnoreCase(String.valueOf(req.query.get("v"))))
				return new byte[0];
			return (byte[]) one.get("data");
		}
	}
}
