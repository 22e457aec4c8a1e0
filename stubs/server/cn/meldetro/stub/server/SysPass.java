package cn.meldetro.stub.server;

import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): the app update.
 * - mob4 sys/pass.php action "update" (requestUpdateApp): "ver" = the app's version; answers RtUpdateInfo
 *   {latestversion (number as text), downloadurl, message, forceupdate (1 forced, 2 normal)} of the latest
 *   release, or latestversion "0" when there is none.
 * - www app/update.apk: the release's APK bytes (an error when there is none).
 * A run publishes a release with {@link #release}.
 */
public class SysPass {
	static final String APK_URL = "http://www.cardapp.example/app/update.apk";
	private static long version;
	private static int force;
	private static String message = "";
	private static byte[] apk;

	/** Publishes a release (version as PhoneInfo.m_version counts it, e.g. 10234 for 1.2.34); 0 withdraws it. */
	public static synchronized void release(long version, int force, String message, byte[] apk) {
		SysPass.version = version;
		SysPass.force = force;
		SysPass.message = message;
		SysPass.apk = apk;
	}

	public static synchronized Object update(Req req) {
		if (!req.str("action").equals("update"))
			return Req.fail("200", "参数错误");
		Map<String, Object> rt = Req.ok();
		rt.put("latestversion", String.valueOf(version));
		rt.put("downloadurl", version > 0 ? APK_URL : "");
		rt.put("message", message);
		rt.put("forceupdate", version > 0 ? force : 0);
		return rt;
	}

	public static synchronized Object apk(Req req) {
		if (version <= 0 || apk == null)
			throw new IllegalStateException("no release to download");
		return apk;
	}
}
