/*
 * Tests the company block of ActivityCardDetail. The head-count row appears once a count for the
 * company name arrives, and that count covers cards from every account. The count is kept per
 * company together with a time in app().other.CompanyStructureTimeDetail, and it is asked for
 * again once that time is a day old. With no network and no cache, the row stays hidden. The map
 * tests check two cases. A card with coordinates shows a mini map that opens ActivityCardDetailMap
 * with one marker. An address that cannot be geocoded is saved with latitude 100 and longitude 0,
 * and the map is hidden.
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

import cn.meldetro.app.companystructure.ActivityCompanyStructure;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The company block of a card's detail: the head-count row and the address mini-map. */
public class ModuleCompanyTest extends DetailRun {

	/** The head-count row's text; null while the row is out of the header (until the count comes). */
	private static String headCount(ActivityCardDetail d) {
		// findViewById returns null until the count arrives and the row is added to the header.
		TextView t = (TextView) d.findViewById(R.id.company_contacts_information_text);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void headCountRowCountsThePeopleOfAllAccountsAndOpensTheCompanyStructure() throws Exception {
		// The nanoTime suffix makes each company name new, so no other test's cards or cached
		// count can match it.
		String co = "戊公司" + System.nanoTime();
		account(card("D2h9", "钱七", "销售部主管", co, "13900004440", ""));
		// This second account is the one signed in and holds two cards. The earlier account holds
		// the third, so "3人" proves the count spans both accounts.
		account(card("D2h1", "孙八", "销售部经理", co, "13900004441", ""),
				card("D2h2", "周九", "技术部工程师", co, "13900004442", ""));
		login();
		ActivityCardDetail d = launch(detail("D2h1"));
		assertTrue(idleUntil(() -> d.findViewById(R.id.company_structure_contacts_ll) != null
				&& d.findViewById(R.id.company_structure_contacts_ll).isShown(), 30000));
		assertEquals("3人", headCount(d));
		d.findViewById(R.id.company_structure_contacts_ll).performClick();
		Intent next = nextStarted(1000);
		assertEquals(ActivityCompanyStructure.class.getName(), next.getComponent().getClassName());
		// The company structure screen receives the company name in its coname extra.
		assertEquals(co, next.getStringExtra("coname"));
	}

	@Test
	public void headCountIsKeptForTheDayAndAskedAgainTheNextDay() throws Exception {
		String co = "己公司" + System.nanoTime();
		account(card("D2k1", "吴十", "经理", co, "13900005551", ""));
		login();
		ActivityCardDetail d = launch(detail("D2k1"));
		assertTrue(idleUntil(() -> "1人".equals(headCount(d)), 30000));
		// A second card is added on the server only after the first count was shown.
		StubServer.store.put(user, "cards", card("D2k2", "郑一", "助理", co, "13900005552", ""));

		ActivityCardDetail sameDay = launch(detail("D2k1"));
		idle(1000);
		// On the same day the cached "1人" stays, although the server now holds two cards.
		assertEquals("1人", headCount(sameDay));

		// 缓存是昨天存的
		app().other.CompanyStructureTimeDetail.setStringValue(co, String.valueOf(System.currentTimeMillis() - 86400000L));
		// putEx stores the changed settings, whose time is now 86400000 ms (one day) old, so the
		// next launch treats the cache as stale.
		PreferencesManager.putEx(app(), app().other);
		ActivityCardDetail nextDay = launch(detail("D2k1"));
		assertTrue(idleUntil(() -> "2人".equals(headCount(nextDay)), 30000));
	}

	@Test
	public void withoutNetworkAndCacheTheHeadCountRowStaysHidden() throws Exception {
		account(card("D2n1", "王一", "经理", "庚公司" + System.nanoTime(), "13900006661", ""));
		login();
		// The network is cut after login and before the detail opens. The company name is new, so
		// no count is cached.
		offline();
		ActivityCardDetail d = launch(detail("D2n1"));
		idle(1000);
		assertTrue(texts(d).contains("王一"));
		// No shown text may be a number followed by 人.
		for (String t : texts(d))
			assertFalse(t, t.matches("\\d+人"));
	}

	@Test
	public void tappingTheMiniMapOpensTheFullMapAtTheCard() throws Exception {
		Map<String, Object> c = card("D2m1", "冯二", "经理", "辛公司", "", "上海市浦东新区世纪大道100号");
		// The coordinates are set on the server record, so the mini map has a position without
		// geocoding.
		c.put("latitude", 31.23);
		c.put("longitude", 121.5);
		account(c);
		login();
		ActivityCardDetail d = launch(detail("D2m1"));
		idle(500);
		TextureMapView mini = (TextureMapView) d.findViewById(R.id.card_detail_contact_info_address_iv);
		assertTrue(mini.isShown());
		long now = SystemClock.uptimeMillis();
		// A down and an up at (2,2), 50 ms apart, make a tap on the mini map.
		mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		mini.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		ActivityCardDetailMap map = (ActivityCardDetailMap) follow(1000);
		idle(300);
		List<Marker> markers = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals("冯二", markers.get(0).getTitle());
		assertEquals(31.23, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(121.5, markers.get(0).getPosition().longitude, 1e-6);
	}

	@Test
	public void addressTheGeocoderCannotFindIsMarkedAndTheMapHidden() throws Exception {
		account(card("D2a1", "陈三", "经理", "壬公司", "", "不存在的地址路1号"));
		login();
		ActivityCardDetail d = launch(detail("D2a1"));
		// The failed geocode is marked by saving latitude 100 on the local card.
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById("D2a1").latitude == 100, 30000));
		ModCard saved = app().localDB.uiFindCardById("D2a1");
		assertEquals(0, saved.longitude, 0);
		idle(300);
		// The mini map is hidden, but the address text is still shown.
		assertFalse(d.findViewById(R.id.card_detail_contact_info_address_iv).isShown());
		assertTrue(texts(d).contains("不存在的地址路1号"));
	}
}
