/*
 * Drives the screen that follows a scanned card while it is being recognised, using CameraRun
 * helpers to sign in, take cards and edit the stub server's records. The first test waits for
 * recognition to finish and expects the screen to start the card detail and close. The others
 * exercise its retake, delete and menu actions. Retake is followed through ActivityMain's result
 * handling into the camera, whose finish button starts processing for the new card. The test then
 * checks that the old card ends with operation 2 and that its tag and note are found on the new
 * card.
 */
package cn.meldetro.app.cardprocessing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.camera.CameraRun;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.ActivityCardEdit;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCardProcessingTest extends CameraRun {

	/**
	 * Only the card id goes into the Intent, under the key ActivityCardProcessing.CID.
	 */
	static Intent processing(ModCard card) {
		return new Intent(app(), ActivityCardProcessing.class).putExtra(ActivityCardProcessing.CID, card.cid);
	}

	@Test
	public void processingFollowsTheCardUntilRecognisedThenOpensItsDetail() throws Exception {
		Store.User u = signedIn("13823001001");
		ModCard card = takeCard(u, null);
		// 服务器上有人读出了名片，还没完成
		recognisedAs(u, card.cid, "周九", "丙公司");
		final ActivityCardProcessing p = launch(processing(card));
		// Either status text is accepted because the card may still be read automatically or
		// already wait for manual checking when the screen first draws.
		assertTrue(texts(p).contains("正在识别") || texts(p).contains("正在人工校对"));
		p.findViewById(R.id.accurate_recognition).performClick();
		assertEquals("已申请精准识别", ShadowToast.getTextOfLatestToast());
		// Once the request is made the button is hidden, so a second accurate-recognition request
		// cannot be made from the same screen.
		assertFalse(p.findViewById(R.id.accurate_recognition).isShown());

		// 进入页面时已请求加速识别，同步带回完成的名片
		Intent detail = nextStarted(30000);
		assertEquals(ActivityCardDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(card.cid, detail.getStringExtra("CID"));
		assertTrue(p.isFinishing());
		// Opening the detail is not enough: the local card must also end at state 3 with the name
		// the server recognised.
		assertEquals(3, app().localDB.uiFindCardById(card.cid).getState());
		assertEquals("周九", app().localDB.uiFindCardById(card.cid).name);
	}

	@Test
	public void retakeFromTheListReplacesTheCardKeepingItsTagsAndNote() throws Exception {
		Store.User u = signedIn("13823001002");
		ActivityMain main = launch(ActivityMain.class);
		final ModCard old = takeCard(u, null);
		// 服务器上已读出姓名(1)和公司(8)，等人工校对
		recognisedAs(u, old.cid, "吴十", "丁公司");
		// A copy of the server record is edited and put back through the store, rather than the
		// map the store returned being changed in place.
		Map<String, Object> read = new LinkedHashMap<String, Object>(u.records("cards").get(old.cid));
		read.put("fields", "1,8");
		StubServer.store.put(u, "cards", read);
		// Waiting for the name in the main list ensures the edited record has reached the app
		// before a tag and a note are attached to the card locally.
		assertTrue(idleUntil(() -> texts(main).contains("吴十"), 30000));
		ModTag tag = app().localDB.uiAddTag("客户", "TAG-RETAKE-1");
		app().localDB.uiAddTagcard(tag, old);
		app().localDB.uiAddNote(old.cid, "展会上认识");
		clickText(main, "吴十");
		Intent toProcessing = nextStarted(3000);
		ActivityCardProcessing p = launch(toProcessing);
		p.findViewById(R.id.retake_card).performClick();
		assertTrue(p.isFinishing());
		assertEquals(ActivityCardProcessing.RESULT_RETAKE_CARD, shadowOf(p).getResultCode());
		// The processing screen's result code and Intent are fed to the main screen through its
		// shadow, and the camera Intent checked next comes from that delivery.
		shadowOf(main).receiveResult(toProcessing, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

		Intent toCamera = nextStarted(3000);
		// The camera receives the whole old card as a Serializable under DEL_CARD.
		assertEquals(old.cid, ((ModCard) toCamera.getSerializableExtra(ActivityCamera.DEL_CARD)).cid);
		ActivityController<ActivityCamera> ctl = openCamera(toCamera);
		String cid = shoot(ctl.get());
		ctl.get().findViewById(R.id.camera_finish).performClick();
		assertTrue(ctl.get().isFinishing());
		Intent next = nextStarted(3000);
		assertEquals(ActivityCardProcessing.class.getName(), next.getComponent().getClassName());
		assertEquals(cid, next.getStringExtra(ActivityCardProcessing.CID));

		// After the new shot the old card has operation 2, while its tag and its note are found on
		// the new card.
		assertEquals(2, app().localDB.uiFindCardById(old.cid).operation.intValue());
		ModCard now = app().localDB.uiFindCardById(cid);
		assertTrue(app().localDB.uiGetCardTags(now).contains("TAG-RETAKE-1"));
		List<ModNote> notes = app().localDB.uiGetNotesOfCard(now);
		assertEquals("展会上认识", notes.get(0).note);
	}

	@Test
	public void deleteAsksFirstThenRemovesTheCard() throws Exception {
		Store.User u = signedIn("13823001003");
		ModCard card = takeCard(u, null);
		ActivityCardProcessing p = launch(processing(card));
		p.findViewById(R.id.card_processing_bottom_delete_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button must leave both the screen and the card untouched; this is checked
		// before the delete is tried again with the positive button.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(p.isFinishing());
		assertFalse(2 == app().localDB.uiFindCardById(card.cid).operation.intValue());

		p.findViewById(R.id.card_processing_bottom_delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(2, app().localDB.uiFindCardById(card.cid).operation.intValue());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOffersTheCardActionsAndEditOpensTheEditor() throws Exception {
		Store.User u = signedIn("13823001004");
		ModCard card = takeCard(u, null);
		ActivityCardProcessing p = launch(processing(card));
		((CommonTopView) p.findViewById(R.id.card_process_topView)).getmRightSelectLayout().performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		// The popup's texts are compared as an ordered list, so the order of the menu items is
		// part of what is tested.
		assertEquals(Arrays.asList("编辑名片", "保存到通讯录", "分享到微信", "短信发送名片", "删除名片"), textsOf(menu));
		clickText(menu, "编辑名片");
		Intent edit = nextStarted(3000);
		assertEquals(ActivityCardEdit.class.getName(), edit.getComponent().getClassName());
		// The editor gets the whole card as a Serializable under ActivityCardProcessing.CARD,
		// while the processing screen got only the id.
		assertEquals(card.cid, ((ModCard) edit.getSerializableExtra(ActivityCardProcessing.CARD)).cid);
	}
}
