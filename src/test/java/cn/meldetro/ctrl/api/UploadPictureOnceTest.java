/*
 * Checks the picture upload after a card is taken with CameraRun's helpers. Offline, the card gets
 * status 1004 and goes into UploadPictureTool's fail list; once the network returns it reaches
 * state 3, and the server serves the same bytes as the local picture. When the server refuses the
 * token, the camera warns at once and the card ends at 1004 with a card.upload.code.fail broadcast
 * and no server record, while the photo stays on disk.
 */
package cn.meldetro.ctrl.api;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.camera.CameraRun;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading the card pictures: failures, retries and the pictures the server then serves. */
public class UploadPictureOnceTest extends CameraRun {

	@Test
	public void uploadWithoutNetworkIsMarkedFailedAndSentWhenWifiComesBack() throws Exception {
		Store.User u = signedIn("13823003001");
		network(false);
		final ModCard card = takeCard(u, "陈十三");
		assertEquals(1004, card._status.intValue());
		assertEquals(card.cid, UploadPictureTool.getFails(app())[0].cid);
		// The server holds a record for the cid, but no pic in it yet.
		assertNull(u.records("cards").get(card.cid).get("pic"));

		network(true);
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById(card.cid).getState() == 3, 30000));
		ModCard done = app().localDB.uiFindCardById(card.cid);
		assertEquals("陈十三", done.name);
		// The bytes of the local picture file must come back unchanged from both the full URL and
		// the q URL.
		byte[] taken = Files.readAllBytes(UploadPictureTool.getPicFile(app(), done.pic, false, false).toPath());
		assertArrayEquals(taken, get(CacheCardDetailApi.sub_getUrl(app(), done)));
		assertArrayEquals(taken, get(CacheCardDetailApi.sub_getQUrl(app(), done)));
	}

	@Test
	public void refusedUploadGoesStraightToGdAndIsAnnouncedFailed() throws Exception {
		Store.User u = signedIn("13823003002");
		// 服务器不再接受这次登录：ping和上传都被拒绝
		u.token = "expired";
		ActivityCamera cam = openCamera(new Intent(app(), ActivityCamera.class)
				.putExtra("CameraType", ActivityCamera.COMMON)).get();
		// The warning comes as the camera opens, before anything is shot.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不稳定", shadowOf(warn).getTitle().toString());
		assertEquals("名片会在网络通畅时自动完成识别", shadowOf(warn).getMessage().toString());

		final String cid = shoot(cam);
		cam.findViewById(cn.meldetro.bcontacts.activity.R.id.camera_finish).performClick();
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById(cid)._status == 1004, 30000));
		boolean announced = false;
		// Scans all the broadcasts the app sent for the failure action.
		for (Intent sent : shadowOf(app()).getBroadcastIntents())
			announced |= "card.upload.code.fail".equals(sent.getAction());
		assertTrue(announced);
		assertNull(u.records("cards").get(cid));
		assertTrue(new File(UploadPictureTool.getPicFile(app(), cid + "_a", false, false).getPath()).exists());
	}
}
