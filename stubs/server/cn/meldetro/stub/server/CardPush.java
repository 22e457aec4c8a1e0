package cn.meldetro.stub.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 card/list.php action "push" (requestPush), no fields.
 * Answers RtPush {time, message{type, message, url}} with the account's newest push (time: when it was
 * sent), type 0 when there is none. A run sends a push to an account with {@link #send}.
 */
public class CardPush {
	private static final Map<Integer, Map<String, Object>> newest = new HashMap<Integer, Map<String, Object>>();
	private static final Map<Integer, Long> sent = new HashMap<Integer, Long>();

	/** type 1/11/12: a notice; 2/3: a notice that opens url. */
	public static synchronized void send(Store.User u, int type, String message, String url) {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		one.put("type", type);
		one.put("message", message);
		one.put("url", url);
		newest.put(u.uid, one);
		sent.put(u.uid, StubServer.store.tick());
	}

	public static synchronized Object push(Req req) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		Map<String, Object> rt = Req.ok();
		Map<String, Object> one = newest.get(u.uid);
		if (one == null) {
			one = new LinkedHashMap<String, Object>();
			one.put("type", 0);
		} else {
			rt.put("time", sent.get(u.uid));
		}
		rt.put("message", one);
		return rt;
	}
}
