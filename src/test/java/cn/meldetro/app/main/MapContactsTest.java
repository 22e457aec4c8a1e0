package cn.meldetro.app.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.search.CardsHost;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapContactsTest extends CardsHost {
	private String zhang, li, wang;

	/**
	 * 张三 and 李四 at one address in Beijing, 王五 in Shanghai; 赵六 without coordinates and 钱七
	 * not yet recognised get no marker.
	 */
	private void cards() throws Exception {
		account();
		zhang = card("张三", "经理", "甲科技有限公司", "13811110001", "北京市朝阳区建国路1号", 39.91, 116.46);
		li = card("李四", "工程师", "甲科技有限公司", "13811110002", "北京市朝阳区建国路1号", 39.91, 116.46);
		wang = card("王五", "总监", "乙贸易有限公司", "13911110003", "上海市浦东新区世纪大道100号", 31.23, 121.50);
		card("赵六", "", "丙公司", "13711110004", "", 0, 0);
		String qian = card("钱七", "", "丁公司", "13611110005", "北京市海淀区中关村大街1号", 39.98, 116.31);
		user.records("cards").get(qian).put("fields", "1,8");
		download();
	}

	/** The device's last known position, as the phone's location service reports it. */
	private static void device(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The map as a person opens it: the sort menu of the card list, its map item. */
	private static ActivityMap openMap() throws Exception {
		ActivityMain main = launch(ActivityMain.class);
		idle(300);
		main.findViewById(R.id.item_group_rule_list).performClick();
		idle(100);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_item_map).performClick();
		ActivityMap map = (ActivityMap) follow(3000);
		idle(500);
		return map;
	}

	private static AMap amap(ActivityMap map) {
		return ((MapView) map.findViewById(R.id.map)).getMap();
	}

	/** The markers on screen by title. */
	private static List<String> titles(ActivityMap map) {
		List<String> rt = new ArrayList<String>();
		for (Marker m : amap(map).getMapScreenMarkers())
			rt.add(m.getTitle());
		return rt;
	}

	private static Marker marker(ActivityMap map, String title) {
		for (Marker m : amap(map).getMapScreenMarkers())
			if (m.getTitle().equals(title))
				return m;
		throw new AssertionError(title + " not in " + titles(map));
	}

	/** Taps the marker with a finger; returns the info window it opens. */
	private static View tap(ActivityMap map, Marker m) throws Exception {
		MapView view = (MapView) map.findViewById(R.id.map);
		Point p = amap(map).getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		idle(100);
		assertTrue(m.isInfoWindowShown());
		return view.getChildAt(view.getChildCount() - 1);
	}

	@Test
	public void mapItemShowsCardsClusteredAndCentredOnTheDevice() throws Exception {
		cards();
		device(39.90, 116.40);
		ActivityMap map = openMap();
		assertEquals(new LatLng(39.90, 116.40), amap(map).getCameraPosition().target);
		// the two cards at one address make one marker; 钱七 (not recognised) has none
		assertEquals(Arrays.asList("此处有2位联系人"), titles(map));
		View window = tap(map, marker(map, "此处有2位联系人"));
		assertTrue(texts(map).contains("李四，张三"));
		window.performClick();
		Intent next = nextStarted(2000);
		assertEquals(ActivitySameAddressContact.class.getName(), next.getComponent().getClassName());
		assertEquals(new HashSet<String>(Arrays.asList(zhang, li)), new HashSet<String>(next.getStringArrayListExtra("list_id")));
	}

	@Test
	public void aSingleMarkerOpensItsCard() throws Exception {
		cards();
		device(31.20, 121.45);
		ActivityMap map = openMap();
		assertEquals(Arrays.asList(wang), titles(map));
		tap(map, marker(map, wang)).performClick();
		assertTrue(texts(map).contains("王五") && texts(map).contains("乙贸易有限公司"));
		Intent next = nextStarted(2000);
		assertEquals(ActivityCardDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(wang, next.getStringExtra("CID"));
	}

	@Test
	public void withoutALocationItSaysSoAndShowsEveryCard() throws Exception {
		cards();
		ActivityMap map = openMap();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<String>(Arrays.asList("此处有2位联系人", wang)), new HashSet<String>(titles(map)));
	}

	@Test
	public void aCardDeletedFromTheSameAddressListLeavesTheMap() throws Exception {
		cards();
		device(39.90, 116.40);
		ActivityMap map = openMap();
		tap(map, marker(map, "此处有2位联系人")).performClick();
		Intent toList = nextStarted(2000);
		app().localDB.uiDeleteCard(app().localDB.uiFindCardById(li));
		shadowOf(map).receiveResult(toList, ActivityMap.RESULT_OK, null);
		idle(300);
		assertEquals(Arrays.asList(zhang), titles(map));
	}

	@Test
	public void aCompanyNameWithACommaShowsTheCardInItsInfoWindow() throws Exception {
		account();
		// a second card in Beijing, as in cards(), so the map has a span of cards to fit
		card("张三", "经理", "甲科技有限公司", "13811110001", "北京市朝阳区建国路1号", 39.91, 116.46);
		String zhou = card("周八", "经理", "戊贸易有限公司,上海分公司", "13511110006", "上海市浦东新区世纪大道100号", 31.23, 121.50);
		download();
		device(31.20, 121.45);
		ActivityMap map = openMap();
		// the company name is the marker's snippet; its comma must not read it as a list of cards
		tap(map, marker(map, zhou));
		assertTrue(texts(map).contains("周八") && texts(map).contains("戊贸易有限公司,上海分公司"));
	}
}
