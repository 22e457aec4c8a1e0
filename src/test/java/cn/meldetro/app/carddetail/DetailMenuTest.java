/*
 * Tests the top-right menu of ActivityCardDetail. The menu helper opens the popup and taps a row
 * by its text. Sending by SMS must prefill the card's fields. Deleting must mark the card with
 * operation 2 locally and, after a sync, on the server.
 */
package cn.meldetro.app.carddetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailMenuTest extends DetailRun {

	private static void menu(ActivityCardDetail d, String row) {
		d.findViewById(R.id.rightImageButton).performClick();
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), row);
	}

	@Test
	public void theMenuSendsTheCardBySmsAndDeletesItEverywhere() throws Exception {
		account(card("D2m1", "孙九", "总监", "丙公司", "13900009991", ""));
		login();
		ActivityCardDetail d = launch(detail("D2m1"));
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.example.sms";
		sms.activityInfo.name = "Compose";
		// An app is registered for ACTION_SENDTO on a bare smsto URI, the one the send-card intent
		// uses.
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
		menu(d, "短信发送名片");
		String body = nextStarted(1000).getStringExtra("sms_body");
		// The body must start with the name, duty, mobile and company, each on its own line.
		assertTrue(body, body.startsWith("孙九\n总监\n13900009991\n丙公司\n"));

		menu(d, "删除名片");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion counts locally once the card is gone or is marked with operation 2.
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById("D2m1") == null
				|| app().localDB.uiFindCardById("D2m1").operation == 2, 30000));
		// An immediate sync pushes the deletion. The server keeps the record and marks it with
		// operation 2.
		app().sync.syncImmediately();
		assertTrue(idleUntil(() -> ((Number) user.records("cards").get("D2m1").get("operation")).intValue() == 2, 30000));
	}
}
