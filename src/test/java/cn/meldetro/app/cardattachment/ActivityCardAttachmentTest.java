/*
 * Tests a card's attachment screen against the stub server. Each test first calls account(), which
 * signs in an account and fills the shared fields user and card; uploaded, onServer and open all
 * read card, so account() must come first. Pictures reach the server either through the app's own
 * upload request (uploaded) or through the camera helpers of CameraRun, whose result is handed
 * back to the attachment screen by hand with receiveResult. Server state is checked through the
 * app's own list request (onServer) and by downloading the attachment URLs.
 */
package cn.meldetro.app.cardattachment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.camera.CameraRun;
import cn.meldetro.app.carddetail.DetailRun;
import cn.meldetro.app.weixinshare.ShareRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.RtCardAttachment;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.stub.server.Store;

import com.nostra13.universalimageloader.core.ImageLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A card's attachments: taking them with the camera, the list, the full-screen viewer, delete and save. */
public class ActivityCardAttachmentTest extends ShareRun {
	/**
	 * Set by account(); null until it has run.
	 */
	private Store.User user;
	private ModCard card;

	/** A signed-in account whose card the app has synced down. */
	private void account() throws Exception {
		// The card gets a fresh cid, so tests do not see each other's records.
		String cid = newCid();
		user = owner(cid, "张三", "甲公司");
		login(user);
		// Read back from the local database after login, so it is the card as the app stored it;
		// its cid keys every request below.
		card = app().localDB.uiFindCardById(cid);
	}

	/** Pictures already on the server for the card (the app's own upload request); their aids. */
	private List<String> uploaded(int count) throws Exception {
		// Uploads one picture at a time: each request's callback bumps done, and the loop waits
		// for it before sending the next one.
		final List<String> aids = new ArrayList<String>();
		final int[] done = {0};
		for (int i = 0; i < count; i++) {
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// Each picture gets its own colour, so the files differ; for example i = 2 gives
			// rgb(200, 40, 0). With ten pictures the green part stays in range, at most 20 * 9 =
			// 180.
			b.eraseColor(Color.rgb(200, 20 * i, 0));
			// The files stay in the cache as upload0.jpg, upload1.jpg and so on; the long-press
			// test compares the saved gallery file with upload0.jpg.
			File f = new File(app().getCacheDir(), "upload" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			aids.add(UUID.randomUUID().toString().toUpperCase());
			app().httpUtil.requestUploadSingleAttachment(card.cid, aids.get(i), 1, f, (rt, code, info) -> done[0]++);
			// A final copy of i + 1 for the lambda: after the first upload it waits for done == 1,
			// after the second for done == 2.
			final int sent = i + 1;
			assertTrue(idleUntil(() -> done[0] == sent, 30000));
		}
		return aids;
	}

	/** What the server lists for the card. */
	private int onServer() throws Exception {
		// 应用自己的列表或删除请求进行中时再请求会被当作重复而拒绝，所以反复请求
		final RtCardAttachment[] back = new RtCardAttachment[1];
		// At most 20 tries; the loop ends as soon as one request returns a list.
		for (int i = 0; i < 20 && back[0] == null; i++) {
			final boolean[] done = {false};
			app().httpUtil.requestAttachment(card.cid, (rt, code, info) -> {
				back[0] = rt;
				done[0] = true;
			});
			assertTrue(idleUntil(() -> done[0], 30000));
			// Pauses 200 ms only after a refused try, so that the app's own request can finish
			// before the next one.
			idle(back[0] == null ? 200 : 0);
		}
		// The number of attachments the server lists, taken from the returned list's length.
		return back[0].cards.length;
	}

	private ActivityCardAttachment open() throws Exception {
		ActivityCardAttachment a = launch(new Intent(app(), ActivityCardAttachment.class).putExtra("card", card));
		// Gives the new screen time to start its requests before the test looks at it.
		idle(500);
		return a;
	}

	private static int shown(ActivityCardAttachment a) {
		// The grid adapter's count, which includes entries from the local database as well as
		// those from the server.
		return ((GridView) a.findViewById(R.id.card_attachment_grid_view)).getAdapter().getCount();
	}

	/** The screen shows this many once the server's list has come. */
	private static void assertListed(int count, ActivityCardAttachment a) throws Exception {
		assertTrue(idleUntil(() -> shown(a) == count, 30000));
	}

	/** Camera icon → the camera's attachment mode; takes the pictures, closes it and hands back its result. */
	private static List<String> takePictures(ActivityCardAttachment a, int count) throws Exception {
		a.findViewById(R.id.common_camera_icon).performClick();
		// The camera is only asked for, not started, so its intent is fetched and the camera is
		// opened on it here.
		Intent it = nextStarted(3000);
		assertEquals(ActivityCamera.ATTACHMENT, it.getIntExtra("CameraType", 0));
		ActivityCamera cam = CameraRun.openCamera(it).get();
		List<String> aids = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// shoot returns the camera's uuid for the picture, which these tests use as the
			// attachment's aid.
			aids.add(CameraRun.shoot(cam));
			// Finish after each shot keeps that picture before the next shot.
			cam.findViewById(R.id.camera_finish).performClick();
		}
		cam.findViewById(R.id.camera_close_btn).performClick();
		// The attachment screen gets the camera's result code and intent as if the camera had
		// returned.
		shadowOf(a).receiveResult(it, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		return aids;
	}

	@Test
	public void cameraPicturesAreUploadedListedAndServed() throws Exception {
		account();
		ActivityCardAttachment a = open();
		// 服务器的空列表到达后才显示提示
		assertTrue(idleUntil(() -> texts(a).contains("暂无附件，点击右上角相机拍照添加"), 30000));
		final List<String> aids = takePictures(a, 3);
		// Checked at once, without waiting: handing back the camera result is enough to list the
		// three pictures.
		assertEquals(3, shown(a));
		// Waits until every aid's local record reads PASS, which the test takes as the upload
		// being done.
		assertTrue(idleUntil(() -> {
			for (String aid : aids)
				if (app().localDB.getAttachment(aid) == null || !"PASS".equals(app().localDB.getAttachment(aid).fields))
					return false;
			return true;
		}, 30000));

		// 再次打开：联网时从服务器列出，图片由show主机按aid与校验值提供
		ActivityCardAttachment again = open();
		assertListed(3, again);
		for (String aid : aids) {
			File local = UploadPictureTool.getAttachmentFile(app(), aid, false, false);
			String url = app().localDB.getAttachment(aid).attachurl;
			// The attachment URL is the one built from the aid and the MD5 of the user's uid
			// followed by the aid.
			assertEquals(app().httpUtil.requestGetImageUrlAttachment(aid, MD5.encode(user.uid + aid)), url);
			// The host serves the exact bytes of the local picture file, both at the picture URL
			// and at the logo URL.
			assertArrayEquals(Files.readAllBytes(local.toPath()), CameraRun.get(url));
			assertArrayEquals(Files.readAllBytes(local.toPath()), CameraRun.get(app().localDB.getAttachment(aid).attachlogourl));
		}
		// With "0" in place of the uid the checksum does not match, and the download comes back
		// empty.
		assertEquals(0, CameraRun.get(app().httpUtil.requestGetImageUrlAttachment(aids.get(0), MD5.encode("0" + aids.get(0)))).length);
	}

	@Test
	public void viewerShowsPictureAndDeletesOne() throws Exception {
		account();
		List<String> aids = uploaded(3);
		ActivityCardAttachment a = open();
		assertListed(3, a);
		((GridView) a.findViewById(R.id.card_attachment_grid_view)).performItemClick(null, 1, 0);
		Intent it = nextStarted(3000);
		final ActivityAttachmentPhoto photo = launch(it);
		// The title counts from 1: position 1 of 3 pictures reads "(2/3)".
		assertTrue(texts(photo).contains("附件图片(2/3)"));
		assertTrue(idleUntil(() -> photo.picture_iv.mAttachmentDetailAdapter.mCardImages.get(0).getDrawable() instanceof BitmapDrawable, 30000));

		// The aid at position 1 is the picture the delete button removes.
		String deleted = photo.picture_iv.mAttachmentDetailAdapter.mAttachmentList.get(1).aid;
		photo.findViewById(R.id.rightForgetPsdButton).performClick();
		// After the delete, the viewer stays on the second place of the two that are left.
		assertTrue(texts(photo).contains("附件图片(2/2)"));
		assertTrue(idleUntil(() -> onServer() == 2, 30000));
		// Locally the attachment is marked DEL rather than removed.
		assertEquals("DEL", app().localDB.getAttachment(deleted).fields);
		assertTrue(aids.contains(deleted));

		photo.onBackPressed();
		// Only after the viewer's result is handed back does the list show two.
		shadowOf(a).receiveResult(it, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		assertEquals(2, shown(a));
		assertListed(2, open());
	}

	@Test
	public void longPressSavesPictureToGallery() throws Exception {
		// 图片加载器（含磁盘缓存）按本次运行的应用重建，如新进程启动时；它的单例比Robolectric每个测试的应用活得久
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(ImageLoaderUtil.getConfig(app()));
		account();
		uploaded(1);
		ActivityCardAttachment a = open();
		((GridView) a.findViewById(R.id.card_attachment_grid_view)).performItemClick(null, 0, 0);
		final ActivityAttachmentPhoto photo = launch(nextStarted(3000));
		assertTrue(idleUntil(() -> photo.picture_iv.mAttachmentDetailAdapter.mCardImages.get(0).getDrawable() instanceof BitmapDrawable, 30000));
		photo.picture_iv.mAttachmentDetailAdapter.mCardImages.get(0).performLongClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_save).performClick();

		// Exactly one file must be in the public Pictures folder, and its bytes must equal the
		// first uploaded picture's file.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(new File(app().getCacheDir(), "upload0.jpg").toPath()),
				Files.readAllBytes(saved[0].toPath()));
		// The last broadcast must ask the media scanner to scan the saved file.
		Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}

	@Test
	public void offlinePictureStaysOnPhoneAndSyncUploadsItLater() throws Exception {
		account();
		DetailRun.offline();
		ActivityCardAttachment a = open();
		String aid = takePictures(a, 1).get(0);
		assertEquals(1, shown(a));
		ModCardAttachment kept = app().localDB.getAttachment(aid);
		// 2001 and PENDING mark a picture kept on the phone, not yet uploaded; it is also the only
		// entry in the upload queue.
		assertEquals(2001, kept._status.intValue());
		assertEquals("PENDING", kept.fields);
		assertEquals(1, app().localDB.getUploadAttachment().size());
		// The server does not have it yet: its URL gives an empty body.
		assertEquals(0, CameraRun.get(app().httpUtil.requestGetImageUrlAttachment(aid, MD5.encode(user.uid + aid))).length);
		// 离线时列表来自本机数据库
		assertEquals(1, shown(open()));
		// 网络恢复后同步把它传上去
		CameraRun.network(true);
		app().sync.syncImmediately();
		// Polls the download itself until the server serves the picture.
		assertTrue(idleUntil(() -> CameraRun.get(app().httpUtil.requestGetImageUrlAttachment(aid, MD5.encode(user.uid + aid))).length > 0, 30000));
	}

	@Test
	public void deleteTheServerLacksStaysQueuedForSync() throws Exception {
		account();
		// 离线拍下、尚未上传的附件（如UploadAttachmentOnce离线时所存）
		ModCardAttachment pending = UploadPictureTool.buildNewAttachment(UUID.randomUUID().toString().toUpperCase(),
				card.cid, app().netTime.getNetTime(), false);
		pending._status = 2001;
		app().localDB.safePutOne(pending);
		ActivityCardAttachment a = open();
		assertListed(1, a);
		((GridView) a.findViewById(R.id.card_attachment_grid_view)).performItemClick(null, 0, 0);
		// The viewer is opened on the only attachment, the pending one.
		ActivityAttachmentPhoto photo = launch(nextStarted(3000));
		photo.findViewById(R.id.rightForgetPsdButton).performClick();
		idle(1000);
		// Deleting the last picture closes the viewer.
		assertTrue(photo.isFinishing());
		ModCardAttachment deleted = app().localDB.getAttachment(pending.aid);
		assertEquals("DEL", deleted.fields);
		// The status stays 2001 and the record joins the delete queue, so a later sync sends the
		// delete.
		assertEquals(2001, deleted._status.intValue());
		assertEquals(pending.aid, app().localDB.getUploadDeleteAttachment().get(0).aid);
	}

	@Test
	public void tenAttachmentsRefuseTheCamera() throws Exception {
		account();
		uploaded(10);
		ActivityCardAttachment a = open();
		assertListed(10, a);
		a.findViewById(R.id.common_camera_icon).performClick();
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		// At ten attachments the camera icon only shows this message.
		assertEquals("每张名片最多保存10个附件", shadowOf(full).getMessage().toString());
		// No screen is started within 300 ms.
		assertNull(nextStarted(300));
	}

	@Test
	public void longPressOpensCameraForTheCard() throws Exception {
		account();
		ActivityCardAttachment a = open();
		// 按住相机图标超过500毫秒直接打开相机
		a.findViewById(R.id.common_camera_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(700);
		Intent it = nextStarted(3000);
		assertEquals(ActivityCamera.ATTACHMENT, it.getIntExtra("CameraType", 0));
		// The camera intent carries the card, so the picture is tied to it.
		assertEquals(card.cid, ((ModCard) it.getSerializableExtra("card")).cid);
		// 拍下的附件传到该名片的服务器列表
		ActivityCamera cam = CameraRun.openCamera(it).get();
		CameraRun.shoot(cam);
		cam.findViewById(R.id.camera_finish).performClick();
		// The camera is never closed here: the finish button alone gets the picture onto the
		// server's list.
		assertTrue(idleUntil(() -> onServer() == 1, 30000));
	}
}
