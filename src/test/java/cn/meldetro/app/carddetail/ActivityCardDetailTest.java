package cn.meldetro.app.carddetail;

import android.view.View;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.StubServer;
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

	@Test
	public void aBackPhotoStillBeingProcessedIsReloadedWhenTheSyncBringsIt() throws Exception {
		account(card("D2b1", "马超", "将军", "西凉公司", "", ""));
		login();
		// 刚拍了反面(本地图片)，服务器还在处理
		File back = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + "D2b1_b");
		back.getParentFile().mkdirs();
		Files.write(back.toPath(), photo(40, 30, 5, 5, 30, 20));
		ModCard taken = app().localDB.uiFindCardById("D2b1");
		taken.picb = back.getPath();
		app().localDB.safePutOne_without_sync(taken);
		ActivityCardDetail d = launch(detail("D2b1"));
		idle(300);
		assertEquals(0, d.getCard().picbstatus.intValue());

		Map<String, Object> done = new LinkedHashMap<String, Object>(user.records("cards").get("D2b1"));
		done.put("picb", "D2b1_b.jpg");
		done.put("picbstatus", 2);
		StubServer.store.put(user, "cards", done);
		syncDown(() -> d.getCard().picbstatus == 2);
		assertEquals("D2b1_b.jpg", d.getCard().picb);
	}
}
