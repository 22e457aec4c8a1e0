/*
 * Tests the screen that opens a card shared on WeChat. Each test makes a sharer and a viewer
 * account on the stub server with owner(), has the sharer register the share and get its link key
 * through share(), signs the viewer in, then opens the landing screen with open() or, in the first
 * test, through a link handed to the start screen. Loading is asynchronous, so tests poll with
 * idleUntil() until the sharer's name shows; download, an already stored card, a wrong key, lost
 * network and the right-hand menu each lead to their own screen, toast or dialog.
 */
package cn.meldetro.app.weixinshare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

import cn.meldetro.app.ActivityFlash;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.DetailRun;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.stub.server.CardShare;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a card shared on WeChat: the landing screen, its download and its menu. */
public class ActivityCardShareTest extends ShareRun {

	/** The sharer's phone shares the card (ShareToWechat's request); returns the key of its link. */
	private static String share(Store.User sharer, String cid) throws Exception {
		login(sharer);
		// A one-element array lets the callback lambda hand the reply back to the polling loop.
		final RtBase[] back = new RtBase[1];
		app().httpUtil.addShareCard(cid, (rt, code, info) -> back[0] = rt);
		assertTrue(idleUntil(() -> back[0] != null, 30000));
		assertEquals(0, back[0].result.intValue());
		// The key is the MD5 of the salt, the card id and the sharer's uid, the same key the app
		// puts into its share link.
		return MD5.encode("YOUR_SHARE_SALT" + cid + sharer.uid);
	}

	/** The landing screen as the main screen starts it for a link (sharecid, shareuid, key). */
	private static ActivityCardShare open(String cid, int shareuid, String key) throws Exception {
		ActivityCardShare s = launch(new Intent(app(), ActivityCardShare.class).putExtra("sharecid", cid)
				.putExtra("shareuid", shareuid).putExtra("key", key));
		idle(300);
		return s;
	}

	@Test
	public void sharedCardShowsAndDownloadsIntoViewersAccount() throws Exception {
		String cid = newCid();
		Store.User a = owner(cid, "张三", "甲公司");
		String key = share(a, cid);
		Store.User b = owner(newCid(), "李四", "乙公司");
		login(b);
		// 微信里的链接页打开应用：启动页 → 主页 → 分享的名片
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("openmaketion://cardshare?cid=" + cid + "&uid=" + a.uid + "&key=" + key))
				.setClass(app(), ActivityFlash.class));
		// The start screen starts the main screen, which is launched in turn so it can start the
		// landing screen for the link.
		launch(nextStarted(10000));
		final ActivityCardShare s = (ActivityCardShare) follow(10000);
		// The card arrives asynchronously, so the test waits up to 30 s for the sharer's name to
		// show.
		assertTrue(idleUntil(() -> texts(s).contains("张三"), 30000));
		assertTrue(texts(s).containsAll(Arrays.asList("经理", "甲公司", "13912345678", "下载名片")));
		s.findViewById(R.id.card_detail_contact_info_mobile1_call_number).performLongClick();
		// A long press on the mobile number offers to copy it, with the number in the dialog
		// title.
		assertEquals("复制：13912345678", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Download starts the detail screen for the card, shows a toast, finishes the landing
		// screen, and stores the card both locally and in the viewer's server records.
		s.findViewById(R.id.download).performClick();
		Intent detail = nextStarted(10000);
		assertEquals(ActivityCardDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(cid, detail.getStringExtra("CID"));
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		assertEquals("张三", app().localDB.uiFindCardById(cid).name);
		assertEquals("张三", b.records("cards").get(cid).get("name"));
		assertTrue(texts(launch(detail)).contains("张三"));
	}

	@Test
	public void longChineseTextOfADownloadedCardIsStoredExactlyAsSent() throws Exception {
		String cid = newCid();
		Store.User a = owner(cid, "钱七", "甲公司");
		// an address of 10400 Chinese characters: the reply runs over several 8 KB reads
		String addr = String.join("", Collections.nCopies(800, "北京市海淀区中关村大街一号"));
		// The address is written into the sharer's server record before sharing, so the landing
		// screen and the download both carry it.
		a.records("cards").get(cid).put("coaddr", addr);
		String key = share(a, cid);
		login(owner(newCid(), "褚八", "乙公司"));
		final ActivityCardShare s = open(cid, a.uid, key);
		assertTrue(idleUntil(() -> texts(s).contains("钱七"), 30000));
		// the server answers the download in plain UTF-8, non-ASCII characters unescaped
		String route = "mob4/card/list.php#downloadshare";
		// Jackson serializes the download reply with non-ASCII characters unescaped, so multibyte
		// characters can straddle read boundaries.
		StubServer.add(route, req -> StubServer.encode(new ObjectMapper().writeValueAsString(CardShare.download(req))));
		try {
			s.findViewById(R.id.download).performClick();
			assertEquals(ActivityCardDetail.class.getName(), nextStarted(10000).getComponent().getClassName());
		} finally {
			// The default handler is put back in finally, so a failed assertion cannot leave the
			// unescaped reply in place for later tests.
			StubServer.add(route, CardShare::download);
		}
		// Exact equality shows that no multibyte character was split or lost while the reply was
		// read.
		assertEquals(addr, app().localDB.uiFindCardById(cid).coaddr);
	}

	@Test
	public void wrongKeyShowsNoCard() throws Exception {
		String cid = newCid();
		Store.User a = owner(cid, "王五", "丙公司");
		share(a, cid);
		login(owner(newCid(), "赵六", "丁公司"));
		// A key built from another text does not match the share, so the server refuses and the
		// screen reports 通讯失败.
		ActivityCardShare s = open(cid, a.uid, MD5.encode("another key"));
		assertTrue(idleUntil(() -> "通讯失败".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(texts(s).contains("王五"));
		assertEquals(View.GONE, s.findViewById(R.id.download).getVisibility());
		// Back from the landing screen starts the main screen.
		s.onBackPressed();
		assertEquals(ActivityMain.class.getName(), nextStarted(3000).getComponent().getClassName());
	}

	@Test
	public void downloadWithoutNetworkOffersWifiSettings() throws Exception {
		String cid = newCid();
		Store.User a = owner(cid, "孙八", "戊公司");
		String key = share(a, cid);
		login(owner(newCid(), "周九", "己公司"));
		final ActivityCardShare s = open(cid, a.uid, key);
		assertTrue(idleUntil(() -> texts(s).contains("孙八"), 30000));
		// With DetailRun.offline() applied, the download click shows the no-network dialog instead
		// of sending a request.
		DetailRun.offline();
		s.findViewById(R.id.download).performClick();
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法连接网络，请检查您的网络连接状态。", shadowOf(tips).getMessage().toString());
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(3000).getAction());
		// Opening the settings stores nothing, so the card is absent locally.
		assertNull(app().localDB.uiFindCardById(cid));
	}

	@Test
	public void cardAlreadyStoredOpensItsDetail() throws Exception {
		String cid = newCid();
		Store.User a = owner(cid, "吴十", "庚公司");
		String key = share(a, cid);
		Store.User b = owner(newCid(), "郑一", "辛公司");
		// A copy of the sharer's record is put into the viewer's account, so the login download
		// stores the card locally before the screen opens.
		StubServer.store.put(b, "cards", new LinkedHashMap<String, Object>(a.records("cards").get(cid)));
		login(b);
		ActivityCardShare s = open(cid, a.uid, key);
		// Because the card is already stored, the landing screen goes straight to its detail and
		// finishes with no download click.
		Intent detail = nextStarted(10000);
		assertEquals(ActivityCardDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(cid, detail.getStringExtra("CID"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void menuSharesTheSharersLinkOnAndSendsBySms() throws Exception {
		String cid = newCid();
		Store.User a = owner(cid, "冯二", "壬公司");
		String key = share(a, cid);
		login(owner(newCid(), "陈三", "癸公司"));
		installWechat();
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		ResolveInfo smsApp = new ResolveInfo();
		smsApp.activityInfo = new android.content.pm.ActivityInfo();
		smsApp.activityInfo.packageName = "com.example.sms";
		smsApp.activityInfo.name = "Sms";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(sms, smsApp);
		final ActivityCardShare s = open(cid, a.uid, key);
		assertTrue(idleUntil(() -> texts(s).contains("冯二"), 30000));

		final int before = WXAPIFactory.sent.size();
		s.findViewById(R.id.rightImageViewButtonLayout).performClick();
		tapMenu("分享到微信");
		assertTrue(idleUntil(() -> WXAPIFactory.sent.size() > before, 30000));
		// The link shared on uses the sharer's uid and key, not the viewer's.
		assertEquals("http://wx.cardshare.example/cardshare.php?cid=" + cid + "&uid=" + a.uid + "&key=" + key,
				((WXWebpageObject) WXAPIFactory.sent.get(before).message.mediaObject).webpageUrl);

		s.findViewById(R.id.rightImageViewButtonLayout).performClick();
		tapMenu("短信发送名片");
		Intent sent = nextStarted(3000);
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The SMS body starts with the card's name, duty and mobile on separate lines.
		assertTrue(sent.getStringExtra("sms_body").startsWith("冯二\n经理\n13912345678\n"));
	}
}
