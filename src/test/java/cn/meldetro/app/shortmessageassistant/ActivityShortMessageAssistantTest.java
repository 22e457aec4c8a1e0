/*
 * Drives the short-message assistant screen with cards written straight into the local database
 * and checks the salutations it suggests, that a chosen salutation and signature are kept, when
 * the canned text is prefilled, and how sending goes out. Each test builds its cards with card(),
 * opens the screen with open() on their ids, and clicks views found by id or by their visible text
 * through find(), while sign() fills the signature dialog. Sending expects an SMS handler, so
 * smsApp() must register one before the send button is pressed, or the failure toast appears
 * instead.
 */
package cn.meldetro.app.shortmessageassistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityShortMessageAssistantTest extends HostRun {

	@Test
	public void suggestsSalutationKeepsSignatureAndSendsThroughSmsApp() throws Exception {
		smsApp();
		// An age of 10000 seconds is past the two-hour bound, so the content box starts empty and
		// the sent body below holds only what the test picks.
		card("SMA-1", "王伟", "销售总监", "13500000001", 10000);
		ActivityShortMessageAssistant sma = open("SMA-1");
		// For the duty 销售总监 the row lists the surname plus 总 first and the full name last, in that
		// order.
		assertEquals("[王总, 王伟]", texts(sma.findViewById(R.id.short_message_assistant_suggest_ll)).toString());
		find(sma.findViewById(R.id.short_message_assistant_suggest_ll), "王伟").performClick();
		sign(sma, "小李");
		// Once signed, the button shows 我是 followed by the signature.
		assertEquals("我是小李", ((TextView) sma.findViewById(R.id.short_message_assistant_suggest_btn)).getText().toString());
		sma.findViewById(R.id.short_message_assistant_type2_btn).performClick();
		find(sma.findViewById(R.id.short_message_assistant_useful_ll), "新春快乐，祝您全家幸福，万事如意！").performClick();

		sma.findViewById(R.id.rightTextButton).performClick();
		Intent sms = nextStarted(1000);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13500000001", sms.getDataString());
		// The body is built as salutation 王伟, then ，您好！, then the picked canned line, then 我是 plus
		// the signature 小李.
		assertEquals("王伟，您好！新春快乐，祝您全家幸福，万事如意！我是小李", sms.getStringExtra("sms_body"));
	}

	@Test
	public void remembersSalutationPerCardAndSignature() throws Exception {
		smsApp();
		card("SMA-2", "欧阳明", "总经理兼工程师", "13500000002", 10000);
		card("SMA-3", "欧阳亮", "总经理", "13500000003", 10000);
		ActivityShortMessageAssistant sma = open("SMA-2");
		// The two-character surname 欧阳 is kept whole, and the duty 总经理兼工程师 gives the titles 总, 经理
		// and 工 in that order before the full name.
		assertEquals("[欧阳总, 欧阳经理, 欧阳工, 欧阳明]", texts(sma.findViewById(R.id.short_message_assistant_suggest_ll)).toString());
		find(sma.findViewById(R.id.short_message_assistant_suggest_ll), "欧阳工").performClick();
		sign(sma, "老张");
		sma.finish();

		// SMA-3 never had a salutation picked, so it falls back to its first suggestion 欧阳总, yet
		// it gets the signature 老张 chosen on SMA-2: the signature is shared across cards.
		open("SMA-3").findViewById(R.id.rightTextButton).performClick();
		assertEquals("欧阳总，您好！我是老张", nextStarted(1000).getStringExtra("sms_body"));
		// SMA-2 gets back its own pick 欧阳工, so the salutation is stored per card.
		open("SMA-2").findViewById(R.id.rightTextButton).performClick();
		assertEquals("欧阳工，您好！我是老张", nextStarted(1000).getStringExtra("sms_body"));
	}

	@Test
	public void newCardGetsFirstCannedTextWithOwnNumber() throws Exception {
		Store.User u = StubServer.store.addUser("13700000401", "pass123", 0);
		signIn(u.phone, "pass123");
		// Sixty seconds is within two hours, so this card gets the first canned text with the
		// signed-in account's own number.
		card("SMA-4", "李雷", "", "13500000004", 60);
		// 3 * 3600 = 10800 seconds, past the two-hour bound.
		card("SMA-5", "韩梅梅", "", "13500000005", 3 * 3600);
		EditText content = (EditText) open("SMA-4").findViewById(R.id.short_message_assistant_content_et);
		assertEquals("您好，我的手机号码是13700000401，请惠存。", content.getText().toString());
		// 录入超过两小时，或多于一张名片，不自动填入；多张名片时不建议称呼
		assertEquals("", ((EditText) open("SMA-5").findViewById(R.id.short_message_assistant_content_et)).getText().toString());
		ActivityShortMessageAssistant two = open("SMA-4", "SMA-5");
		assertEquals("", ((EditText) two.findViewById(R.id.short_message_assistant_content_et)).getText().toString());
		assertEquals(View.GONE, two.findViewById(R.id.short_message_assistant_suggest_ll).getVisibility());
	}

	@Test
	public void withoutSmsAppSendingSaysItFailed() throws Exception {
		card("SMA-6", "张三", "", "13500000006", 10000);
		open("SMA-6").findViewById(R.id.rightTextButton).performClick();
		// With no handler for the SENDTO intent nothing is started within 300 ms, and the screen
		// reports failure in a toast.
		assertNull(nextStarted(300));
		assertEquals(app().getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
	}

	// 点署名按钮，在对话框里填写署名
	private static void sign(ActivityShortMessageAssistant sma, String name) throws Exception {
		sma.findViewById(R.id.short_message_assistant_suggest_btn).performClick();
		AlertDialog sign = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) find(sign.getWindow().getDecorView(), EditText.class)).setText(name);
		// The positive button commits the name, and idle(100) then lets the result reach the
		// screen before the caller reads its views.
		sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	// 手机上装有短信应用
	private static void smsApp() throws Exception {
		ComponentName compose = new ComponentName("com.example.sms", "com.example.sms.Compose");
		// The filter matches the action, the DEFAULT category and the smsto scheme that the sent
		// intent carries; an implicit start needs CATEGORY_DEFAULT to match.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		// The activity is added before a filter is attached to it.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(compose);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(compose, filter);
	}

	// 本地名片，age为录入至今的秒数
	private static void card(String cid, String name, String duty, String mobile, long age) {
		ModCard card = new ModCard();
		card.cid = cid; card.name = name; card.duty = duty; card.mobile1 = mobile;
		// createtime is the app's network time minus age, so age is measured on the same clock the
		// screen compares against.
		card.fields = "100"; card.audit = 1; card.createtime = app().netTime.getNetTime() - age;
		app().localDB.safePutOne(card);
	}

	private static ActivityShortMessageAssistant open(String... cids) throws Exception {
		// The ids go in as a String array under CIDS; more than one id puts the screen in its
		// multi-card mode.
		return launch(new Intent(app(), ActivityShortMessageAssistant.class).putExtra("CIDS", cids));
	}

	private static List<String> texts(View v) {
		List<String> rt = new ArrayList<String>();
		// Every child is cast to TextView, so a container holding any other view kind throws
		// ClassCastException.
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			rt.add(((TextView) ((ViewGroup) v).getChildAt(i)).getText().toString());
		return rt;
	}

	private static View find(View v, Object what) {
		// A Class matches by type; any other value is compared with a TextView's text, so non-text
		// views never match a string.
		if (what instanceof Class ? ((Class<?>) what).isInstance(v)
				: v instanceof TextView && what.equals(((TextView) v).getText().toString()))
			return v;
		// Depth-first and pre-order: the first match wins, and leaves skip the loop because of the
		// ViewGroup check in its condition.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View rt = find(((ViewGroup) v).getChildAt(i), what);
			if (rt != null)
				return rt;
		}
		return null;
	}
}
