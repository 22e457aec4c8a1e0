package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): card pictures, their recognition and where they were taken.
 * - upload.sdk ping.php "ping" (requestPing, httpup): data {verifystr}; answers RpBase code 0, 401 when not signed in.
 * - upload.sdk and gd.upload.sdk index.php "upload" (requestUpload, requestUploadGD, requestMIFrontUpload):
 *   data RqUploadPic {files[{uuid (cid), size, type ("a" front, "b" back, "p" own card), mode, source}],
 *   pkey, psign = MD5(uid + pkey + ptime), ptime}, the picture after the header. Modes "1" (a taken picture)
 *   and "2" (the front of a card typed in by hand) keep the picture and put the card of that cid (the own
 *   card for "p") with a new updatetime. A taken front is then recognised by a plain stand-in (no OCR):
 *   the card keeps the fields the run stored for that cid; with a name it is done (audit 1, fields "100"),
 *   else it waits for people (audit 0, fields ""). Codes: 401 not signed in, 403 wrong sign,
 *   1 no picture or not the size sent, 2 a mode that is not these (nor the edit modes of UploadEdit).
 * - mob4 card/card.php "speedup" (requestSpeedUp): cid; the waiting card is recognised now, by what the
 *   run stored for it by then. RtBase, errcode 203 for a card the account doesn't have.
 * - mob4 card/log.php "uploadlocal" (requestUploadLocal): locals[{cid, lnt, lat, time}]; each card gets
 *   longitude/latitude (kept for a card whose picture comes later). RtBase.
 * The show host serves the pictures (see Show).
 */
public class Upload {
	/** The pictures by cid + "_a" / "_b", and the uid of each cid. */
	private static final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	private static final Map<String, Integer> owners = new LinkedHashMap<String, Integer>();
	/** Locations of cards the server has no record of yet, by cid. */
	private static final Map<String, Map<?, ?>> locals = new LinkedHashMap<String, Map<?, ?>>();

	public static Object ping(Req req) {
		return req.user() == null ? Req.up(401, "登录已失效", null) : Req.up(0, "", null);
	}

	public static Object upload(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.up(401, "登录已失效", null);
		Map<String, Object> data = req.map("data");
		if (!Store.md5(u.uid + String.valueOf(data.get("pkey")) + data.get("ptime")).equals(data.get("psign")))
			return Req.up(403, "签名错误", null);
		Object files = data.get("files");
		if (!(files instanceof List) || ((List<?>) files).size() != 1)
			return Req.up(1, "参数错误", null);
		Map<?, ?> f = (Map<?, ?>) ((List<?>) files).get(0);
		String cid = String.valueOf(f.get("uuid")), type = String.valueOf(f.get("type")), mode = String.valueOf(f.get("mode"));
		if (req.file == null || req.file.length == 0 || req.file.length != ((Number) f.get("size")).longValue())
			return Req.up(1, "图片不完整", null);
		if (!mode.equals("1") && !mode.equals("2"))
			return UploadEdit.edit(u, f, req.file);
		synchronized (StubServer.store) {
			pictures.put(cid + (type.equals("b") ? "_b" : "_a"), req.file);
			owners.put(cid, u.uid);
			Map<String, Object> card = type.equals("p") ? u.mycard : u.records("cards").get(cid);
			card = card == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(card);
			card.put("cid", cid);
			if (!card.containsKey("createtime"))
				card.put("createtime", data.get("ptime"));
			if (!card.containsKey("operation"))
				card.put("operation", 1);
			if (type.equals("b")) {
				card.put("picb", cid + "_b.jpg");
				card.put("picbstatus", 0);
				card.put("card_pic_negative_version", version(card, "card_pic_negative_version"));
			} else {
				card.put("pic", cid + "_" + type + ".jpg");
				card.put("source", f.get("source"));
				card.put("card_pic_version", version(card, "card_pic_version"));
				if (mode.equals("1"))
					recognise(card);
			}
			Map<?, ?> at = locals.remove(cid);
			if (at != null)
				locate(card, at);
			if (type.equals("p")) {
				card.put("uid", u.uid);
				card.put("updatetime", StubServer.store.tick());
				u.mycard = card;
			} else {
				StubServer.store.put(u, "cards", card);
			}
		}
		return Req.up(0, "", null);
	}

	public static Object speedUp(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		synchronized (StubServer.store) {
			Map<String, Object> card = u.records("cards").get(req.str("cid"));
			if (card == null)
				return Req.fail("203", "名片不存在");
			card = new LinkedHashMap<String, Object>(card);
			recognise(card);
			StubServer.store.put(u, "cards", card);
		}
		return Req.ok();
	}

	public static Object uploadLocal(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		Object list = req.json.get("locals");
		synchronized (StubServer.store) {
			for (Object one : list instanceof List ? (List<?>) list : new ArrayList<Object>()) {
				Map<?, ?> at = (Map<?, ?>) one;
				String cid = String.valueOf(at.get("cid"));
				Map<String, Object> card = u.records("cards").get(cid);
				if (card == null) {
					locals.put(cid, at);
				} else {
					card = new LinkedHashMap<String, Object>(card);
					locate(card, at);
					StubServer.store.put(u, "cards", card);
				}
			}
		}
		return Req.ok();
	}

	/** The stored picture of a cid ("a" front, "b" back) when v is MD5(owner uid + cid); else null. */
	static byte[] picture(String cid, String side, String v) {
		synchronized (StubServer.store) {
			Integer uid = owners.get(cid);
			return uid == null || !Store.md5(uid + cid).equalsIgnoreCase(v) ? null : pictures.get(cid + "_" + side);
		}
	}

	// 识别的替身：有名字(这次运行为该cid存过的字段)即识别完成，否则等人工
	private static void recognise(Map<String, Object> card) {
		boolean named = card.get("name") != null && String.valueOf(card.get("name")).length() > 0;
		card.put("audit", named ? 1 : 0);
		card.put("fields", named ? "100" : "");
	}

	private static void locate(Map<String, Object> card, Map<?, ?> at) {
		card.put("longitude", at.get("lnt"));
		card.put("latitude", at.get("lat"));
	}

	private static int version(Map<String, Object> card, String key) {
		Object v = card.get(key);
		return (v instanceof Number ? ((Number) v).intValue() : 0) + 1;
	}
}
