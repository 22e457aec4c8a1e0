/*
 * Checks the background geocoding of company addresses. geocoder() installs a fresh GaoDeMapApi as
 * app().addressAnalysis.mapApi and returns the Robolectric shadow of its Geocoder, so each test
 * can set the lookup answer; device() sets the last GPS fix. Opening ActivityMain fills in
 * coordinates for cards that have an address but none yet, and the next sync sends them up. A
 * failed lookup is marked and retried when a PositionUtil distance sort runs, and that sort fails
 * without a device location.
 */
package cn.meldetro.ctrl.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.services.geocoder.GeocodeSearch;

import org.junit.Test;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.search.CardsHost;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressAnalysisTest extends CardsHost implements DefineFace {

	/** The geocoder behind the app's address analysis; a run sets its answer through Robolectric. */
	private static ShadowGeocoder geocoder() throws Exception {
		// Called before anything opens ActivityMain, because it replaces the mapApi that the
		// address analysis uses.
		GaoDeMapApi api = new GaoDeMapApi(app());
		app().addressAnalysis.mapApi = api;
		// Reflection reaches the private geocoderSearch, then its mGeocoder, which is the android
		// Geocoder that Robolectric can shadow.
		Field search = GaoDeMapApi.class.getDeclaredField("geocoderSearch");
		search.setAccessible(true);
		Field geocoder = GeocodeSearch.class.getDeclaredField("mGeocoder");
		geocoder.setAccessible(true);
		return shadowOf((Geocoder) geocoder.get(search.get(api)));
	}

	private static List<Address> place(double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lon);
		return Collections.singletonList(a);
	}

	private static ModCard local(String cid) {
		return app().localDB.uiFindCardById(cid);
	}

	private static void device(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void homeGeocodesCompanyAddressesInTheBackgroundAndSyncsThem() throws Exception {
		geocoder().setFromLocation(place(39.91, 116.46));
		account();
		String zhang = card("张三", "经理", "甲科技有限公司", "13811110001", "北京市朝阳区建国路1号", 0, 0);
		String li = card("李四", "工程师", "甲科技有限公司", "13811110002", "", 0, 0);
		String wang = card("王五", "总监", "乙贸易有限公司", "13911110003", "上海市浦东新区世纪大道100号", 31.23, 121.50);
		download();
		launch(ActivityMain.class);
		assertTrue(idleUntil(() -> local(zhang).longitude != 0, 30000));
		assertEquals(39.91, local(zhang).latitude, 1e-9);
		assertEquals(116.46, local(zhang).longitude, 1e-9);
		// no address: nothing to look up; coordinates already known: kept
		assertEquals(0, local(li).longitude, 0);
		assertEquals(31.23, local(wang).latitude, 1e-9);
		// the coordinates go up with the next sync
		assertTrue(idleUntil(() -> ((Number) onServer(zhang).get("longitude")).doubleValue() == 116.46, 30000));
	}

	private Map<String, Object> onServer(String cid) {
		// Reads the record while holding the store's own lock.
		synchronized (StubServer.store) {
			return user.records("cards").get(cid);
		}
	}

	@Test
	public void aFailedLookupIsMarkedAndLookedUpAgainByTheDistanceSort() throws Exception {
		ShadowGeocoder geo = geocoder();
		account();
		String zhang = card("张三", "经理", "甲科技有限公司", "13811110001", "北京市朝阳区建国路1号", 0, 0);
		download();
		launch(ActivityMain.class);
		// the geocoder knows no such place: latitude 100 marks the failure
		assertTrue(idleUntil(() -> local(zhang).latitude == 100, 30000));
		assertEquals(0, local(zhang).longitude, 0);
		// Now the geocoder has an answer and the device a location for the sorts below.
		geo.setFromLocation(place(39.91, 116.46));
		device(31.23, 121.50);
		// Constructing a PositionUtil starts a distance sort; this one only serves to trigger the
		// retry of the marked card, so its steps are ignored.
		new PositionUtil(app(), (step, success, total) -> {});
		assertTrue(idleUntil(() -> local(zhang).latitude == 39.91, 30000));
		// 这次排序的定位可能赶在解析之前或之后；再排一次，坐标都已有了
		final List<Integer> steps = new ArrayList<Integer>();
		new PositionUtil(app(), (step, success, total) -> steps.add(step));
		assertTrue(idleUntil(() -> steps.contains(STEP_FINISH), 30000));
		float[] km = new float[1];
		// distanceBetween gives metres from the device fix to the card; the first card of the
		// sorted list must carry that distance to within 1 m.
		Location.distanceBetween(31.23, 121.50, 39.91, 116.46, km);
		ModCard sorted = app().localDB.uiGetCards(2, app().localDB.uiFindTagById(" all ")).get(0);
		assertEquals(km[0], sorted._search.dist, 1);
	}

	@Test
	public void withoutALocationTheDistanceSortFails() throws Exception {
		account();
		card("张三", "经理", "甲科技有限公司", "13811110001", "", 39.91, 116.46);
		download();
		final List<Integer> steps = new ArrayList<Integer>();
		new PositionUtil(app(), (step, success, total) -> steps.add(step));
		// No location was set, so the sort reports STEP_FAILURE and must never reach STEP_FINISH.
		assertTrue(idleUntil(() -> steps.contains(STEP_FAILURE), 30000));
		assertTrue(!steps.contains(STEP_FINISH));
	}
}
