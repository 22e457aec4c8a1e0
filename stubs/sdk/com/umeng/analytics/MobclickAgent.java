// Stand-in for the Umeng analytics class com.umeng.analytics.MobclickAgent: counts events in memory, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final Map<String, Integer> sEvents = new HashMap<String, Integer>();

	/** No sessions are reported, so page starts and ends keep nothing. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
		Integer n = sEvents.get(eventId);
		sEvents.put(eventId, n == null ? 1 : n + 1);
	}

	public static synchronized int getEventCount(String eventId) {
		Integer n = sEvents.get(eventId);
		return n == null ? 0 : n;
	}
}
