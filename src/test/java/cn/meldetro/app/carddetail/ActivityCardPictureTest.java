/*
 * Tests the full-screen picture screen of a card, reached from the card detail. Each test sets up
 * a card whose front on the server is a 400 × 300 PNG with a dark 300 × 200 box in it, signs in,
 * opens ActivityCardDetail and taps its photo to reach ActivityCardPicture. From there the tests
 * switch picstatus between 2 and 1 with the top-bar toggle, rotate a side and upload it on pause,
 * save the source picture, and crop by four corners in EditPhotoActivity. Each step is checked
 * against both the server's record and the local DB.
 */
package cn.meldetro.app.carddetail;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A card's pictures: full screen from the detail, source or cut, saved to the gallery, cropped by four corners. */
public class ActivityCardPictureTest extends DetailRun {

	/** A card whose front the server holds (a 400 × 300 picture with the card at 50,40 300 × 200), cut or not. */
	private void pictured(String cid, boolean cut) throws Exception {
		// The card has no mobile and no address. login() must run before upload(), because
		// upload() sends the picture through the signed-in app.
		account(card(cid, "杨一", "经理", "甲公司", "", ""));
		login();
		// The dark box starts at 50,40 and is 300 × 200 inside the 400 × 300 picture. The crop
		// test later expects the cut to be 300 × 200, within 2 px.
		upload(cid, "a", photo(400, 300, 50, 40, 300, 200));
		if (cut) {
			// The changed record starts as a copy of the server's current one, so every other
			// uploaded field stays as it was. Only picstatus becomes 2, which is the cut state.
			Map<String, Object> c = new LinkedHashMap<String, Object>(user.records("cards").get(cid));
			c.put("picstatus", 2);
			StubServer.store.put(user, "cards", c);
			// The test waits until the local copy also has picstatus 2, so the detail opened next
			// starts in the cut state.
			syncDown(() -> app().localDB.uiFindCardById(cid).picstatus == 2);
		}
	}

	/** The detail's photo tapped, once it has loaded: the full-screen pictures. */
	private ActivityCardPicture openPicture(ActivityCardDetail d) throws Exception {
		// The photo only gets its click listener once the picture has loaded. A tap before that
		// would start nothing.
		assertTrue(idleUntil(() -> d.findViewById(R.id.card_photo_image).hasOnClickListeners(), 30000));
		d.findViewById(R.id.card_photo_image).performClick();
		Intent next = nextStarted(1000);
		// parcelled() writes the intent to a Parcel and reads it back, so the picture screen gets
		// its extras the way it would on a phone.
		return launch(parcelled(next));
	}

	private static TextView toggle(ActivityCardPicture p) {
		// The cut/source switch is the CommonTopView button returned by getForgetPsdButton.
		return ((CommonTopView) p.findViewById(R.id.card_picture_topview)).getForgetPsdButton();
	}

	@Test
	public void theFullScreenPictureSwitchesBetweenCutAndSourceOnTheServerAndTheDetail() throws Exception {
		pictured("D2p1", true);
		ActivityCardDetail d = launch(detail("D2p1"));
		ActivityCardPicture p = openPicture(d);
		assertTrue(idleUntil(() -> toggle(p).isShown(), 30000));
		// With picstatus 2 the label offers the source picture. One tap must set the server's
		// picstatus to 1 and then change the label.
		assertEquals("使用原图", toggle(p).getText().toString());
		toggle(p).performClick();
		assertTrue(idleUntil(() -> Integer.valueOf(1).equals(user.records("cards").get("D2p1").get("picstatus")), 30000));
		assertTrue(idleUntil(() -> "使用裁切图".equals(toggle(p).getText().toString()), 30000));
		// The switch must reach the local DB as well, not only the server.
		assertEquals(1, app().localDB.uiFindCardById("D2p1").picstatus.intValue());
		// 详情页收到通知，重新读了名片
		assertTrue(idleUntil(() -> d.getCard().picstatus == 1, 30000));

		// A second tap switches back, so the server's picstatus returns to 2.
		toggle(p).performClick();
		assertTrue(idleUntil(() -> Integer.valueOf(2).equals(user.records("cards").get("D2p1").get("picstatus")), 30000));
	}

	@Test
	public void aSideTurnedOnTheDetailIsUploadedWhenLeaving() throws Exception {
		pictured("D2p5", false);
		ActivityController<ActivityCardDetail> ctl = Robolectric.buildActivity(ActivityCardDetail.class, detail("D2p5")).setup();
		ActivityCardDetail d = ctl.get();
		assertTrue(idleUntil(() -> d.findViewById(R.id.rotate_image).isShown(), 30000));
		// The version is read before rotating, because leaving the detail must raise it by exactly
		// one.
		int before = ((Number) user.records("cards").get("D2p5").get("card_pic_version")).intValue();
		d.findViewById(R.id.rotate_image).performClick();
		// The test waits for mSaving to clear before pausing, so the rotated side is finished
		// before the leave is handled.
		assertTrue(idleUntil(() -> !d.mSaving, 30000));
		// Pausing the detail is the leaving step that must upload the turned side.
		ctl.pause();
		assertTrue(idleUntil(() -> ((Number) user.records("cards").get("D2p5").get("card_pic_version")).intValue() == before + 1, 30000));
	}

	@Test
	public void theSourcePictureIsSavedToTheGallery() throws Exception {
		pictured("D2p2", false);
		ActivityCardPicture p = openPicture(launch(detail("D2p2")));
		// The one-second idle gives the picture time to load before the save button is tapped.
		idle(1000);
		p.findViewById(R.id.card_picture_save_original_ll).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("图片成功保存路径:"));
		// The saved file's path is whatever follows the fixed prefix in the toast.
		File saved = new File(toast.substring("图片成功保存路径:".length()));
		// The saved file's name starts with the card id and an underscore.
		assertTrue(saved.getName().startsWith("D2p2_"));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void croppingByTheFourCornersFoundCutsThePictureOnTheServer() throws Exception {
		pictured("D2p3", true);
		ActivityCardPicture p = openPicture(launch(detail("D2p3")));
		assertTrue(idleUntil(() -> p.findViewById(R.id.card_picture_cut_original_ll).isShown(), 30000));
		p.findViewById(R.id.card_picture_cut_original_ll).performClick();
		EditPhotoActivity e = launch(parcelled(nextStarted(1000)));
		// 服务器找出四角(模式5)后才能完成
		assertTrue(idleUntil(() -> e.findViewById(R.id.editphoto_point_view).isShown()
				&& e.findViewById(R.id.editphoto_finish).isEnabled(), 30000));
		// getOrDefault reads 0 when the card has never been cut and has no card_pic_cut_version
		// field yet.
		int before = ((Number) user.records("cards").get("D2p3").getOrDefault("card_pic_cut_version", 0)).intValue();
		e.findViewById(R.id.editphoto_finish).performClick();
		assertTrue(idleUntil(e::isFinishing, 30000));
		Map<String, Object> there = user.records("cards").get("D2p3");
		assertEquals(before + 1, ((Number) there.get("card_pic_cut_version")).intValue());
		assertEquals(2, ((Number) there.get("picstatus")).intValue());
		// 裁切图就是名片所在的那块
		ModCard card = app().localDB.uiFindCardById("D2p3");
		// The test downloads the cut picture from the URL that sub_getQUrl builds for the card. It
		// must measure 300 × 200 (±2), the box, not the whole 400 × 300 picture.
		byte[] cut = new URL(CacheCardDetailApi.sub_getQUrl(app(), card)).openStream().readAllBytes();
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(cut));
		assertEquals(300, img.getWidth(), 2);
		assertEquals(200, img.getHeight(), 2);
	}

	@Test
	public void cornersCannotBeCutWithoutNetwork() throws Exception {
		pictured("D2p4", true);
		ActivityCardPicture p = openPicture(launch(detail("D2p4")));
		assertTrue(idleUntil(() -> p.findViewById(R.id.card_picture_cut_original_ll).isShown(), 30000));
		// The network is cut only after the cut button is showing, so the picture has loaded. The
		// tap must then only show the dialog.
		offline();
		p.findViewById(R.id.card_picture_cut_original_ll).performClick();
		assertEquals("请检查网络", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Nothing may start within 300 ms; the crop screen stays closed.
		assertEquals(null, nextStarted(300));
	}
}
