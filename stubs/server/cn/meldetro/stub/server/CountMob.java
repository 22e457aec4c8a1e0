package cn.meldetro.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 count/mob.php, usage counts and logs.
 * "count" (requestCount): "appid" (empty the first time), "mid", "logs": [{type, time, info}].
 * The logs are kept by appid; answers RtCount {appid, upinfo}, a new appid when none was sent.
 */
public class CountMob {
	/** The logs received, by appid. */
	public static final Map<String, List<Object>> logs = new LinkedHashMap<String, List<Object>>();

	public static synchronized Object count(Req req) {
		String appid = req.str("appid");
		if (appid.isEmpty())
			appid = "app" + (logs.size() + 1);
		List<Object> kept = logs.get(appid);
		if (kept == null)
			logs.put(appid, kept = new ArrayList<Object>());
		if (req.json.get("logs") instanceof List)
			kept.addAll((List<?>) req.json.get("logs"));
		Map<String, Object> rt = Req.ok();
		rt.put("appid", appid);
		rt.put("upinfo", new LinkedHashMap<String, Object>());
		return rt;
	}
}
