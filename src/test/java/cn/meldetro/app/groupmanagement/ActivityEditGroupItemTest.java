/*
 * Covers the recent-photos screen and its group editing, with CameraRun taking cards for a
 * signed-in stub user. The first test lists one recognised card and one still waiting, and checks
 * that each entry opens the right screen. It then enters edit mode and starts the group
 * text-message action. The second test takes two cards offline so both fail to upload. It then
 * uses ListenerUploadFaiureRecentDialog choices to delete one card and, once the network is back,
 * to send the other again.
 */
package cn.meldetro.app.groupmanagement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meldetro.app.camera.CameraRun;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.main.ActivityRecentPhoto;
import cn.meldetro.app.main.ListenerUploadFaiureRecentDialog;
import cn.meldetro.app.managemultypeople.ActivityManageMultyPeople;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recent photos (ActivityRecentPhoto) and its group editing (ActivityEditGroupItem). */
public class ActivityEditGroupItemTest extends CameraRun {

	@Test
	public void recentPhotosSplitCardsInRecognitionAndEditListsThemForGroupActions() throws Exception {
		Store.User u = signedIn("13823002001");
		ActivityMain main = launch(ActivityMain.class);
		final ModCard done = takeCard(u, "冯十二");
		ModCard waiting = takeCard(u, null);
		// The named card must reach state 3 before the list is opened, so the count of cards still
		// in recognition is exactly 1.
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById(done.cid).getState() == 3, 30000));
		clickText(main, "最近拍摄");
		Intent toRecent = nextStarted(3000);
		ActivityRecentPhoto recent = launch(toRecent);
		assertTrue(texts(recent).containsAll(java.util.Arrays.asList(
				"正在识别或识别失败的名片(1)", "名片处理中...", "最近拍摄", "冯十二")));

		clickText(recent, "名片处理中...");
		Intent processing = nextStarted(3000);
		assertEquals(ActivityCardProcessing.class.getName(), processing.getComponent().getClassName());
		// The in-progress entry must lead to the processing screen of the waiting card, not the
		// finished one.
		assertEquals(waiting.cid, processing.getStringExtra("CID"));
		clickText(recent, "冯十二");
		Intent detail = nextStarted(3000);
		assertEquals(ActivityCardDetail.class.getName(), detail.getComponent().getClassName());

		recent.findViewById(R.id.edit).performClick();
		Intent toEdit = nextStarted(3000);
		assertEquals("最近拍摄", toEdit.getStringExtra("title"));
		Activity edit = launch(toEdit);
		assertTrue(texts(edit).contains("冯十二"));
		edit.findViewById(R.id.menu_group_sms).performClick();
		Intent sms = nextStarted(3000);
		assertEquals(ActivityManageMultyPeople.class.getName(), sms.getComponent().getClassName());
		assertEquals(ActivityManageMultyPeople.GROUP_SMS, sms.getIntExtra(ActivityManageMultyPeople.OPERATION_TYPE, -1));
	}

	@Test
	public void failedUploadInRecentPhotosCanBeDeletedOrSentAgain() throws Exception {
		final Store.User u = signedIn("13823002002");
		network(false);
		ModCard lost = takeCard(u, null);
		final ModCard again = takeCard(u, null);
		// With the network off the card is kept at state -1, and the list then counts both cards
		// as in progress and shows an upload-failure mark.
		assertEquals(-1, app().localDB.uiFindCardById(lost.cid).getState());
		ActivityRecentPhoto recent = launch(ActivityRecentPhoto.class);
		assertTrue(texts(recent).contains("正在识别或识别失败的名片(2)"));
		assertTrue(texts(recent).contains("上传失败"));

		// 上传失败的对话框：删除
		new ListenerUploadFaiureRecentDialog(recent, lost).onClick(null, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(2, app().localDB.uiFindCardById(lost.cid).operation.intValue());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(recent).contains("正在识别或识别失败的名片(1)"));

		// 网络恢复后：重新上传
		network(true);
		new ListenerUploadFaiureRecentDialog(recent, again).onClick(null, 1);
		assertTrue(idleUntil(() -> u.records("cards").get(again.cid) != null, 30000));
		assertTrue(idleUntil(() -> !texts(recent).contains("上传失败"), 30000));
		// The deleted card was never uploaded, so the server must still lack it after the other
		// card's upload succeeds.
		assertFalse(u.records("cards").containsKey(lost.cid));
	}
}
