/*
 * Checks the daily push. A synced account asks StubServer for its pushed message through
 * pushSaveCard.run() and shows it as a notification. The day is kept in other.pushSaveCardDate, so
 * a second request on the same day is skipped, and a message already shown is not shown again.
 */
package cn.meldetro.ctrl.sync;

import android.content.Intent;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.meldetro.app.HostRun;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.stub.server.CardPush;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static cn.meldetro.ctrl.sync.SyncNotificationTest.notifications;
import static cn.meldetro.ctrl.sync.SyncNotificationTest.shown;
import static cn.meldetro.ctrl.sync.SyncNotificationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Messages the server pushes to a synced account, asked for once a day and shown as notifications. */
public class PushSaveCardTest extends HostRun {
	/**
	 * The notification id is the push type plus 4352 + 50: type 1 gives 4403 and type 2 gives
	 * 4404.
	 */
	static final int NOTICE = 1 + 4352 + 50, LINK = 2 + 4352 + 50;

	private Store.User signedIn(String phone) throws Exception {
		Store.User u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		signIn(phone, "pass123");
		// 推送只给同步过的用户
		assertTrue(idleUntil(() -> app().eventAssistant.getStatus(DefineFace.ASSISTANT_HTTP) == DefineFace.ASSISTANT_HTTP_DOWNLOADED, 30000));
		return u;
	}

	/** The app asks the server for its push now (as its timer does) and shows it as notification id. */
	private static void askAndShow(int id) throws Exception {
		app().pushSaveCard.run();
		assertTrue(idleUntil(() -> shown(id) != null, 30000));
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void aPushedLinkIsNotifiedAndTheNotificationOpensIt() throws Exception {
		Store.User u = signedIn("13919000011");
		CardPush.send(u, 2, "名片夹新功能上线了", "http://www.cardapp.example/news.html");
		askAndShow(LINK);
		assertEquals("名片夹 / 名片夹新功能上线了", text(LINK));
		// Sending the notification's intent must start a VIEW intent on the pushed URL.
		shown(LINK).contentIntent.send();
		Intent opened = nextStarted(2000);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.cardapp.example/news.html", opened.getDataString());
	}

	@Test
	public void theServerIsAskedOnceADayAndAPushIsShownOnce() throws Exception {
		Store.User u = signedIn("13919000012");
		CardPush.send(u, 1, "今天拍了3张名片", "");
		askAndShow(NOTICE);
		// Cancelling keeps shown(NOTICE) null unless the app posts again.
		notifications().cancelAll();

		// 当天不再要
		CardPush.send(u, 1, "今天拍了5张名片", "");
		app().pushSaveCard.run();
		idle(1000);
		assertNull(shown(NOTICE));

		// 第二天要到新的推送
		app().other.pushSaveCardDate = "2000-01-01";
		askAndShow(NOTICE);
		assertEquals("名片夹 / 今天拍了5张名片", text(NOTICE));
		notifications().cancelAll();

		// 再一天服务器没有新的推送：显示过的不再显示
		app().other.pushSaveCardDate = "2000-01-02";
		app().pushSaveCard.run();
		// The stored day turning to today shows that this run has finished; the short idle then
		// gives any notification time to appear.
		assertTrue(idleUntil(() -> today().equals(app().other.pushSaveCardDate), 30000));
		idle(300);
		assertNull(shown(NOTICE));
	}
}
