/*
 * Checks the notifications about recognition progress. photographed() stores a card with an upload
 * status and hands it to syncNotification.onNewCard. Status 1002 posts UPLOADING, 1003 posts
 * RECOGNISING and 1004 posts FAILED, while a server result posts DONE and removes RECOGNISING.
 * tap() sends a notification's intent, launches the handler activity it starts, and reports the
 * screen opened above ActivityMain; PushSaveCardTest reuses shown and text.
 */
package cn.meldetro.ctrl.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.main.ActivityRecentPhoto;
import cn.meldetro.app.shortcut.ActivityNotificationFinishAll;
import cn.meldetro.app.shortcut.ActivityNotificationFinishWfsb;
import cn.meldetro.app.shortcut.ActivityNotificationQueueUp;
import cn.meldetro.app.shortcut.ActivityNotificationUploadFail;
import cn.meldetro.app.shortcut.ActivityNotificationUploading;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.Store;

import static cn.meldetro.app.main.FragmentMainTest.card;
import static cn.meldetro.app.main.FragmentMainTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications about photographed cards on their way through recognition, and where a tap on them leads. */
public class SyncNotificationTest extends HostRun {
	/**
	 * Consecutive ids from 4352 to 4355, one per stage.
	 */
	static final int UPLOADING = 4352, RECOGNISING = 4353, DONE = 4354, FAILED = 4355;

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Notification shown(int id) {
		// Null when nothing with that id is posted.
		return shadowOf(notifications()).getNotification(id);
	}

	static String text(int id) {
		Notification n = shown(id);
		// Joins the title and content text as "title / text", or gives null when nothing is shown,
		// so one assertion covers both.
		return n == null ? null : shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText();
	}

	/** A photographed card as its upload leaves it (status 1002 sending, 1003 sent, 1004 failed). */
	public static ModCard photographed(String cid, int status) {
		ModCard c = new ModCard();
		c.cid = cid;
		c.pic = cid + "_a.jpg";
		c.createtime = app().netTime.getNetTime();
		c._status = status;
		c.updatetime = app().netTime.getNetTime();
		app().localDB.safePutOne(c);
		app().syncNotification.onNewCard(c);
		return c;
	}

	/** Taps the notification: the main screen opens, and the screen above it (class and CID), if any. */
	static String[] tap(int id, Class<?> notificationScreen) throws Exception {
		// Drops earlier starts, so the first intent read is the one this tap starts.
		shadowOf(app()).clearNextStartedActivities();
		shown(id).contentIntent.send();
		Intent handler = nextStarted(2000);
		assertEquals(notificationScreen.getName(), handler.getComponent().getClassName());
		// The handler does the routing, so it is launched to see what it starts next.
		launch(handler);
		boolean main = false;
		String[] above = {null, null};
		// The first read waits up to 2000; later reads take whatever is already queued until none
		// is left. Each non-main intent overwrites above, so the last one wins.
		for (Intent next = nextStarted(2000); next != null; next = shadowOf(app()).getNextStartedActivity()) {
			if (next.getComponent().getClassName().equals(ActivityMain.class.getName()))
				main = true;
			else
				above = new String[] {next.getComponent().getClassName(), next.getStringExtra("CID")};
		}
		assertTrue(main);
		// Stays {null, null} when only ActivityMain opened.
		return above;
	}

	@Test
	public void aCardBeingRecognisedIsNotifiedAndTheNotificationOpensIt() throws Exception {
		openMain("13919000001");
		photographed("nt1a", 1003);
		assertEquals("名片识别中 / 1张名片正在识别...", text(RECOGNISING));
		String[] opened = tap(RECOGNISING, ActivityNotificationQueueUp.class);
		assertEquals(ActivityCardProcessing.class.getName(), opened[0]);
		assertEquals("nt1a", opened[1]);
	}

	@Test
	public void whenTheServerHasReadTheCardTheDoneNotificationOpensTheList() throws Exception {
		openMain("13919000002");
		Store.User u = StubServer.store.byPhone("13919000002");
		photographed("nt2a", 1003);
		StubServer.store.put(u, "cards", card("nt2a", "赵六", "丁公司", "经理"));
		// The server now holds the card with its recognised fields, so the wait ends once DONE is
		// posted.
		assertTrue(idleUntil(() -> shown(DONE) != null, 30000));
		assertEquals("名片全部识别完毕 / 1张名片已存入联系人列表", text(DONE));
		assertNull(shown(RECOGNISING));
		// Finish-all opens nothing above the list.
		assertNull(tap(DONE, ActivityNotificationFinishAll.class)[0]);
		assertEquals(3, app().localDB.uiFindCardById("nt2a").getState());
	}

	@Test
	public void aCardTheServerCannotReadIsNotifiedAndOpensTheRecentPhotos() throws Exception {
		openMain("13919000003");
		Store.User u = StubServer.store.byPhone("13919000003");
		photographed("nt3a", 1003);
		Map<String, Object> unreadable = card("nt3a", "", "", "");
		// With empty fields and audit 3 the server's copy counts as unreadable, and the card ends
		// in state 4.
		unreadable.put("fields", "");
		unreadable.put("audit", 3);
		StubServer.store.put(u, "cards", unreadable);
		assertTrue(idleUntil(() -> shown(DONE) != null, 30000));
		assertEquals("有名片无法识别 / 试试找个纯色背景，在光线好的环境中拍摄。", text(DONE));
		assertEquals(ActivityRecentPhoto.class.getName(), tap(DONE, ActivityNotificationFinishWfsb.class)[0]);
		assertEquals(4, app().localDB.uiFindCardById("nt3a").getState());
	}

	@Test
	public void aFailedUploadIsNotifiedAndOpensTheRecentPhotos() throws Exception {
		openMain("13919000004");
		photographed("nt4a", 1004);
		assertEquals("名片上传失败 / 1张名片上传失败，请在网络良好时重试。", text(FAILED));
		String[] opened = tap(FAILED, ActivityNotificationUploadFail.class);
		assertEquals(ActivityRecentPhoto.class.getName(), opened[0]);
	}

	@Test
	public void aCardStillUploadingIsNotifiedAndOpensTheRecentPhotos() throws Exception {
		openMain("13919000005");
		photographed("nt5a", 1002);
		assertNotNull(shown(UPLOADING));
		assertEquals("名片正在准备识别中 / 1张名片正在提交至名片夹", text(UPLOADING));
		String[] opened = tap(UPLOADING, ActivityNotificationUploading.class);
		assertEquals(ActivityRecentPhoto.class.getName(), opened[0]);
	}
}
