/*
 * Runs the camera screen through its modes against the stub server, using CameraRun helpers to
 * sign in, open the camera, shoot, store cards and fetch served pictures. Each test starts the
 * camera from the screen that would open it, or from a built intent carrying CameraType and
 * sometimes DEL_CARD, then shoots and taps finish. The camera's result is passed back to the
 * opener by hand with receiveResult. The assertions then poll the stub store and the local
 * database until upload and sync have run. Several compare the bytes of saved picture files with
 * what the server serves.
 */
package cn.meldetro.app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.carddetail.ActivityPersonalCardDetail;
import cn.meldetro.app.cardprocessing.ActivityPersonalCardProcessing;
import cn.meldetro.app.historycard.HistoryCardActivity;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCameraTest extends CameraRun {

	@Test
	public void takeTwoCardsFrontAndBackUploadsAndSyncBringsThemRecognised() throws Exception {
		Store.User u = signedIn("13823000001");
		ActivityMain main = launch(ActivityMain.class);
		main.findViewById(R.id.take_photo).performClick();
		Intent it = nextStarted(3000);
		ActivityCamera cam = openCamera(it).get();

		// recognisedAs assigns this card the name and company that the final wait expects to see
		// listed in main.
		String first = shoot(cam);
		recognisedAs(u, first, "张三", "甲公司");
		// After take_verso the next shot belongs to the same card as its back, so shoot returns
		// the first cid again.
		cam.findViewById(R.id.take_verso).performClick();
		assertEquals(first, shoot(cam));
		// Finish closes the first card, so the following shot starts a new card with its own cid.
		cam.findViewById(R.id.camera_finish).performClick();
		String second = shoot(cam);
		recognisedAs(u, second, "李四", "乙公司");
		cam.findViewById(R.id.camera_finish).performClick();
		cam.findViewById(R.id.camera_close_btn).performClick();
		assertTrue(cam.isFinishing());
		// Two cards give PIC_NUM 2 even though three pictures were taken: the back adds no count.
		assertEquals(2, shadowOf(cam).getResultIntent().getIntExtra(ActivityCamera.PIC_NUM, 0));
		shadowOf(main).receiveResult(it, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());

		// 上传后服务器存下两面照片，同步带回识别结果
		assertTrue(idleUntil(() -> texts(main).contains("张三") && texts(main).contains("李四"), 30000));
		ModCard card = app().localDB.uiFindCardById(first);
		assertEquals(3, card.getState());
		// The back picture name is the front cid with _b.jpg appended.
		assertEquals(first + "_b.jpg", card.picb);
		// Front and back files on the device must match, byte for byte, what the stub serves at
		// the card's front and back URLs.
		File front = UploadPictureTool.getPicFile(app(), card.pic, false, false);
		assertArrayEquals(Files.readAllBytes(front.toPath()), get(CacheCardDetailApi.sub_getUrl(app(), card)));
		File back = UploadPictureTool.getPicFile(app(), card.picb, false, false);
		assertArrayEquals(Files.readAllBytes(back.toPath()), get(CacheCardDetailApi.sub_getUrlBack(app(), card)));
	}

	@Test
	public void backOfStoredCardIsUploadedAndReturnedToTheDetail() throws Exception {
		Store.User u = signedIn("13823000002");
		final ModCard card = storedCard(u, "CAM-BACK-1", "王五");
		Intent it = new Intent(app(), ActivityCamera.class);
		// DEL_CARD together with CameraType BACK makes the shot the back of this stored card, so
		// shoot returns its cid rather than a new one.
		it.putExtra("DEL_CARD", card);
		it.putExtra("CameraType", ActivityCamera.BACK);
		ActivityCamera cam = openCamera(it).get();
		assertEquals(card.cid, shoot(cam));
		cam.findViewById(R.id.camera_finish).performClick();
		assertTrue(cam.isFinishing());
		String path = shadowOf(cam).getResultIntent().getStringExtra("picturePath");
		// The returned path ends with the cid plus _b, with no extension.
		assertTrue(path.endsWith(card.cid + "_b"));

		// Waits for both sides of the back upload: the local _backStatus returns to 0 and the stub
		// record's picb holds the back file name.
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById(card.cid)._backStatus == 0
				&& (card.cid + "_b.jpg").equals(u.records("cards").get(card.cid).get("picb")), 30000));
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()),
				get(CacheCardDetailApi.sub_getUrlBack(app(), app().localDB.uiFindCardById(card.cid))));
		// Adding a back leaves the name stored earlier in place.
		assertEquals("王五", app().localDB.uiFindCardById(card.cid).name);
	}

	@Test
	public void ownCardGoesToPersonalProcessingUntilRecognised() throws Exception {
		Store.User u = signedIn("13823000003");
		String cid = shootOwnCard(u, "赵六");

		// Finishing the own-card shot opens the processing screen with the cid as CID. Once
		// launched, that screen opens the detail and finishes itself.
		Intent next = nextStarted(30000);
		assertEquals(ActivityPersonalCardProcessing.class.getName(), next.getComponent().getClassName());
		assertEquals(cid, next.getStringExtra("CID"));
		Activity processing = launch(next);
		Intent detail = nextStarted(30000);
		assertEquals(ActivityPersonalCardDetail.class.getName(), detail.getComponent().getClassName());
		assertTrue(processing.isFinishing());
		// The stub's mycard records the cid, and the recognised name ends up in the myinfo
		// preferences.
		assertEquals(cid, u.mycard.get("cid"));
		assertEquals("赵六", app().getSharedPreferences("myinfo", 0).getString("name", ""));
	}

	/** 我的名片页点拍照，拍下自己的名片并点完成（识别的替身读到 name）；返回名片的 cid */
	private String shootOwnCard(Store.User u, String name) throws Exception {
		ActivityMain main = launch(ActivityMain.class);
		main.findViewById(R.id.person).performClick();
		// The idle lets the switch to the person tab run before take_ll is clicked.
		idle(500);
		main.findViewById(R.id.take_ll).performClick();
		Intent it = nextStarted(3000);
		assertEquals(ActivityCamera.PERSON, it.getIntExtra("CameraType", -1));
		ActivityCamera cam = openCamera(it).get();
		String cid = shoot(cam);
		// mycard is filled after shooting but before finish, because finish starts the flow that
		// reads the name.
		u.mycard = new LinkedHashMap<String, Object>();
		u.mycard.put("name", name);
		cam.findViewById(R.id.camera_finish).performClick();
		return cid;
	}

	@Test
	public void backOfTheOwnCardTakenOnMyCardIsKeptBesideItsFrontInMyInfo() throws Exception {
		Store.User u = signedIn("13823000009");
		String cid = shootOwnCard(u, "周九");
		// The first launch is the processing screen; the second is the detail it starts.
		launch(nextStarted(30000));
		ActivityPersonalCardDetail d = launch(nextStarted(30000));
		SharedPreferences my = app().getSharedPreferences("myinfo", 0);
		// The front path, under its _p.jpg name, must be in myinfo before the back is taken, so
		// the last check can show that saving the back left it alone.
		String front = UploadPictureTool.getPicFile(app(), cid + "_p.jpg", false, false).getAbsolutePath();
		assertTrue(idleUntil(() -> front.equals(my.getString("ismycardpath_p", "")), 30000));

		// 我的名片翻到反面，点提示拍反面
		ViewPager pager = d.controlerHead.mCardPhotoVeiw.mPhotoViewPager;
		pager.setCurrentItem(1);
		idle(300);
		View prompt = null;
		// The children are scanned rather than indexed, since the prompt is whichever image was
		// created from back_button.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView v = (ImageView) pager.getChildAt(i).findViewById(R.id.card_photo_default_image);
			if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.back_button)
				prompt = v;
		}
		prompt.performClick();
		// The detail starts the camera for a result, so the intent is read from the for-result
		// record.
		Intent it = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(ActivityCamera.BACK, it.getIntExtra("CameraType", -1));
		ActivityCamera back = openCamera(it).get();
		assertEquals(cid, shoot(back));
		back.findViewById(R.id.camera_finish).performClick();

		// 反面上传成功后 myinfo 记下反面路径（上传回调在后台线程），正面路径仍在
		String backPath = UploadPictureTool.getPicFile(app(), cid + "_b.jpg", false, false).getAbsolutePath();
		assertTrue(idleUntil(() -> backPath.equals(my.getString("ismycardpath_b", "")), 30000));
		// Saving the back path must not overwrite the front path.
		assertEquals(front, my.getString("ismycardpath_p", ""));
	}

	@Test
	public void relatedCardTakenForHistoryIsRelatedAndUploaded() throws Exception {
		final Store.User u = signedIn("13823000004");
		storedCard(u, "CAM-HIS-1", "钱七");
		// cardid names the stored card that the new shot is to be related to.
		Intent start = new Intent(app(), HistoryCardActivity.class).putExtra("cardid", "CAM-HIS-1");
		Activity history = launch(start);
		history.findViewById(R.id.take_card_add).performClick();
		Intent it = nextStarted(3000);
		ActivityCamera cam = openCamera(it).get();
		final String cid = shoot(cam);
		cam.findViewById(R.id.camera_finish).performClick();
		assertTrue(cam.isFinishing());
		// The result carries the new card as a serialized ModCard under historycard.
		ModCard taken = (ModCard) shadowOf(cam).getResultIntent().getSerializableExtra("historycard");
		assertEquals(cid, taken.cid);
		shadowOf(history).receiveResult(it, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());

		// Passes only once the new card is on the stub and the stored card's relation lists
		// exactly that one cid.
		assertTrue(idleUntil(() -> u.records("cards").get(cid) != null && u.records("relations").get("CAM-HIS-1") != null
				&& Collections.singletonList(cid).equals(u.records("relations").get("CAM-HIS-1").get("relatecardids")), 30000));
		// The local database must also list the new cid among the stored card's related ids.
		assertTrue(Arrays.asList(app().localDB.getRelateId("CAM-HIS-1")).contains(cid));
	}

	@Test
	public void manualCardFrontComesBackToTheEditAndIsUploadedWithoutRecognition() throws Exception {
		Store.User u = signedIn("13823000005");
		final ModCard card = storedCard(u, "CAM-MI-1", "孙八");
		card.cardtype = 500;
		Intent it = new Intent(app(), ActivityCamera.class);
		it.putExtra("DEL_CARD", card);
		it.putExtra("CameraType", ActivityCamera.MANUALINPUTFRONT);
		ActivityCamera cam = openCamera(it).get();
		assertEquals(card.cid, shoot(cam));
		cam.findViewById(R.id.camera_finish).performClick();
		// A manual front ends with MIFRONTRECODE as its result code rather than RESULT_OK, and
		// returns the picture name as pic.
		assertEquals(ActivityCamera.MIFRONTRECODE, shadowOf(cam).getResultCode());
		// 编辑页保存照片（ActivityCardEdit 对 2001 的处理）
		card.pic = shadowOf(cam).getResultIntent().getStringExtra("pic");
		// Setting _frontStatus to 1 and saving the card gives the wait below a change to watch:
		// sync must bring it back to 0.
		card._frontStatus = 1;
		app().localDB.safePutOne(card);

		// Sync is started directly because nothing else here triggers it.
		app().sync.syncImmediately();
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById(card.cid)._frontStatus == 0, 30000));
		Map<String, Object> rec = u.records("cards").get(card.cid);
		// The stub record keeps the _a.jpg front name, the stored name and fields "100" unchanged,
		// and the front picture must be served with content.
		assertEquals(card.cid + "_a.jpg", rec.get("pic"));
		assertEquals("孙八", rec.get("name"));
		assertEquals("100", rec.get("fields"));
		assertTrue(get(CacheCardDetailApi.sub_getUrl(app(), card)).length > 0);
	}

	@Test
	public void albumPictureInsideTheCameraIsUploadedAsAnAlbumCard() throws Exception {
		final Store.User u = signedIn("13823000006");
		Intent it = new Intent(app(), ActivityCamera.class).putExtra("CameraType", ActivityCamera.COMMON);
		final ActivityCamera cam = openCamera(it).get();
		// The album pick is answered with a readable file. The wait then covers the save that runs
		// afterwards, ending when mSaving is false and ontake_pic is non-empty.
		cam.findViewById(R.id.camera_album).performClick();
		Intent pick = shadowOf(cam).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumPicture())));
		assertTrue(idleUntil(() -> !cam.mSaving && cam.ontake_pic != null && cam.ontake_pic.length() > 0, 30000));
		// ontake_uuid is read only after saving ends, as the cid of the album card.
		final String cid = cam.ontake_uuid;
		cam.findViewById(R.id.camera_finish).performClick();

		assertTrue(idleUntil(() -> u.records("cards").get(cid) != null, 30000));
		// The uploaded record's source must be 2 for a picture taken from the album inside the
		// camera.
		assertEquals(2, ((Number) u.records("cards").get(cid).get("source")).intValue());
	}

	@Test
	public void cameraSendsWhereTheCardsWereTaken() throws Exception {
		final Store.User u = signedIn("13823000007");
		// A last known GPS location is set before the camera opens, so it is already there when
		// the card is shot.
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLongitude(116.39);
		at.setLatitude(39.91);
		at.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
		Intent it = new Intent(app(), ActivityCamera.class).putExtra("CameraType", ActivityCamera.COMMON);
		ActivityController<ActivityCamera> ctl = openCamera(it);
		final String cid = shoot(ctl.get());
		ctl.get().findViewById(R.id.camera_finish).performClick();
		ctl.get().findViewById(R.id.camera_close_btn).performClick();
		// The camera is closed and taken through pause, stop and destroy before the wait, so the
		// location check runs after its lifecycle has ended.
		ctl.pause().stop().destroy();

		assertTrue(idleUntil(() -> u.records("cards").get(cid) != null && u.records("cards").get(cid).get("longitude") != null, 30000));
		// Coordinates are compared within 1e-6 to allow for floating-point conversion.
		assertEquals(116.39, ((Number) u.records("cards").get(cid).get("longitude")).doubleValue(), 1e-6);
		assertEquals(39.91, ((Number) u.records("cards").get(cid).get("latitude")).doubleValue(), 1e-6);
	}

	@Test
	public void cameraUseIsCountedOncePerUserADay() throws Exception {
		signedIn("13823000008");
		Intent it = new Intent(app(), ActivityCamera.class).putExtra("CameraType", ActivityCamera.COMMON);
		ActivityCamera cam = openCamera(it).get();
		shoot(cam);
		cam.findViewById(R.id.camera_finish).performClick();
		String uid = String.valueOf(app().user.user_id);
		// The first finish stores the uid in showCameraFirst. A second shot in the same session
		// leaves the uid unchanged, and a positive show time must be recorded.
		assertEquals(uid, app().showCameraFirst.getValue());
		shoot(cam);
		cam.findViewById(R.id.camera_finish).performClick();
		assertEquals(uid, app().showCameraFirst.getValue());
		assertTrue(app().showCameraFirst.getShowTime() > 0);
	}
}
