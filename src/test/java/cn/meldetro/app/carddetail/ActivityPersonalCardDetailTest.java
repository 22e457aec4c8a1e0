/*
 * Tests ActivityPersonalCardDetail, the account's own card, which openMyCard reaches through the
 * main screen's person tab. myCard() stores the record as user.mycard before login. The tests
 * check the order of the shown texts and how the place line is filled when the card has no area:
 * it is looked up from the phone's last GPS fix, kept in app().other.areaname, and falls back to a
 * fixed text when nothing is found. They also check that the camera opens when there is no own
 * card, and that the card reloads while its back photo is pending.
 */
package cn.meldetro.app.carddetail;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.util.NetTime;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My own card: opened from the personal center, its place line, its reload while the back photo is pending. */
public class ActivityPersonalCardDetailTest extends DetailRun {

	/** The place the phone knows it is at (its last fix). */
	private static void phoneAt(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		// The fix is set as the GPS provider's last known location on the shadow LocationManager,
		// and setTime stamps it with the current time.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private static String place(ActivityPersonalCardDetail d) {
		return ((TextView) d.findViewById(R.id.carddetail_header_place)).getText().toString();
	}

	@Test
	public void theOwnCardRowOpensMyCardWithItsFieldsAndPlace() throws Exception {
		account();
		// The createtime value is expected at the end of the list, formatted by
		// NetTime.Time2String2.
		myCard("D2me1", "孔明", "技术总监", "蜀公司", "北京市").put("createtime", 1767225600L);
		login();
		ActivityPersonalCardDetail d = openMyCard();
		// The expected order is name, area, duty, company, mobile, company again, address, then
		// creation time. Other texts may come between them.
		assertInOrder(texts(d), "孔明", "北京市", "技术总监", "蜀公司", "13900001234", "蜀公司", "成都市武侯区",
				NetTime.Time2String2(1767225600L));
	}

	@Test
	public void withoutAnAreaThePlaceIsLookedUpWhereThePhoneIsThenKept() throws Exception {
		account();
		myCard("D2me2", "周瑜", "都督", "吴公司", "");
		login();
		phoneAt(31.22, 121.54);
		ActivityPersonalCardDetail d = openMyCard();
		// The name looked up for the phone's coordinates must both fill the place line and be
		// stored in app().other.areaname.
		assertTrue(idleUntil(() -> "上海市浦东新区".equals(place(d)), 30000));
		assertEquals("上海市浦东新区", app().other.areaname);

		// 换了地方，地名仍用记下的
		phoneAt(39.93, 116.42);
		ActivityPersonalCardDetail again = openMyCard();
		// A second lookup for the new coordinates would have a second to land. The place line must
		// still show the stored name.
		idle(1000);
		assertEquals("上海市浦东新区", place(again));
	}

	@Test
	public void whenNoPlaceIsFoundThePlaceLineSaysChina() throws Exception {
		account();
		myCard("D2me3", "鲁肃", "参谋", "吴公司", "");
		login();
		// 手机不知道自己在哪：服务器查不到地区
		ActivityPersonalCardDetail d = openMyCard();
		// This test never sets a fix, so the lookup finds nothing. The limit is longer here, 40 s.
		assertTrue(idleUntil(() -> "中国".equals(place(d)), 40000));
	}

	@Test
	public void withoutAnOwnCardTheRowOpensTheCameraForMyCard() throws Exception {
		account();
		login();
		ActivityMain m = launch(ActivityMain.class);
		m.findViewById(R.id.person).performClick();
		// Without user.mycard, the person tab shows the prompt instead of an own-card row.
		assertTrue(idleUntil(() -> texts(m).contains("添加名片即可开启更多功能"), 30000));
		m.findViewById(R.id.take_ll).performClick();
		Intent camera = nextStarted(1000);
		assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
		// The camera must be told, through the CameraType extra, that it is shooting the person's
		// own card.
		assertEquals(ActivityCamera.PERSON, camera.getIntExtra("CameraType", -1));
	}

	@Test
	public void whileTheBackPhotoIsPendingMyCardIsReloadedUntilItIsReady() throws Exception {
		account();
		myCard("D2me4", "张飞", "先锋", "蜀公司", "北京市");
		login();
		// 反面刚拍好，还在服务器处理
		File back = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + "D2me4_b");
		back.getParentFile().mkdirs();
		Files.write(back.toPath(), photo(40, 30, 5, 5, 30, 20));
		ActivityPersonalCardDetail d = openMyCard();

		// The server copy is replaced with one that has picb set, picbstatus 2, a new duty and a
		// fresh updatetime. The reload shows up when the new duty appears.
		Map<String, Object> ready = new LinkedHashMap<String, Object>(user.mycard);
		ready.put("picb", "D2me4_b.jpg");
		ready.put("picbstatus", 2);
		ready.put("duty", "车骑将军");
		ready.put("updatetime", StubServer.store.tick());
		user.mycard = ready;
		assertTrue(idleUntil(() -> texts(d).contains("车骑将军"), 30000));
		// The reloaded card must also carry picbstatus 2.
		assertEquals(2, d.getCard().picbstatus.intValue());
	}
}
