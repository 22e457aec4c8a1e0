/*
 * Shares a business card to WeChat as a webpage link. shareToWechat first asks the server, through
 * the app's HTTP helper, to register a share of the card's cid. doHttpBack1 then moves to the UI
 * thread and calls shareImageToWeixin only when the reply's result is 0; otherwise it shows a
 * toast. shareImageToWeixin creates the IWXAPI, builds a link carrying cid, uid and an MD5 key,
 * adds a 100x100 PNG thumbnail and sends the request. mWeixinApi is assigned only in
 * shareImageToWeixin, so shareTextToWeixin depends on that method having run first.
 */
package cn.meldetro.app.weixinshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.framework.utils.FormatUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareToWechat {
	private ModCard card;
	private MCBaseActivity mactivity;
	private int uid;
	private IWXAPI mWeixinApi;

	/**
	 * uid is the sharing user's id, and it goes into both the link and the hashed key.
	 */
	public ShareToWechat(MCBaseActivity activity, ModCard card, int uid) {
		this.mactivity = activity;
		this.card = card;
		this.uid = uid;
	}

	public void shareToWechat() {
		// The callback's code and info are ignored; only the parsed reply decides what happens
		// next.
		mactivity.mcApp.httpUtil.addShareCard(card.cid,
				new SameExecute.HttpBack<RtBase>() {
					@Override
					public void onHttpBack(RtBase rt, int code, String info) {
						doHttpBack1(rt);
					}
				});
	}

	private void doHttpBack1(final RtBase rt) {
		// Toasts and the WeChat request must run on the UI thread, and the HTTP callback may
		// arrive on another thread.
		mactivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null reply means the request itself failed; a non-zero result shows the "card
				// still being recognised, share later" toast instead.
				if (rt != null) {
					if (rt.result == 0) {
						shareImageToWeixin();
					} else {
						Toast.makeText(mactivity, "名片正在识别中，请稍后分享...", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mactivity, "请求服务器失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Builds a plain-text message from name, duty, mobile, company, email and an app string, each
	 * passed through FormatUtil.appendLineBreak; scene 0 targets a WeChat chat rather than
	 * Moments.
	 */
	private void shareTextToWeixin() {
		if (card != null) {
			String sms_infosms = mactivity
					.getString(R.string.carddetail_activity_from_meldetro);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder
					.append(FormatUtil.appendLineBreak(card.name))
					.append(FormatUtil.appendLineBreak(card.duty))
					.append(FormatUtil.appendLineBreak(card.mobile1))
					.append(FormatUtil.appendLineBreak(card.coname))
					.append(FormatUtil.appendLineBreak(card.email1))
					.append(FormatUtil.appendLineBreak(sms_infosms));

			WXTextObject textObj = new WXTextObject();
			textObj.text = stringBuilder.toString();
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = stringBuilder.toString();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = 0;
			mWeixinApi.sendReq(req);
		}
	}

	public void shareImageToWeixin() {
		// The API object is created on each share, using the app id held in string resources.
		mWeixinApi = WXAPIFactory.createWXAPI(mactivity,
				mactivity.getString(R.string.party_option_weixin_share_key));
		if (card != null) {
			String url;
			// The URL doubles as the disk-cache key, so it is chosen the same way
			// ShowCardImageAdapter.setDataSource chooses the front image URL: picstatus 2 selects
			// the Q variant.
			if (card.picstatus == 2) {
				url = CacheCardDetailApi.sub_getShareQUrl(mactivity.mcApp,
						card, uid);
			} else {
				url = CacheCardDetailApi
						.sub_getShareUrl(mactivity.mcApp, card, uid);
			}
			File file = ImageLoader.getInstance().getDiskCache().get(url);
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			// The key hashes a fixed prefix followed by cid and uid joined as text; for example,
			// cid 42 and uid 7 hash the prefix plus "427".
			String key = MD5.encode("YOUR_SHARE_SALT" + card.cid + String.valueOf(uid));
			Log.i("wechat---url", key);
			String gotoWechatUrl = "http://wx.cardshare.example/cardshare.php?"
					+ "cid=" + card.cid + "&uid=" + String.valueOf(uid)
					+ "&key=" + key;
			Log.i("wechat---url", gotoWechatUrl);
			webpage.webpageUrl = gotoWechatUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msgForWeixin = new WXMediaMessage(webpage);
			// A non-empty duty gives a title such as "name-duty"; a null name leaves the title
			// unset.
			if (card.name != null) {
				if (card.duty != null && !card.duty.equals("")) {
					msgForWeixin.title = card.name + "-" + card.duty;
				} else {
					msgForWeixin.title = card.name;
				}
			}
			msgForWeixin.description = card.coname;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the decoded
			// thumbnail.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if (file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(file.toString(), options);
				Bitmap bm1;
				if (bm != null) {
					bm1 = Bitmap.createScaledBitmap(bm, 100, 100, true);
					// createScaledBitmap can return the source itself when it is already 100x100,
					// so the source is recycled only when a new bitmap was made.
					if (bm1 != bm) {
						bm.recycle();
					}
				} else {
					// If the cached file cannot be decoded, the bundled card icon is used as the
					// thumbnail.
					bm1 = BitmapFactory.decodeResource(mactivity.getResources(),
							R.drawable.namecard2_icon);

				}
				// Passing true recycles the thumbnail once its bytes have been encoded.
				msgForWeixin.thumbData = bmpToByteArray(bm1, true);
			} else {
				msgForWeixin.thumbData = bmpToByteArray(BitmapFactory
						.decodeResource(mactivity.getResources(),
								R.drawable.namecard2_icon), true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msgForWeixin;
			req.scene = 0;
			mWeixinApi.sendReq(req);

		}
	}

	/**
	 * The bitmap is encoded as PNG, which ignores the quality of 100. A null bitmap yields an
	 * empty array, and needRecycle frees the bitmap after encoding.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (bmp != null) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		}

		if (needRecycle && bmp != null) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	private String buildTransaction(final String type) {
		// The result is the type followed by the current time in milliseconds, such as "webpage"
		// plus those digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 判断微信客户端是否存在
	 */
	private static boolean checkWXIsInstalled(Context context) {
		// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
		// packageInfo null and makes the result false.
		boolean sIsWXAppInstalledAndSupported = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			sIsWXAppInstalledAndSupported = false;
		} else {
			sIsWXAppInstalledAndSupported = true;
		}
		return sIsWXAppInstalledAndSupported;
	}
}
