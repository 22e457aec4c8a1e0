package cn.meldetro.app.carddetail;

import android.content.Intent;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My own card: opened from the personal center, its place line, its reload while the back photo is pending. */
public class ActivityPersonalCardDetailTest extends DetailRun {

	@Test
	public void experiment() throws Exception {
		account();
		Map<String, Object> mine = new LinkedHashMap<String, Object>();
		mine.put("cid", "D2me1");
		mine.put("uid", user.uid);
		mine.put("name", "孔明");
		mine.put("duty", "技术总监");
		mine.put("coname", "蜀公司");
		mine.put("mobile1", "13900001234");
		mine.put("coaddr", "成都市武侯区");
		mine.put("areacode", "110000");
		mine.put("areaname", "北京市");
		mine.put("fields", "100");
		mine.put("audit", 1);
		mine.put("operation", 0);
		mine.put("createtime", 1767225600L);
		mine.put("updatetime", 1767225600L);
		user.mycard = mine;
		login();
		ActivityMain m = launch(ActivityMain.class);
		idle(500);
		m.findViewById(R.id.person).performClick();
		idle(2000);
		System.out.println("TEXTS main " + texts(m));
		m.findViewById(R.id.my_info).performClick();
		Intent next = nextStarted(1000);
		System.out.println("TEXTS next " + next);
		ActivityPersonalCardDetail d = launch(next);
		idle(2000);
		System.out.println("TEXTS detail " + texts(d));
	}
}
