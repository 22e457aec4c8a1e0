/*
 * Checks the company block and header of the signed-in user's own card detail screen. Each test
 * seeds cards through the inherited account and myCard helpers, signs in, opens the own card and
 * drives one view. The head-count row leads to the company structure screen, the embedded map to a
 * full-screen map, and the placeholder photo to the camera. Most tests check the Intent a click
 * starts; the map test instead follows into the map activity and reads its markers.
 */
package cn.meldetro.app.carddetail;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.companystructure.ActivityCompanyStructure;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The company block and the header of my own card: head-count row, mini-map, the photo to take. */
public class ModulePersonalCompanyTest extends DetailRun {

	@Test
	public void theHeadCountOfMyCompanyOpensItsStructure() throws Exception {
		// The nanoTime suffix makes the company name unique to this run, so the expected head
		// count of 2 covers only the two cards seeded here.
		String co = "魏公司" + System.nanoTime();
		account(card("D2pc1", "曹仁", "将军", co, "13900002001", ""), card("D2pc2", "夏侯惇", "将军", co, "13900002002", ""));
		account();
		myCard("D2pc0", "曹操", "丞相", co, "北京市");
		login();
		ActivityPersonalCardDetail d = openMyCard();
		assertTrue(idleUntil(() -> {
			TextView count = (TextView) d.findViewById(R.id.company_contacts_information_text);
			return count != null && "2人".equals(count.getText().toString()) && count.isShown();
		}, 30000));
		d.findViewById(R.id.company_structure_contacts_ll).performClick();
		Intent next = nextStarted(1000);
		assertEquals(ActivityCompanyStructure.class.getName(), next.getComponent().getClassName());
		assertEquals(co, next.getStringExtra("coname"));
	}

	@Test
	public void tappingTheMiniMapOfMyCardOpensTheFullMap() throws Exception {
		account();
		// 服务器上的名片带着坐标
		Map<String, Object> mine = myCard("D2pc3", "司马懿", "太尉", "晋公司", "北京市");
		// The coordinates are added to the map myCard returned, and the full map's only marker is
		// later expected at latitude 39.93.
		mine.put("longitude", 116.42);
		mine.put("latitude", 39.93);
		login();
		ActivityPersonalCardDetail d = openMyCard();
		TextureMapView mini = (TextureMapView) d.findViewById(R.id.card_detail_contact_info_address_iv);
		assertTrue(idleUntil(mini::isShown, 30000));
		long now = SystemClock.uptimeMillis();
		// A down event and an up event 50 ms later at the same point make a tap that goes through
		// the map view's touch dispatch rather than performClick.
		mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		mini.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		ActivityCardDetailMap map = (ActivityCardDetailMap) follow(1000);
		idle(300);
		List<Marker> markers = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals("司马懿", markers.get(0).getTitle());
		assertEquals(39.93, markers.get(0).getPosition().latitude, 1e-6);
	}

	@Test
	public void myCardWithoutAPhotoOffersTheCameraForMyOwnCard() throws Exception {
		account();
		myCard("D2pc4", "孙权", "吴侯", "吴公司", "北京市");
		login();
		ActivityPersonalCardDetail d = openMyCard();
		d.findViewById(R.id.card_photo_default_image).performClick();
		Intent camera = nextStarted(1000);
		assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
		// The extra is read with a default of -1, so a missing camera type fails against
		// ActivityCamera.PERSON instead of passing by accident.
		assertEquals(ActivityCamera.PERSON, camera.getIntExtra("CameraType", -1));
	}
}
