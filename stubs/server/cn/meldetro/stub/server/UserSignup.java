package cn.meldetro.stub.server;

/**
 * Part of the server stand-in (see StubServer): mob4 user/signup.php, the three register steps
 * (HttpUtil.requestRegister(step, value, back), RtBase answer).
 * Request fields: "action":"register", "step":1|2|3, "phone": the phone (user.user_account_show,
 * set at step 1, sent in every step), "captcha": the captcha (step 2, may also come in step 3),
 * "password": step 3, plain or MD5 hex.
 * Errors: 200 bad phone, 201 phone registered, 202 wrong/unchecked captcha, 100 password length.
 */
public class UserSignup implements StubServer.Endpoint {

	@Override
	public Object answer(Req req) {
		Store store = StubServer.store;
		String phone = req.str("phone");
		switch (req.num("step")) {
		case 1:
			if (!phone.matches("1\\d{10}"))
				return Req.fail("200", "手机号码格式不正确");
			if (store.byPhone(phone) != null)
				return Req.fail("201", "该手机号已注册");
			store.sendCaptcha(phone);
			return Req.ok();
		case 2:
			return store.checkCaptcha(phone, req.str("captcha")) ? Req.ok() : Req.fail("202", "验证码错误");
		case 3:
			String pwd = req.str("password");
			if (!store.isChecked(phone) && !store.checkCaptcha(phone, req.str("captcha")))
				return Req.fail("202", "验证码错误");
			if (!pwd.matches("[0-9a-fA-F]{32}") && (pwd.length() < 6 || pwd.length() > 16))
				return Req.fail("100", "密码为6~16个字符");
			if (store.byPhone(phone) != null)
				return Req.fail("201", "该手机号已注册");
			Store.User u = store.addUser(phone, pwd, Store.STATUS_NORMAL);
			store.endCaptcha(phone);
			java.util.Map<String, Object> rt = Req.ok();
			rt.put("uid", u.uid);
			rt.put("uname", phone);
			return rt;
		default:
			return Req.fail("200", "参数错误");
		}
	}
}
