/*
 * Checks how entry screens route through ActivityMain. Shortcut and notification activities start
 * ActivityMain with FLAG_ACTIVITY_CLEAR_TOP, then their own screen, and finish. clearTopImport
 * picks the detail screen, the processing screen or nothing above main, depending on the card.
 * Without an account only ActivityWelcome starts, and once the user is signed in the same welcome
 * intent continues the route. started() collects the intents so that names() can compare their
 * class names in start order.
 */
package cn.meldetro.ctrl.cleartop;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.main.ActivityRecentPhoto;
import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.app.shortcut.ActivityNotificationDefault;
import cn.meldetro.app.shortcut.ActivityNotificationFinishAll;
import cn.meldetro.app.shortcut.ActivityNotificationUploading;
import cn.meldetro.app.shortcut.ActivityShortCutCamera;
import cn.meldetro.app.shortcut.ActivityShortCutSearch;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClearTopUtilityTest extends HostRun {

	/** The screens the program started, in order. */
	private static List<Intent> started() throws Exception {
		List<Intent> rt = new ArrayList<Intent>();
		// Each intent goes to the front of the list, so the list is the reverse of the order
		// nextStarted yields them. The loop ends when nextStarted returns null within its 300
		// wait.
		for (Intent one; (one = nextStarted(300)) != null; )
			rt.add(0, one);
		return rt;
	}

	private static List<String> names(List<Intent> intents) {
		List<String> rt = new ArrayList<String>();
		for (Intent one : intents)
			rt.add(one.getComponent().getClassName());
		return rt;
	}

	private static List<String> names(Class<?>... classes) {
		List<String> rt = new ArrayList<String>();
		for (Class<?> one : classes)
			rt.add(one.getName());
		return rt;
	}

	/**
	 * Adds a normal-status user with password pass123, stores each given card map under "cards" on
	 * the server, then signs in, so the app starts with that account.
	 */
	private static Store.User account(String phone, Map<String, Object>... cards) throws Exception {
		Store.User u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		for (Map<String, Object> c : cards)
			StubServer.store.put(u, "cards", c);
		signIn(phone, "pass123");
		return u;
	}

	private static Map<String, Object> card(String cid, String fields) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cid", cid);
		m.put("name", "张三");
		m.put("fields", fields);
		m.put("audit", 1);
		m.put("operation", 0);
		// createtime is in seconds, not milliseconds.
		m.put("createtime", System.currentTimeMillis() / 1000);
		return m;
	}

	@Test
	public void shortcutsAndNotificationsOpenMainThenTheirScreen() throws Exception {
		account("13800021051");
		Object[][] cases = {
			{ActivityShortCutCamera.class, names(ActivityMain.class, ActivityCamera.class)},
			{ActivityShortCutSearch.class, names(ActivityMain.class, ActivitySearch.class)},
			{ActivityNotificationUploading.class, names(ActivityMain.class, ActivityRecentPhoto.class)},
			{ActivityNotificationDefault.class, names(ActivityMain.class)},
			{ActivityNotificationFinishAll.class, names(ActivityMain.class)},
		};
		for (Object[] one : cases) {
			// The case table holds Class<?> values in an Object array, so the cast is unchecked.
			@SuppressWarnings("unchecked")
			Activity entry = launch((Class<Activity>) one[0]);
			List<Intent> intents = started();
			assertEquals(one[1], names(intents));
			// The first intent, the one for ActivityMain, must clear the activities above it.
			assertTrue((intents.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void oneCardOpensDetailWhenRecognisedElseProcessing() throws Exception {
		// CT-done-21 (fields "100") is expected to open the detail screen, and CT-wait-21 (fields
		// "1,3") the processing screen.
		account("13800021052", card("CT-done-21", "100"), card("CT-wait-21", "1,3"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ClearTopUtility.clearTopImport(host, 3, "CT-done-21", false);
		List<Intent> intents = started();
		assertEquals(names(ActivityMain.class, ActivityCardDetail.class), names(intents));
		// The detail intent carries the cid in its CID extra.
		assertEquals("CT-done-21", intents.get(1).getStringExtra("CID"));
		ClearTopUtility.clearTopImport(host, 3, "CT-wait-21", false);
		assertEquals(names(ActivityMain.class, ActivityCardProcessing.class), names(started()));
		// An unknown cid opens only ActivityMain.
		ClearTopUtility.clearTopImport(host, 3, "CT-none-21", false);
		assertEquals(names(ActivityMain.class), names(started()));
	}

	@Test
	public void withoutAccountWelcomeComesFirstAndGoesOnAfterLogin() throws Exception {
		launch(ActivityShortCutSearch.class);
		List<Intent> intents = started();
		assertEquals(names(ActivityWelcome.class), names(intents));
		account("13800021053");
		// The welcome intent started before sign-in is relaunched unchanged, and now continues to
		// the main and search screens.
		ActivityWelcome welcome = launch(intents.get(0));
		assertEquals(names(ActivityMain.class, ActivitySearch.class), names(started()));
		assertTrue(welcome.isFinishing());
	}
}
