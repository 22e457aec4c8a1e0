/*
 * Checks sync with StubServer through FragmentMainTest's openMain, card, fragment and rows. Cards
 * held on the server appear after a login through the UI. Server-side additions and operation-2
 * deletions arrive when screenOffAndOn brings the app back. A local edit is marked 2001 and
 * uploaded, an edit the server refuses stays queued, and a card stuck in recognition is fetched
 * again on its own.
 */
package cn.meldetro.ctrl.sync;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.main.FragmentMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.Store;

import static cn.meldetro.app.main.FragmentMainTest.card;
import static cn.meldetro.app.main.FragmentMainTest.fragment;
import static cn.meldetro.app.main.FragmentMainTest.openMain;
import static cn.meldetro.app.main.FragmentMainTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sync with the server: download after login and on return to the app, upload of edits, recheck of stuck cards. */
public class SyncApiTest extends HostRun {

	/**
	 * Some seconds after the login the person turns the screen off and on: the app comes back to the
	 * foreground and syncs (it syncs so at most every 5 s, by the clock).
	 */
	static void screenOffAndOn() throws Exception {
		// Waits, with a 6 s limit, until five seconds from now have passed on the wall clock, so
		// the throttle lets the return sync run.
		long end = System.currentTimeMillis() + 5000;
		idleUntil(() -> System.currentTimeMillis() > end, 6000);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(200);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
	}

	@Test
	public void cardsTheServerHoldsForTheAccountAppearInTheListAfterLogin() throws Exception {
		Store.User u = StubServer.store.addUser("13912000001", "pass123", Store.STATUS_NORMAL);
		StubServer.store.put(u, "cards", card("sy1a", "张三", "甲公司", "经理"));
		StubServer.store.put(u, "cards", card("sy1b", "李四", "乙公司", ""));
		Activity login = launch(ActivityLogin.class);
		((EditText) login.findViewById(R.id.login_account_et)).setText("13912000001");
		((EditText) login.findViewById(R.id.login_password_et)).setText("pass123");
		login.findViewById(R.id.login_login_btn).performClick();
		ActivityMain main = (ActivityMain) follow(5000);
		FragmentMain f = fragment(main);
		assertTrue(idleUntil(() -> rows(f).contains("张三") && rows(f).contains("李四"), 30000));
		// The count row must also report two contacts.
		assertTrue(rows(f).contains("2位联系人"));
	}

	@Test
	public void changesMadeOnTheServerComeDownWhenTheAppReturnsAndRefreshTheList() throws Exception {
		ActivityMain a = openMain("13912000002", card("sy2a", "张三", "甲公司", ""), card("sy2b", "李四", "乙公司", ""));
		Store.User u = StubServer.store.byPhone("13912000002");
		FragmentMain f = fragment(a);
		StubServer.store.put(u, "cards", card("sy2c", "王五", "丙公司", ""));
		Map<String, Object> gone = card("sy2b", "李四", "乙公司", "");
		// operation 2 on an existing cid marks the card as deleted on the server, and the list
		// must drop it.
		gone.put("operation", 2);
		StubServer.store.put(u, "cards", gone);
		screenOffAndOn();
		assertTrue(idleUntil(() -> rows(f).contains("王五") && !rows(f).contains("李四"), 30000));
	}

	@Test
	public void aCardEditedOnThePhoneIsUploadedToTheServer() throws Exception {
		openMain("13912000003", card("sy3a", "张三", "甲公司", ""));
		Store.User u = StubServer.store.byPhone("13912000003");
		ModCard edited = (ModCard) app().localDB.uiFindCardById("sy3a").clone();
		edited.duty = "总经理";
		app().localDB.uiUpdateCard(edited);
		// uiUpdateCard marks the card 2001; once the upload succeeds the status returns to 0.
		assertEquals(2001, (int) app().localDB.uiFindCardById("sy3a")._status);
		screenOffAndOn();
		assertTrue(idleUntil(() -> "总经理".equals(u.records("cards").get("sy3a").get("duty")), 30000));
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById("sy3a")._status == 0, 30000));
	}

	@Test
	public void anEditRefusedByTheServerStaysWaitingForTheNextUpload() throws Exception {
		openMain("13912000004", card("sy4a", "张三", "甲公司", ""));
		Store.User u = StubServer.store.byPhone("13912000004");
		u.token = StubServer.store.newToken(); // signed in elsewhere: this phone's token no longer holds
		ModCard edited = (ModCard) app().localDB.uiFindCardById("sy4a").clone();
		edited.duty = "总经理";
		app().localDB.uiUpdateCard(edited);
		screenOffAndOn();
		// Gives the refused sync time to finish before checking that nothing moved.
		idle(3000);
		// The server copy keeps its empty duty.
		assertEquals("", u.records("cards").get("sy4a").get("duty"));
		assertEquals(2001, (int) app().localDB.uiFindCardById("sy4a")._status);
		// The edited card is still the only entry in the upload queue.
		assertEquals(1, app().localDB.uploadGet(ModCard.class).length);
	}

	@Test
	public void aCardStuckInRecognitionIsRecheckedAndTakesTheServersResult() throws Exception {
		openMain("13912000005");
		Store.User u = StubServer.store.byPhone("13912000005");
		// uploaded six minutes ago (as the upload leaves it) and never came down since
		ModCard stuck = new ModCard();
		stuck.cid = "sy5a";
		stuck.pic = "sy5a_a";
		stuck._status = 1003;
		stuck.updatetime = app().netTime.getNetTime() - 360;
		app().localDB.safePutOne(stuck);
		// A card with status 1003 reads as state 1 while it waits.
		assertEquals(1, app().localDB.uiFindCardById("sy5a").getState());
		StubServer.store.put(u, "cards", card("sy5a", "赵六", "丁公司", ""));
		// Kept to show that the recheck fetched this one card without a full download, which would
		// have moved get_time_sync.
		long lastDownload = app().user.get_time_sync;
		screenOffAndOn();
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById("sy5a").getState() == 3, 30000));
		assertEquals("赵六", app().localDB.uiFindCardById("sy5a").name);
		assertEquals(lastDownload, (long) app().user.get_time_sync);
	}
}
