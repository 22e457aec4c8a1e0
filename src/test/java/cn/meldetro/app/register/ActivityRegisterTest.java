/*
 * Drives the registration screen through its three steps (phone number, SMS captcha, password)
 * with the stub server answering, and checks what each refusal leaves behind. The two private
 * helpers chain: toPasswordStep first calls toCaptchaStep, then reads the captcha the stub server
 * recorded for the phone and submits it, so each test can start at the step it needs. Successful
 * runs are checked both on the app's user and in the server store. The first test goes on into the
 * own-card form, whose area comes from a faked GPS fix.
 */
package cn.meldetro.app.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;
import cn.meldetro.ctrl.modelsxml.XmlUserLogin;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityRegisterTest extends HostRun {

	@Test
	public void registerByPhoneLogsInAndOpensOwnCardForm() throws Exception {
		// Each test in this class uses a different number, so byPhone and lastCaptcha lookups
		// reach only this test's account.
		String phone = "13800021001";
		ActivityLogin login = launch(ActivityLogin.class);
		// The login screen's register button starts ActivityRegister, which follow picks up as the
		// started screen.
		login.findViewById(R.id.login_register_btn).performClick();
		ActivityRegister reg = toPasswordStep((ActivityRegister) follow(2000), phone);
		type(reg, R.id.register_password_et, "secret21");
		reg.findViewById(R.id.register_password_register_btn).performClick();
		// Registering starts two screens. The first taken from the queue is the card form and the
		// second is the main screen, and the asserts below depend on that order.
		Intent form = nextStarted(5000), main = nextStarted(1000);
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertEquals(CardInformation.class.getName(), form.getComponent().getClassName());
		Store.User u = StubServer.store.byPhone(phone);
		// The app's signed-in user id must be the uid the server gave the new account, and the
		// server keeps the MD5 of the typed password rather than the text.
		assertEquals(u.uid, app().user.user_id.intValue());
		assertEquals(Store.md5("secret21"), u.password);

		// 个人名片：地区由定位得来
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// Coordinates of a point in Shanghai, stamped with the current time before the form reads
		// them.
		here.setLatitude(31.23);
		here.setLongitude(121.48);
		here.setTime(System.currentTimeMillis());
		// Robolectric's LocationManager shadow returns this fix as the last known GPS location, so
		// the form gets a position without a real provider.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		final CardInformation card = launch(form);
		// The address fills in after the form has loaded, so the test polls until it reads 上海市黄浦区
		// for the 31.23/121.48 fix.
		assertTrue(idleUntil(() -> text(card, R.id.write_message_address).equals("上海市黄浦区"), 30000));
		type(card, R.id.write_message_username, "王小明");
		type(card, R.id.write_message_duty, "经理");
		type(card, R.id.write_message_company, "明日公司");
		card.findViewById(R.id.register_start_use_btn).performClick();
		assertEquals(ActivityMain.class.getName(), nextStarted(2000).getComponent().getClassName());
		// The card is saved on the server after the main screen has opened, so the test waits for
		// the user's mycard record before reading its fields.
		assertTrue(idleUntil(() -> u.mycard != null, 30000));
		assertEquals("王小明", u.mycard.get("name"));
		assertEquals("明日公司", u.mycard.get("coname"));
		assertEquals("310101", u.mycard.get("areacode"));
	}

	@Test
	public void trialUserRegistersBindsTrialRecordsAndOpensOwnCardForm() throws Exception {
		String phone = "13800021006";
		// Starts a trial login and waits until the app's user carries STATUS_TRIAL, so a trial
		// account exists on the server before registering.
		app().httpUtil.requestLoginTest(null);
		assertTrue(idleUntil(() -> app().user.user_status.intValue() == XmlUserLogin.STATUS_TRIAL, 30000));
		Store.User trial = StubServer.store.byUid(String.valueOf(app().user.user_id));
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		card.put("cid", "trial-reg-21");
		// A card stored under the trial account, used below to prove that registration moves it to
		// the new account.
		StubServer.store.put(trial, "cards", card);
		// Reset so that the assertTrue further down shows registration set the flag, rather than
		// an earlier test.
		ClearTopUtility.isBindToRegister = false;

		ActivityRegister reg = toPasswordStep(launch(ActivityRegister.class), phone);
		type(reg, R.id.register_password_et, "secret21");
		reg.findViewById(R.id.register_password_register_btn).performClick();
		Intent last = nextStarted(5000);
		assertEquals(CardInformation.class.getName(), last.getComponent().getClassName());
		Store.User u = StubServer.store.byPhone(phone);
		assertEquals(u.uid, app().user.user_id.intValue());
		assertTrue(ClearTopUtility.isBindToRegister);
		// After binding, the trial account is gone from the store and its card "trial-reg-21" is
		// listed among the new account's cards.
		assertNull(StubServer.store.byUid(String.valueOf(trial.uid)));
		assertTrue(u.records("cards").containsKey("trial-reg-21"));
	}

	@Test
	public void phoneOutsideMainlandRangeIsRefusedWithoutSms() throws Exception {
		ActivityRegister reg = launch(ActivityRegister.class);
		// The app refuses this number itself. The test only idles, because no server call happens
		// that it could poll for.
		type(reg, R.id.register_phonenum_et, "16600021002");
		reg.findViewById(R.id.register_phonenum_register_btn).performClick();
		idle(300);
		assertEquals("请检查手机号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// No captcha was recorded for the number and the captcha step stays hidden, which shows
		// that no SMS request went out.
		assertNull(StubServer.lastCaptcha("16600021002"));
		assertEquals(View.GONE, reg.findViewById(R.id.register_captcha).getVisibility());
	}

	@Test
	public void registeredPhoneShowsServerRefusal() throws Exception {
		// The number is already registered on the stub server, so the refusal arrives as the
		// server's toast "该手机号已注册".
		StubServer.store.addUser("13800021003", "secret21", Store.STATUS_NORMAL);
		ActivityRegister reg = launch(ActivityRegister.class);
		type(reg, R.id.register_phonenum_et, "13800021003");
		reg.findViewById(R.id.register_phonenum_register_btn).performClick();
		assertTrue(idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(View.GONE, reg.findViewById(R.id.register_captcha).getVisibility());
	}

	@Test
	public void wrongCaptchaIsRefusedAndStepStays() throws Exception {
		String phone = "13800021004";
		ActivityRegister reg = toCaptchaStep(launch(ActivityRegister.class), phone);
		// Types a code that differs from the recorded one: if the server sent "111" it types
		// "222", otherwise "111", so the code is wrong either way.
		type(reg, R.id.register_verify_et, StubServer.lastCaptcha(phone).equals("111") ? "222" : "111");
		// In the captcha step this button is the one that submits the typed code, as
		// toPasswordStep also relies on.
		reg.findViewById(R.id.register_resend_captcha_btn).performClick();
		assertTrue(idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(View.GONE, reg.findViewById(R.id.register_password).getVisibility());
	}

	@Test
	public void shortPasswordIsRefusedBeforeSending() throws Exception {
		String phone = "13800021005";
		ActivityRegister reg = toPasswordStep(launch(ActivityRegister.class), phone);
		// Five characters, one short of the 6~16 rule, so the refusal comes from a local dialog.
		type(reg, R.id.register_password_et, "12345");
		reg.findViewById(R.id.register_password_register_btn).performClick();
		idle(500);
		assertEquals("密码为6~16个字符", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Nothing was sent: the server has no account for the phone and the app's user id is still
		// 0.
		assertNull(StubServer.store.byPhone(phone));
		assertEquals(0, app().user.user_id.intValue());
	}

	/**
	 * Returns the same activity once its captcha panel is visible, so calls can be chained.
	 */
	private static ActivityRegister toCaptchaStep(final ActivityRegister reg, String phone) throws Exception {
		type(reg, R.id.register_phonenum_et, phone);
		reg.findViewById(R.id.register_phonenum_register_btn).performClick();
		assertTrue(idleUntil(() -> reg.findViewById(R.id.register_captcha).getVisibility() == View.VISIBLE, 30000));
		return reg;
	}

	private static ActivityRegister toPasswordStep(final ActivityRegister reg, String phone) throws Exception {
		// Java evaluates arguments left to right, so lastCaptcha is read only after toCaptchaStep
		// has made the server send a code.
		type(toCaptchaStep(reg, phone), R.id.register_verify_et, StubServer.lastCaptcha(phone));
		reg.findViewById(R.id.register_resend_captcha_btn).performClick();
		// The password panel becomes visible only when the server has accepted the captcha, so
		// waiting for it also proves the code was right.
		assertTrue(idleUntil(() -> reg.findViewById(R.id.register_password).getVisibility() == View.VISIBLE, 30000));
		return reg;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events, which is enough for the screens to read the
	 * field on the next click.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
