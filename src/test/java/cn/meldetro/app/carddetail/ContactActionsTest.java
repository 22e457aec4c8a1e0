/*
 * Tests the contact buttons of ActivityCardDetail on one card that has a mobile, a landline with
 * an extension, an email and a website. A call goes through a dialog that starts ACTION_CALL after
 * about two seconds unless it is cancelled. SMS, mail and website each start their own intent. A
 * long press opens a copy dialog whose first item puts the text on the clipboard.
 */
package cn.meldetro.app.carddetail;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The contact actions of a card's detail: call, SMS, mail, website, copy by long press. */
public class ContactActionsTest extends DetailRun {

	private ActivityCardDetail open(String cid) throws Exception {
		Map<String, Object> c = card(cid, "赵六", "经理", "丁公司", "13900003333", "");
		// The landline uses '*' before its extension. Both the call dialog and the dialled URI
		// must show it as ','.
		c.put("tel1", "010-6666*321");
		c.put("email1", "zl@ding.example");
		c.put("cowebs", "www.ding.example");
		account(c);
		login();
		ActivityCardDetail d = launch(detail(cid));
		// This takes whatever opening the detail started, so later nextStarted calls see only what
		// the taps start.
		nextStarted(300);
		return d;
	}

	@Test
	public void callCountsDownTwoSecondsThenCallsTheNumberWithItsExtension() throws Exception {
		ActivityCardDetail d = open("D2c1");
		d.findViewById(R.id.card_detail_contact_info_telephone1_btn).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("010-6666,321", ((TextView) call.findViewById(R.id.dialog_call_mobile_tv)).getText().toString());
		// Nothing has started after 1900 ms. After another 200 ms (2100 ms in all) the call must
		// have started, which bounds the countdown between 1.9 and 2.1 s.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:010-6666,321", dial.getDataString());
		// The dialog closes once the call is started.
		assertFalse(call.isShowing());
	}

	@Test
	public void cancelDuringTheCountdownCallsNobody() throws Exception {
		ActivityCardDetail d = open("D2c2");
		d.findViewById(R.id.card_detail_contact_info_mobile1_call_number).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("13900003333", ((TextView) call.findViewById(R.id.dialog_call_mobile_tv)).getText().toString());
		call.findViewById(R.id.dialog_call_cancel_call_btn).performClick();
		assertFalse(call.isShowing());
		// A 3000 ms wait runs past the point where the countdown would have dialled, and still
		// nothing may start.
		assertNull(nextStarted(3000));
	}

	@Test
	public void smsMailAndWebsiteOpenTheirApps() throws Exception {
		ActivityCardDetail d = open("D2c3");
		// 手机上装有短信应用
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.example.sms";
		sms.activityInfo.name = "Compose";
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:13900003333")), sms);
		d.findViewById(R.id.card_detail_contact_info_mobile1_sms_btn).performClick();
		Intent toSms = nextStarted(1000);
		assertEquals(Intent.ACTION_SENDTO, toSms.getAction());
		assertEquals("smsto:13900003333", toSms.getDataString());

		d.findViewById(R.id.card_detail_contact_info_email_btn).performClick();
		Intent toMail = nextStarted(1000);
		assertEquals("mailto:zl@ding.example", toMail.getDataString());
		// The mail text begins with the card's name, a colon and a newline.
		assertEquals("赵六:\n", toMail.getStringExtra(Intent.EXTRA_TEXT));

		d.findViewById(R.id.card_detail_contact_info_web_btn).performClick();
		Intent toWeb = nextStarted(1000);
		assertEquals(Intent.ACTION_VIEW, toWeb.getAction());
		assertEquals("http://www.ding.example", toWeb.getDataString());
	}

	@Test
	public void longPressOnAFieldCopiesIt() throws Exception {
		ActivityCardDetail d = open("D2c4");
		d.findViewById(R.id.card_detail_contact_info_email_btn).performLongClick();
		ShadowAlertDialog copy = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The copy dialog's title is the fixed prefix followed by the field's value.
		assertEquals("复制：zl@ding.example", copy.getTitle().toString());
		copy.clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("zl@ding.example", cm.getPrimaryClip().getItemAt(0).getText().toString());

		d.findViewById(R.id.card_detail_contact_info_mobile1_call_number).performLongClick();
		// The mobile number gets the same copy dialog on long press.
		assertEquals("复制：13900003333", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		d.findViewById(R.id.card_detail_head_name_tv).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Copying the name replaces the email on the clipboard.
		assertEquals("赵六", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
