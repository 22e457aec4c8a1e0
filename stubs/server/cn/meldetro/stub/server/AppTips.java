package cn.meldetro.stub.server;

import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): www app_tips.php, the server notice (requestServerTips,
 * action "tips", no fields). Answers RtServerMaintain {type, message}; an empty message is no notice,
 * type "0" asks the app for its login notice instead. A run sets the notice with {@link #set}.
 */
public class AppTips {
	private static String type = "", message = "";

	/** The notice every later request gets ("" message: none). */
	public static synchronized void set(String type, String message) {
		AppTips.type = type;
		AppTips.message = message;
	}

	public static synchronized Object tips(Req req) {
		Map<String, Object> rt = Req.ok();
		rt.put("type", type);
		rt.put("message", message);
		return rt;
	}
}
