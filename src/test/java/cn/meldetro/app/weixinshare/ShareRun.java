package cn.meldetro.app.weixinshare;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the sharing and attachment tests: accounts of the stub server holding one card each. */
public abstract class ShareRun extends HostRun {
	private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 9000));

	/** A new account holding one recognised card with its picture (duty 经理); returns the account. */
	public static Store.User owner(String cid, String name, String coname) {
		Store.User u = StubServer.store.addUser(String.format("1472700%04d", next.incrementAndGet() % 10000), "pass123",
				Store.STATUS_NORMAL);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cid", cid);
		m.put("name", name);
		m.put("duty", "经理");
		m.put("coname", coname);
		m.put("mobile1", "13912345678");
		m.put("email1", "card@" + cid.toLowerCase() + ".example");
		m.put("pic", cid + "_a.jpg");
		m.put("fields", "100");
		m.put("audit", 1);
		m.put("operation", 0);
		m.put("createtime", System.currentTimeMillis() / 1000);
		StubServer.store.put(u, "cards", m);
		return u;
	}

	public static String newCid() {
		return "SHR-" + UUID.randomUUID().toString().toUpperCase();
	}

	/** Signs the app in to the account through its own login, then the app's download brings its cards. */
	public static void login(final Store.User u) throws Exception {
		app().httpUtil.requestLogin(u.phone, "pass123", null);
		assertTrue(idleUntil(() -> app().user.user_id.intValue() == u.uid, 30000));
		app().httpUtil.requestDownload(app().user.get_time_sync, null);
		assertTrue(idleUntil(() -> app().user.get_time_sync > 0, 30000));
	}

	/** Puts the WeChat app on the phone. */
	public static void installWechat() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(app().getPackageManager()).installPackage(wx);
	}

	/** Taps the row with this text in the menu last shown (detail and shared-card menus). */
	public static void tapMenu(String text) {
		ViewGroup rows = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.carddetail_right_select_listview);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView value = (TextView) rows.getChildAt(i).findViewById(R.id.carddetail_right_select_item_value);
			if (value.getText().toString().equals(text)) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		fail("no menu row " + text);
	}
}
