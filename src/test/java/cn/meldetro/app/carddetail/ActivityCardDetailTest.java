/*
 * Tests the card detail screen built from DetailRun's setup: cards, tags, notes and related cards
 * are put on the stub server, the account signs in, and the detail screen is launched for one cid.
 * The checks read the screen's texts in order, the map markers, the first-visit guide view, and
 * the back-photo page of the header's photo pager. The back-photo test goes from the detail screen
 * to the camera and back, then changes the server's record and syncs it down.
 */
package cn.meldetro.app.carddetail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.camera.CameraRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.ctrl.util.NetTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One card's detail screen: what it shows and the first-visit guide. */
public class ActivityCardDetailTest extends DetailRun {

	@Test
	public void detailShowsHeaderFieldsCompanyTagRemarkRelatedCardMapAndDate() throws Exception {
		Map<String, Object> a = card("D2v1", "张三", "销售部经理", "甲公司", "13900001111", "北京市海淀区中关村1号");
		// The star in the phone number is shown as "转": "010-8888*12" reads "010-8888 转12".
		a.put("tel1", "010-8888*12");
		a.put("email1", "zs@jia.example");
		a.put("cowebs", "www.jia.example");
		a.put("latitude", 39.98);
		a.put("longitude", 116.31);
		// createtime is in seconds; the expected date string is made from the same value with
		// NetTime.Time2String2.
		a.put("createtime", 1767225600L);
		account(a, card("D2v2", "李四", "工程师", "乙公司", "13900002222", ""));
		tag("客户", "D2v1");
		note("D2v1", "展会上认识");
		relate("D2v1", "D2v2");
		login();
		ActivityCardDetail d = launch(detail("D2v1"));
		idle(1000);
		assertInOrder(texts(d), "张三", "销售部经理", "甲公司", "13900001111", "010-8888 转12", "zs@jia.example",
				"甲公司", "www.jia.example", "北京市海淀区中关村1号", "客户", "展会上认识", "相关名片", "1",
				NetTime.Time2String2(1767225600L));
		// Only the count appears; the related card's name is not on this screen.
		assertFalse(texts(d).contains("李四"));
		List<Marker> markers = ((TextureMapView) d.findViewById(R.id.card_detail_contact_info_address_iv)).getMap()
				.getMapScreenMarkers();
		// One marker, placed at the card's latitude and longitude to within 1e-6.
		assertEquals(1, markers.size());
		assertEquals(39.98, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(116.31, markers.get(0).getPosition().longitude, 1e-6);
	}

	@Test
	public void firstVisitShowsTheGuideUntilTappedAway() throws Exception {
		account(card("D2g1", "王五", "", "丙公司", "", ""));
		login();
		ActivityCardDetail d = launch(detail("D2g1"));
		View guide = d.findViewById(R.id.view_carddetail_teaching);
		assertTrue(guide.isShown());
		guide.performClick();
		assertFalse(guide.isShown());
		d.finish();
		// A fresh launch of the same card does not show the guide again, so tapping it away is
		// kept beyond this screen.
		ActivityCardDetail again = launch(detail("D2g1"));
		assertFalse(again.findViewById(R.id.view_carddetail_teaching).isShown());
	}

	/** The back page's "take the back" prompt, once the header's photos are swiped to the back. */
	private static ImageView backPrompt(ActivityCardDetail d) throws Exception {
		ViewPager pager = d.controlerHead.mCardPhotoVeiw.mPhotoViewPager;
		// Page 1 of the header's photo pager is the back side.
		pager.setCurrentItem(1);
		idle(300);
		// The pager's children are scanned because their order need not match page order; the
		// prompt is the page whose default image was made from back_button.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView prompt = (ImageView) pager.getChildAt(i).findViewById(R.id.card_photo_default_image);
			if (prompt.getDrawable() != null && shadowOf(prompt.getDrawable()).getCreatedFromResId() == R.drawable.back_button)
				return prompt;
		}
		throw new AssertionError("no back prompt");
	}

	@Test
	public void aBackPhotoTakenOnTheDetailShowsAndIsReloadedWhenTheSyncBringsIt() throws Exception {
		account(card("D2b1", "马超", "将军", "西凉公司", "", ""));
		login();
		ActivityCardDetail d = launch(detail("D2b1"));
		idle(300);
		backPrompt(d).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(ActivityCamera.BACK, shot.intent.getIntExtra("CameraType", -1));
		ActivityCamera cam = CameraRun.openCamera(shot.intent).get();
		CameraRun.shoot(cam);
		cam.findViewById(R.id.camera_finish).performClick();
		shadowOf(d).receiveResult(shot.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		// 刚拍的反面(本地图片)显示出来，服务器还在处理
		assertEquals(shadowOf(cam).getResultIntent().getStringExtra("picturePath"), d.getCard().picb);

		assertTrue(idleUntil(() -> user.records("cards").get("D2b1").get("picb") != null, 30000));
		Map<String, Object> done = new LinkedHashMap<String, Object>(user.records("cards").get("D2b1"));
		done.put("picbstatus", 2);
		StubServer.store.put(user, "cards", done);
		// The server side is marked done with picbstatus 2, then the app's download runs until the
		// open detail has it.
		syncDown(() -> d.getCard().picbstatus == 2);
		// The server's picture name now replaces the local path.
		assertEquals("D2b1_b.jpg", d.getCard().picb);
	}
}
