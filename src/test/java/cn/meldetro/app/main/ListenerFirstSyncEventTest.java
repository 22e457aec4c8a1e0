/*
 * Tests the progress dialog and the retry prompt of the first card download after login.
 * mainBeforeFirstDownload writes a login straight into the app's user state and preferences,
 * resets the guide's saved state, launches the main screen and waits for the home assistant to
 * report focus. networkBack then broadcasts a connectivity change, which is what starts the
 * download in these tests. shownProgress picks the download dialog out of every shown dialog by
 * its message text.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.meldetro.app.HostRun;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.Store;

import static cn.meldetro.app.main.FragmentMainTest.card;
import static cn.meldetro.app.main.FragmentMainTest.fragment;
import static cn.meldetro.app.main.FragmentMainTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first download after login: progress while it runs, the retry prompt when the network is down. */
public class ListenerFirstSyncEventTest extends HostRun {

	/**
	 * The phone kept a login whose first download never finished (the guide was seen before): the
	 * main screen opens on it, and the download starts when the network comes back.
	 */
	static ActivityMain mainBeforeFirstDownload(Store.User u) throws Exception {
		app().user.user_id = u.uid;
		app().user.user_token = u.token;
		app().user.user_account = u.phone;
		app().user.user_status = u.status;
		app().isrun.islogin = XmlIsRun.YES;
		PreferencesManager.putEx(app(), app().user);
		app().firstIntoMainPage.initShared();
		ActivityMain a = launch(ActivityMain.class);
		// the app has come to the foreground (a sync it starts then finds no login yet)
		assertTrue(idleUntil(() -> app().eventAssistant.getStatus(DefineFace.ASSISTANT_HOME) == DefineFace.ASSISTANT_HOME_FOCUS, 30000));
		return a;
	}

	static void networkBack() {
		// Sends a bare CONNECTIVITY_ACTION with no extras; the tests only need the broadcast, not
		// any real network state.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	static ProgressDialog shownProgress() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) d.findViewById(android.R.id.message);
			// Matching on the message text separates the download dialog from any other dialog
			// shown during the run. null means it was never shown.
			if (d instanceof ProgressDialog && "正在下载名片数据…".equals(message.getText().toString()))
				return (ProgressDialog) d;
		}
		return null;
	}

	@Test
	public void firstDownloadShowsProgressUntilTheAccountsCardsAreIn() throws Exception {
		Store.User u = StubServer.store.addUser("13913000001", "pass123", Store.STATUS_NORMAL);
		StubServer.store.put(u, "cards", card("fs1a", "张三", "甲公司", ""));
		ActivityMain a = mainBeforeFirstDownload(u);
		// No progress dialog before the broadcast shows that the download waits for the network.
		assertNull(shownProgress());
		networkBack();
		assertTrue(idleUntil(() -> shownProgress() != null, 30000));
		// shownProgress keeps finding the dialog after it closes, since getShownDialogs lists
		// dialogs that have been shown, so isShowing turning false marks the end of the download.
		assertTrue(idleUntil(() -> !shownProgress().isShowing(), 30000));
		assertTrue(rows(fragment(a)).contains("张三"));
		assertTrue(app().user.get_time_sync > 0);
	}

	@Test
	public void networkDownDuringTheFirstDownloadOffersARetryThatFetchesTheCards() throws Exception {
		Store.User u = StubServer.store.addUser("13913000002", "pass123", Store.STATUS_NORMAL);
		StubServer.store.put(u, "cards", card("fs2a", "李四", "乙公司", ""));
		ActivityMain a = mainBeforeFirstDownload(u);
		// Stopping the stub server makes the download fail. The finally block restarts it even if
		// the wait fails, so the retry below and later tests find the server up.
		StubServer.stop();
		try {
			networkBack();
			assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
		} finally {
			StubServer.start();
		}
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载失败", shadowOf(retry).getTitle().toString());
		assertEquals("名片数据没有下载完，是否继续下载？", shadowOf(retry).getMessage().toString());
		assertFalse(shownProgress().isShowing());
		// get_time_sync staying at 0 shows that the failed download did not count as a finished
		// sync.
		assertEquals(0L, (long) app().user.get_time_sync);

		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> rows(fragment(a)).contains("李四"), 30000));
		assertFalse(retry.isShowing());
	}

	@Test
	public void aTrialAccountsFirstDownloadRunsWithoutProgress() throws Exception {
		Store.User u = StubServer.store.addUser("", "", Store.STATUS_TRIAL);
		StubServer.store.put(u, "cards", card("fs3a", "王五", "丙公司", ""));
		ActivityMain a = mainBeforeFirstDownload(u);
		networkBack();
		assertTrue(idleUntil(() -> rows(fragment(a)).contains("王五"), 30000));
		// A trial account gets its cards without the progress dialog ever being shown.
		assertNull(shownProgress());
	}
}
