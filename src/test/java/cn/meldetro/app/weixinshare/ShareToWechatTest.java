/*
 * Tests sharing from a card's detail screen. The ⋮ menu's 分享到微信 item sends a webpage link built
 * from the card id, the owner's uid and the share key, and the server then serves the card for
 * that key; the share row sends the card as text. Requests reaching WeChat are counted through
 * WXAPIFactory.sent, so each test notes its size before acting and checks the entries added after.
 * Without WeChat installed a notice appears; a card only stored locally, or one without a picture,
 * is refused with a toast and nothing is sent.
 */
package cn.meldetro.app.weixinshare;

import android.app.AlertDialog;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtGetShareCard;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a card to WeChat from its detail screen: the menu's webpage link and the share row's text. */
public class ShareToWechatTest extends ShareRun {

	private ActivityCardDetail detail(String cid) throws Exception {
		ActivityCardDetail a = launch(new Intent(app(), ActivityCardDetail.class).putExtra(ActivityCardDetail.CID, cid));
		// Idling 300 ms lets the detail screen load the card before the menu is used.
		idle(300);
		return a;
	}

	/** Opens the detail menu ⋮ and taps 分享到微信; the number of requests WeChat had before. */
	private int shareFromMenu(ActivityCardDetail a) {
		int before = WXAPIFactory.sent.size();
		a.findViewById(R.id.rightImageViewButtonLayout).performClick();
		tapMenu("分享到微信");
		// Callers find the new request at index before, since requests are appended in order.
		return before;
	}

	@Test
	public void detailMenuSharesCardLinkToWechat() throws Exception {
		String cid = newCid();
		Store.User u = owner(cid, "张三", "甲公司");
		login(u);
		installWechat();
		int before = shareFromMenu(detail(cid));
		// Menu sharing is asynchronous, so the test waits up to 30 s for a new request.
		assertTrue(idleUntil(() -> WXAPIFactory.sent.size() > before, 30000));

		SendMessageToWX.Req req = WXAPIFactory.sent.get(before);
		// The key is rebuilt the way the app builds it: MD5 of the salt, the card id and the
		// owner's uid.
		String key = MD5.encode("YOUR_SHARE_SALT" + cid + u.uid);
		assertEquals("http://wx.cardshare.example/cardshare.php?cid=" + cid + "&uid=" + u.uid + "&key=" + key,
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The title is the name and duty joined by a hyphen, and the description is the company.
		assertEquals("张三-经理", req.message.title);
		assertEquals("甲公司", req.message.description);
		// A thumbnail is attached for a card that has a picture.
		assertTrue(req.message.thumbData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

		// 服务器已按链接的key标记分享：持链接者能取到这张名片
		final RtGetShareCard[] back = new RtGetShareCard[1];
		// Asking the server with the same key proves the share was registered under it.
		app().httpUtil.getUserShareInformation(cid, u.uid, key, (rt, code, info) -> back[0] = rt);
		assertTrue(idleUntil(() -> back[0] != null, 30000));
		assertEquals("张三", back[0].cards[0].name);
	}

	@Test
	public void shareRowSendsCardTextToWechat() throws Exception {
		String cid = newCid();
		login(owner(cid, "李四", "乙公司"));
		installWechat();
		int before = WXAPIFactory.sent.size();
		detail(cid).findViewById(R.id.card_detail_weixinshare).performClick();

		// The share row sends synchronously: exactly one request is there right after the click,
		// with no idling.
		assertEquals(before + 1, WXAPIFactory.sent.size());
		SendMessageToWX.Req req = WXAPIFactory.sent.get(before);
		String text = ((WXTextObject) req.message.mediaObject).text;
		// The text lists name, duty, mobile and company on separate lines, and later holds the
		// app's signature line.
		assertTrue(text, text.startsWith("李四\n经理\n13912345678\n乙公司\n"));
		assertTrue(text, text.contains(app().getString(R.string.carddetail_activity_from_meldetro)));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	@Test
	public void withoutWechatAppNoticeShowsAndNothingIsSent() throws Exception {
		String cid = newCid();
		login(owner(cid, "王五", "丙公司"));
		ActivityCardDetail a = detail(cid);
		// WeChat is not installed in this test, so a notice appears instead of a request.
		int before = shareFromMenu(a);
		idle(500);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有安装微信，无法分享", shadowOf(notice).getMessage().toString());

		notice.dismiss();
		// The share row shows the same notice, and the count of sent requests stays unchanged.
		a.findViewById(R.id.card_detail_weixinshare).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(before, WXAPIFactory.sent.size());
	}

	@Test
	public void cardTheServerLacksIsNotShared() throws Exception {
		login(owner(newCid(), "赵六", "丁公司"));
		installWechat();
		// 只在本机的名片（尚未同步到服务器）
		ModCard local = new ModCard();
		local.cid = newCid();
		local.name = "钱七";
		local.pic = local.cid + "_a.jpg";
		// safePutOne_without_sync stores the card on the device only, so the server cannot share
		// it and the app answers with the still-recognising toast.
		app().localDB.safePutOne_without_sync(local);
		int before = shareFromMenu(detail(local.cid));
		assertTrue(idleUntil(() -> "名片正在识别中，请稍后分享...".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(before, WXAPIFactory.sent.size());
	}

	@Test
	public void cardWithoutPictureAsksToCompleteIt() throws Exception {
		login(owner(newCid(), "孙八", "戊公司"));
		installWechat();
		ModCard local = new ModCard();
		local.cid = newCid();
		local.name = "周九";
		// This local card has no pic, so sharing asks for the card to be completed and the menu
		// popup stays open.
		app().localDB.safePutOne_without_sync(local);
		int before = shareFromMenu(detail(local.cid));
		idle(500);
		assertEquals("请完善名片信息", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		assertEquals(before, WXAPIFactory.sent.size());
	}
}
