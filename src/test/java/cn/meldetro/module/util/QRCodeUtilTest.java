/*
 * Sets up a stub-server owner with a card that has two web addresses, signs in and opens the card
 * detail screen. Tapping the QR image should open a popup, show the matte and fill the popup's
 * image view. The test then rebuilds the exact vCard text it expects and loads the PNG cached
 * under meldetro/carddetails, whose file name is Md5Util.generate of that text. It decodes the PNG
 * with ZXing and compares the result. Finally a tap on the matte must close the popup and hide the
 * matte again.
 */
package cn.meldetro.module.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.io.File;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.weixinshare.ShareRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.Md5Util;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR code of a card: tapping the detail's QR image opens CardQrCodePopupWindow, which writes its vCard as a QR picture (QRCodeUtil) and shows it. */
public class QRCodeUtilTest extends HostRun {

	@Test
	public void cardQrPopupShowsVcardCode() throws Exception {
		String cid = ShareRun.newCid();
		Store.User owner = ShareRun.owner(cid, "赵六", "丙公司");
		// Two comma-separated addresses are stored, but the expected vCard has a URL line for the
		// first one only.
		owner.records("cards").get(cid).put("cowebs", "www.bing.example,www.bing2.example");
		ShareRun.login(owner);
		// 存储上已有应用的目录（应用存过图片后即有；AppSettingStore的路径在一个JVM里只取第一个测试的）
		new File(Environment.getExternalStorageDirectory(), "meldetro").mkdirs();
		ActivityCardDetail detail = launch(new Intent(app(), ActivityCardDetail.class).putExtra(ActivityCardDetail.CID, cid));
		// The card is read back from the local database so that the expected EMAIL line uses
		// whatever email1 the app stored.
		ModCard card = app().localDB.uiFindCardById(cid);
		View matte = detail.findViewById(R.id.carddetail_rightselect_matte);
		// 点分享栏的二维码图
		detail.findViewById(R.id.card_detail_qrcode).performClick();
		// Lets the click's posted work run before Robolectric is asked for the newest popup
		// window.
		idle(100);
		PopupWindow window = shadowOf(app()).getLatestPopupWindow();
		final ImageView code = (ImageView) window.getContentView().findViewById(R.id.card_qrcode_contact_qr_imageview);
		// The QR picture is set on the image view later, so the test waits for a drawable instead
		// of checking at once.
		assertTrue(idleUntil(() -> code.getDrawable() != null, 30000));
		assertEquals(View.VISIBLE, matte.getVisibility());

		// This text must match the app's byte for byte, including the leading newline and the
		// empty TEL and ADR values. Otherwise the MD5-based file name differs, decodeFile finds no
		// file and png is null.
		String vcard = "\nBEGIN:VCARD\nVERSION:3.0\nFN:赵六\nORG:丙公司\nTITLE:经理\nTEL;TYPE=WORK,VOICE:\nTEL;TYPE=CELL,VOICE:13912345678"
				+ "\nADR;TYPE=WORK:;;\nEMAIL;TYPE=PREF,INTERNET:" + card.email1 + "\nURL:www.bing.example\nEND:VCARD";
		File file = new File(Environment.getExternalStorageDirectory(), "meldetro/carddetails/" + Md5Util.generate(vcard));
		Bitmap png = BitmapFactory.decodeFile(file.getPath());
		// RGBLuminanceSource takes the packed ARGB ints of the whole picture, read row by row with
		// the stride set to the width.
		int[] pixels = new int[png.getWidth() * png.getHeight()];
		png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
		assertEquals(vcard, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText());

		// 点遮罩关闭
		matte.performClick();
		assertFalse(window.isShowing());
		assertEquals(View.GONE, matte.getVisibility());
	}
}
