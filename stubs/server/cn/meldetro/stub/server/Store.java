package cn.meldetro.stub.server;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the server stand-in (see StubServer): the in-memory store. Sign-in is a plain stand-in:
 * passwords are kept as MD5 hex, SMS texts are only kept here for a run to read.
 * A user's own card and synced records (cards, tags, tag-cards, notes) are kept in User; bind() moves a
 * trial user's to the account.
 */
public class Store {
	public static final int STATUS_NORMAL = 0, STATUS_TRIAL = 1;

	public static class User {
		public int uid, status;
		public String token, password = "", phone = "", mid = "";
		/** The own card (user/mycard.php): RtMyInfo.Cards field names; null until saved. */
		public Map<String, Object> mycard;
		/** The synced records (card/list.php) by kind ("cards", "tags", "tagcards", "notes") and key. */
		public final Map<String, Map<String, Map<String, Object>>> records = new LinkedHashMap<String, Map<String, Map<String, Object>>>();

		public Map<String, Map<String, Object>> records(String kind) {
			Map<String, Map<String, Object>> rt = records.get(kind);
			if (rt == null)
				records.put(kind, rt = new LinkedHashMap<String, Map<String, Object>>());
			return rt;
		}
	}

	/** The field(s) that name one record of a kind. */
	public static String key(String kind, Map<String, Object> one) {
		if (kind.equals("cards"))
			return String.valueOf(one.get("cid"));
		if (kind.equals("tags"))
			return String.valueOf(one.get("tagid"));
		if (kind.equals("notes"))
			return String.valueOf(one.get("noteid"));
		return one.get("tagid") + "|" + one.get("cid");
	}

	private long lastTick;

	/** Server time in seconds that never repeats: each change gets its own updatetime. */
	public synchronized long tick() {
		lastTick = Math.max(System.currentTimeMillis() / 1000, lastTick + 1);
		return lastTick;
	}

	/** Stores (adds or replaces) one record of the user; it goes down with the next download. */
	public synchronized Map<String, Object> put(User u, String kind, Map<String, Object> one) {
		one.put("updatetime", tick());
		u.records(kind).put(key(kind, one), one);
		return one;
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, Boolean> checked = new HashMap<String, Boolean>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextUid = 10001;

	/** A new account (status 0) or trial user (status 1, phone ""). */
	public synchronized User addUser(String phone, String password, int status) {
		User u = new User();
		u.uid = nextUid++;
		u.status = status;
		u.phone = phone;
		u.password = md5(password);
		u.token = newToken();
		users.put(u.uid, u);
		return u;
	}

	public synchronized User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.status == STATUS_NORMAL && u.phone.equals(phone))
				return u;
		}
		return null;
	}

	/** The trial user of a device. */
	public synchronized User byMid(String mid) {
		for (User u : users.values()) {
			if (u.status == STATUS_TRIAL && mid.length() > 0 && u.mid.equals(mid))
				return u;
		}
		return null;
	}

	public synchronized User byUid(String uid) {
		try {
			return users.get((int) Double.parseDouble(uid));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public synchronized java.util.List<User> users() {
		return new java.util.ArrayList<User>(users.values());
	}

	public synchronized User byToken(String uid, String token) {
		User u = byUid(uid);
		return (u != null && u.token.equals(token)) ? u : null;
	}

	/** Moves the trial user's records to the account and drops the trial user. */
	public synchronized User bind(User trial, User account) {
		if (account.mycard == null && trial.mycard != null) {
			account.mycard = trial.mycard;
			account.mycard.put("uid", account.uid);
		}
		for (Map.Entry<String, Map<String, Map<String, Object>>> kind : trial.records.entrySet()) {
			for (Map<String, Object> one : kind.getValue().values())
				put(account, kind.getKey(), one);
		}
		users.remove(trial.uid);
		return account;
	}

	public synchronized String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Step 1 of register: a new 3-digit captcha, sent to the phone by "SMS". */
	public synchronized String sendCaptcha(String phone) {
		String code = String.valueOf(100 + random.nextInt(900));
		captchas.put(phone, code);
		checked.remove(phone);
		sendSms(phone, "验证码：" + code);
		return code;
	}

	public synchronized boolean checkCaptcha(String phone, String code) {
		boolean ok = code.length() > 0 && code.equals(captchas.get(phone));
		if (ok)
			checked.put(phone, true);
		return ok;
	}

	public synchronized boolean isChecked(String phone) {
		return checked.containsKey(phone);
	}

	public synchronized void endCaptcha(String phone) {
		captchas.remove(phone);
		checked.remove(phone);
	}

	public synchronized String lastCaptcha(String phone) {
		return captchas.get(phone);
	}

	public synchronized void sendSms(String phone, String text) {
		sms.put(phone, text);
	}

	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	/** Passwords may come plain (6-16 chars) or already as MD5 hex; both are kept as MD5 hex. */
	public static String md5(String pwd) {
		if (pwd.matches("[0-9a-fA-F]{32}"))
			return pwd.toLowerCase();
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
