package cn.meldetro.stub.server;

/**
 * Part of the server stand-in (see StubServer): mob4 user/password.php (RtBase answer).
 * Request fields by "action":
 * - "findpassword" (requestFindPassword): "phone"; the account info goes out by "SMS" (StubServer.lastSms).
 * - "changepassword" (requestChangePassword): "uid", "token", "oldpassword", "newpassword" (plain or MD5 hex).
 * Errors: 301 phone not registered, 305 old password wrong, 100 new password not 6-16 chars, 401.
 */
public class UserPassword implements StubServer.Endpoint {

	@Override
	public Object answer(Req req) {
		Store store = StubServer.store;
		if (req.str("action").equals("findpassword")) {
			String phone = req.str("phone");
			if (store.byPhone(phone) == null)
				return Req.fail("301", "该手机号未注册");
			store.sendSms(phone, "您的账号：" + phone + "，请使用注册时设置的密码登录");
			return Req.ok();
		}
		if (!req.str("action").equals("changepassword"))
			return Req.fail("200", "参数错误");
		Store.User u = req.user();
		if (u == null)
			return Req.noLogin();
		String pwd = req.str("newpassword");
		if (!u.password.equals(Store.md5(req.str("oldpassword"))))
			return Req.fail("305", "旧密码错误");
		if (!pwd.matches("[0-9a-fA-F]{32}") && (pwd.length() < 6 || pwd.length() > 16))
			return Req.fail("100", "请输入6至16个字符的新密码");
		synchronized (store) {
			u.password = Store.md5(pwd);
		}
		return Req.ok();
	}
}
