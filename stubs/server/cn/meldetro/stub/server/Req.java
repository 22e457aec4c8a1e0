package cn.meldetro.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): one decoded request and the answer shapes.
 * json: the action object of ctrl/http (form field p), or {"sys","action","data"} of ctrl/httpup.
 */
public class Req {
	public final String host, path;
	public final Map<String, String> query;
	public final Map<String, Object> json = new LinkedHashMap<String, Object>();
	public byte[] file;
	public String fileName;

	Req(String host, String path, Map<String, String> query) {
		this.host = host;
		this.path = path;
		this.query = query;
	}

	/** A value of the action (or of httpup's "data") as text; "" when missing. */
	public String str(String key) {
		Object v = json.containsKey(key) ? json.get(key) : map("data").get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public int num(String key) {
		try {
			return (int) Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String key) {
		Object v = json.get(key);
		return (v instanceof Map) ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
	}

	/** The signed-in user: uid + token of the action, or of httpup's "sys"; null if they don't match. */
	public Store.User user() {
		Map<String, Object> sys = map("sys");
		Object uid = sys.isEmpty() ? json.get("uid") : sys.get("uid");
		Object token = sys.isEmpty() ? json.get("token") : sys.get("token");
		return StubServer.store.byToken(String.valueOf(uid), String.valueOf(token));
	}

	/** RtBase with result 0. */
	public static Map<String, Object> ok() {
		Map<String, Object> rt = new LinkedHashMap<String, Object>();
		rt.put("result", 0);
		rt.put("time", System.currentTimeMillis() / 1000);
		rt.put("errcode", "");
		rt.put("errinfo", "");
		return rt;
	}

	/** RtBase refused: result 1 with errcode/errinfo. */
	public static Map<String, Object> fail(String errcode, String errinfo) {
		Map<String, Object> rt = ok();
		rt.put("result", 1);
		rt.put("errcode", errcode);
		rt.put("errinfo", errinfo);
		return rt;
	}

	/** The answer of a user-only request whose uid/token don't match. */
	public static Map<String, Object> noLogin() {
		return fail("401", "登录已失效，请重新登录");
	}

	/** RpBase (ctrl/httpup): result{code,time,message,position,ip}, data. */
	public static Map<String, Object> up(int code, String message, Map<String, Object> data) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("time", System.currentTimeMillis() / 1000);
		result.put("message", message);
		result.put("position", "");
		result.put("ip", "127.0.0.1");
		Map<String, Object> rt = new LinkedHashMap<String, Object>();
		rt.put("result", result);
		rt.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
		return rt;
	}
}
