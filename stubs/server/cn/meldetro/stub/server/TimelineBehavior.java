package cn.meldetro.stub.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 timeline/behavior.php, the remarks of the
 * user's meetings on a card's communication timeline.
 * - "updatemeet" (requestTimelineUpdate): "meet": [{metuuid, remark, time}]; keeps each remark.
 * - "deletemeet" (requestTimelineDelete): "meet": [{metuuid, time}]; drops those meetings.
 * Answers RtBase; 401 when uid/token don't match.
 */
public class TimelineBehavior {
	/** The meetings' remarks by uid, then metuuid. */
	public static final Map<Integer, Map<String, String>> remarks = new LinkedHashMap<Integer, Map<String, String>>();

	public static synchronized Object update(Req req) {
		return change(req, true);
	}

	public static synchronized Object delete(Req req) {
		return change(req, false);
	}

	@SuppressWarnings("unchecked")
	private static Object change(Req req, boolean update) {
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		Map<String, String> mine = remarks.get(u.uid);
		if (mine == null)
			remarks.put(u.uid, mine = new LinkedHashMap<String, String>());
		if (req.json.get("meet") instanceof List) {
			for (Map<String, Object> one : (List<Map<String, Object>>) req.json.get("meet")) {
				if (update)
					mine.put(String.valueOf(one.get("metuuid")), String.valueOf(one.get("remark")));
				else
					mine.remove(String.valueOf(one.get("metuuid")));
			}
		}
		return Req.ok();
	}
}
