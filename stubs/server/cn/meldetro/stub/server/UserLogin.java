package cn.meldetro.stub.server;

import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): mob4 user/login.php (RtOther answer:
 * uid, uname, token, mono, telno, status). Every success hands out a new token.
 * Request fields by "action":
 * - "login" (requestLogin): "account", "password" (plain or MD5 hex).
 * - "bind" (requestLoginBind): "uid", "token" of the trial user, "account", "password";
 *   the trial user's records move to the account, the answer is the account.
 * - "logintest" (requestLoginTest, and requestLoginAgain of a trial user): "mid" (machine id); the trial
 *   user of that device, a new one (status 1) the first time.
 * Errors: 301 unknown account, 302 wrong password, 401 trial/user not found.
 */
public class UserLogin implements StubServer.Endpoint {

	@Override
	public Object answer(Req req) {
		Store store = StubServer.store;
		String action = req.str("action");
		if (action.equals("logintest")) {
			Store.User u = store.byMid(req.str("mid"));
			if (u == null) {
				u = store.addUser("", "", Store.STATUS_TRIAL);
				u.mid = req.str("mid");
			}
			u.token = store.newToken();
			return back(u);
		}
		if (!action.equals("login") && !action.equals("bind"))
			return Req.fail("200", "参数错误");
		Store.User u = store.byPhone(req.str("account"));
		if (u == null)
			return Req.fail("301", "账号不存在");
		if (!u.password.equals(Store.md5(req.str("password"))))
			return Req.fail("302", "账号或密码错误");
		if (action.equals("bind")) {
			Store.User trial = req.user();
			if (trial == null || trial.status != Store.STATUS_TRIAL)
				return Req.noLogin();
			store.bind(trial, u);
		}
		u.token = store.newToken();
		return back(u);
	}

	private static Map<String, Object> back(Store.User u) {
		Map<String, Object> rt = Req.ok();
		rt.put("uid", u.uid);
		rt.put("uname", u.phone);
		rt.put("token", u.token);
		rt.put("mono", u.phone);
		rt.put("telno", u.phone);
		rt.put("status", u.status);
		return rt;
	}
}
