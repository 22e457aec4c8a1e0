/*
 * Tests the 我 tab of the main screen for accounts kept by the stub server. openMyCentre() adds the
 * account, optionally gives it its own card built by ownCard(), signs in, launches the main screen
 * and picks the tab; tests then read the visible texts or tap rows through tapRow() and read what
 * was started. Handlers for SMS and the app market are registered in the package manager before
 * the screen opens when a row's intent has to resolve, while checkActivities(true) is switched on
 * to exercise the paths where none does. A trial account is set up by hand instead of through
 * signIn().
 */
package cn.meldetro.app.simple;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityPersonalCardDetail;
import cn.meldetro.app.label.view.LabelManageActivity;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.managemultypeople.ActivityManageExportPeople;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.AssistantApi;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my centre" tab: the own card from the server and the rows that lead elsewhere. */
public class FragmentMyCenterTest extends HostRun {

	static Map<String, Object> ownCard(Store.User u, String name, String duty, String coname) {
		// A LinkedHashMap keeps the fields in insertion order; the card id is own followed by the
		// account's uid, so each account gets a distinct id.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.uid);
		m.put("cid", "own" + u.uid);
		m.put("name", name);
		m.put("duty", duty);
		m.put("coname", coname);
		m.put("fields", "100");
		m.put("audit", 1);
		m.put("operation", 1);
		return m;
	}

	/** The account (with its own card, or none) signed in, the main screen opened and its "我" tab chosen. */
	static ActivityMain openMyCentre(String phone, boolean withOwnCard) throws Exception {
		Store.User u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		if (withOwnCard)
			u.mycard = ownCard(u, "赵六", "市场总监", "丁公司");
		signIn(phone, "pass123");
		ActivityMain a = launch(ActivityMain.class);
		// Selecting the tab and idling 1000 ms lets the fragment fetch and show the own card
		// before the caller looks.
		a.findViewById(R.id.person).performClick();
		idle(1000);
		return a;
	}

	/** Taps the button of one of the centre's rows. */
	static void tapRow(Activity a, int row) {
		a.findViewById(row).findViewById(R.id.simple_corner_button_text_btn).performClick();
	}

	static String started() throws Exception {
		Intent next = nextStarted(2000);
		// Explicit intents yield the target class name, implicit ones their action, and null means
		// nothing was started within 2000 ms.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	@Test
	public void theOwnCardComesFromTheServerAndItsRowOpensIt() throws Exception {
		ActivityMain a = openMyCentre("13918000001", true);
		assertTrue(texts(a).contains("赵六"));
		assertTrue(texts(a).contains("市场总监"));
		assertTrue(texts(a).contains("丁公司"));
		// With an own card the photograph prompt is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.take_ll).getVisibility());
		a.findViewById(R.id.my_info).performClick();
		Intent own = nextStarted(2000);
		assertEquals(ActivityPersonalCardDetail.class.getName(), own.getComponent().getClassName());
		// The detail screen is told by the ismyinfo extra that it shows the account's own card.
		assertTrue(own.getBooleanExtra("ismyinfo", false));
	}

	@Test
	public void eachRowOpensItsTarget() throws Exception {
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.example.sms";
		sms.activityInfo.name = "Compose";
		// Registering a resolver for the smsto intent lets the tell-a-friend row find an SMS app.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.xiaomi.market";
		market.activityInfo.name = "Details";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + app().getPackageName())), market);
		ActivityMain a = openMyCentre("13918000002", true);

		tapRow(a, R.id.export_all_cards);
		assertEquals(ActivityManageExportPeople.class.getName(), started());
		tapRow(a, R.id.simple_label);
		assertEquals(LabelManageActivity.class.getName(), started());
		tapRow(a, R.id.simple_setting);
		assertEquals(ActivitySetting.class.getName(), started());

		tapRow(a, R.id.simple_setting_feedback_ll);
		// Feedback here starts the mailto intent itself, with no chooser around it.
		Intent mail = nextStarted(2000);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@company.example", mail.getDataString());

		tapRow(a, R.id.simple_setting_tellfriend_ll);
		Intent sms2 = nextStarted(2000);
		assertEquals("smsto:", sms2.getDataString());
		assertTrue(sms2.getStringExtra("sms_body").startsWith("我在用名片夹管理名片"));

		tapRow(a, R.id.simple_setting_evaluate);
		// Evaluate wraps the market intent in a chooser, and the inner intent is pinned to the
		// registered market package.
		Intent chooser = nextStarted(2000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent rate = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.xiaomi.market", rate.getPackage());
		assertEquals("market://details?id=" + app().getPackageName(), rate.getDataString());
	}

	@Test
	public void withoutAMailAppOrAnAppMarketThePersonIsTold() throws Exception {
		ActivityMain a = openMyCentre("13918000003", true);
		// With checkActivities(true), starting an intent that nothing resolves throws
		// ActivityNotFoundException, which drives the screen's fallbacks.
		shadowOf(app()).checkActivities(true);
		tapRow(a, R.id.simple_setting_feedback_ll);
		assertEquals("您尚未设置邮件，请参见电子邮件应用。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tapRow(a, R.id.simple_setting_evaluate);
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
		tapRow(a, R.id.simple_setting_tellfriend_ll);
		// With no SMS handler, tell-a-friend starts nothing at all.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void anAccountWithoutItsOwnCardIsAskedToPhotographIt() throws Exception {
		ActivityMain a = openMyCentre("13918000004", false);
		assertTrue(texts(a).contains("添加名片即可开启更多功能"));
		// Without an own card the own-card row is hidden and the prompt row shown instead.
		assertEquals(View.GONE, a.findViewById(R.id.my_info).getVisibility());
		a.findViewById(R.id.take_ll).performClick();
		Intent camera = nextStarted(2000);
		assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
		// The camera is opened in its PERSON mode to photograph the account's own card.
		assertEquals(ActivityCamera.PERSON, camera.getIntExtra("CameraType", -1));
	}

	@Test
	public void aTrialAccountGetsTheLoginButtonInsteadOfTheAccountRows() throws Exception {
		// A trial account has an empty phone and password.
		Store.User trial = StubServer.store.addUser("", "", Store.STATUS_TRIAL);
		// Fields, login flag and stored preferences are written directly and onHttpLogin is then
		// called, so no login request is made for the trial account.
		app().user.user_id = trial.uid;
		app().user.user_token = trial.token;
		app().user.user_status = Store.STATUS_TRIAL;
		app().isrun.islogin = XmlIsRun.YES;
		PreferencesManager.putEx(app(), app().user);
		AssistantApi.onHttpLogin(app());
		ActivityMain a = launch(ActivityMain.class);
		a.findViewById(R.id.person).performClick();
		idle(500);
		// A trial account hides the export and account rows.
		assertEquals(View.GONE, a.findViewById(R.id.export_all_cards).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.accounts_layout).getVisibility());
		assertFalse(texts(a).contains("导出名片"));
		a.findViewById(R.id.setting_login).performClick();
		Intent login = nextStarted(2000);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		// The login screen is started with both an explicit class and the account login action.
		assertEquals("com.meldetro.account.login", login.getAction());
	}
}
