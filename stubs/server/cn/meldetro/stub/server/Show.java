package cn.meldetro.stub.server;

/**
 * Part of the server stand-in (see StubServer): the show host, the pictures at the URLs the app builds
 * (HttpUtil.requestGetImageUrl and the others): ?c=1 (front) / c=2 (back) &u=cid&v=MD5(owner uid + cid),
 * with or without cutpic=2, serve the picture Upload stored; c=4/c=5 are a card's attachments (CardAttach).
 * Nothing comes when there is no such picture or v doesn't match (errpic=0: no error picture).
 */
public class Show {

	public static Object show(Req req) {
		String c = String.valueOf(req.query.get("c"));
		if (c.equals("4") || c.equals("5"))
			return CardAttach.show(req);
		byte[] rt = c.equals("1") || c.equals("2") ? Upload.picture(String.valueOf(req.query.get("u")),
				c.equals("1") ? "a" : "b", String.valueOf(req.query.get("v"))) : null;
		rt = rt != null && "2".equals(req.query.get("cutpic")) ? UploadEdit.cut(String.valueOf(req.query.get("u")), c.equals("1") ? "a" : "b", rt) : rt;
		return rt == null ? new byte[0] : rt;
	}
}
