package cn.meldetro.app.carddetail;

import android.view.View;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.util.NetTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One card's detail screen: what it shows and the first-visit guide. */
public class ActivityCardDetailTest extends DetailRun {

	@Test
	public void detailShowsHeaderFieldsCompanyTagRemarkRelatedCardMapAndDate() throws Exception {
		Map<String, Object> a = card("D2v1", "张三", "销售部经理", "甲公司", "13900001111", "北京市海淀区中关村1号");
		a.put("tel1", "010-8888*12");
		a.put("email1", "zs@jia.example");
		a.put("cowebs", "www.jia.example");
		a.put("latitude", 39.98);
		a.put("longitude", 116.31);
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
		assertFalse(texts(d).contains("李四"));
		List<Marker> markers = ((TextureMapView) d.findViewById(R.id.card_detail_contact_info_address_iv)).getMap()
				.getMapScreenMarkers();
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
		ActivityCardDetail again = launch(detail("D2g1"));
		assertFalse(again.findViewById(R.id.view_carddetail_teaching).isShown());
	}
}
