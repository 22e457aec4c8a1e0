/*
 * Tests ActivityManageMultyPeople, the multi-select list whose action depends on the
 * OPERATION_TYPE extra: group SMS, group mail, saving to the phone contacts, or saving to a
 * partner CRM on the server. Before each test a fresh account gets three cards, one of them
 * without email. The account is signed in and synced, and the main screen is opened. Each test
 * ticks rows or checks all, taps the action button, and then checks the screen or intent it leads
 * to, the phone contacts, or the server's records.
 */
package cn.meldetro.app.managemultypeople;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.shortmessageassistant.ActivityShortMessageAssistant;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.stub.contacts.ContactsStub;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivityManageMultyPeopleTest extends HostRun {
	/**
	 * Phone counter; the first account here is 13700050000.
	 */
	private static int next = 500;
	/**
	 * Kept so tests can read this account's records on the server.
	 */
	private Store.User u;

	// 账户里三张名片：吴二、郑三、周一（按姓名排序）
	@Before
	public void account() throws Exception {
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		u = StubServer.store.addUser("137000" + (next++) + "00", "pass123", 0);
		// Name, mobile and email per card; 吴二 has an empty email.
		String[][] cards = {{"周一", "13600000011", "zhou@example.com"}, {"吴二", "13600000012", ""}, {"郑三", "13600000013", "zheng@example.com"}};
		for (String[] one : cards) {
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			// The cid ends with the card's mobile, so tests can rebuild it from the number.
			card.put("cid", "MMP-" + u.uid + "-" + one[1]); card.put("name", one[0]); card.put("mobile1", one[1]);
			card.put("email1", one[2]); card.put("fields", "100"); card.put("audit", 1); card.put("operation", 1);
			StubServer.store.put(u, "cards", card);
		}
		signIn(u.phone, "pass123");
		assertTrue(idleUntil(() -> app().localDB.uiGetCards(0, null).size() == 3, 30000));
		launch(ActivityMain.class);
		idle(300);
	}

	@Test
	public void groupSmsOpensAssistantForCheckedCards() throws Exception {
		ActivityManageMultyPeople multy = open(ActivityManageMultyPeople.GROUP_SMS);
		assertEquals("群发短信", ((TextView) multy.findViewById(R.id.manage_multy_people_func_btn)).getText().toString());
		multy.findViewById(R.id.manage_multy_people_func_btn).performClick();
		// With nothing ticked, the action only shows a toast asking the user to pick cards.
		assertEquals("请选择名片", ShadowToast.getTextOfLatestToast());
		// The list is sorted 吴二, 郑三, 周一, so rows 1 and 2 are 郑三 and 周一.
		row(multy, 1).performClick();
		row(multy, 2).performClick();
		assertEquals("全部名片中已选中2位", ((TextView) multy.findViewById(R.id.manage_multy_people_title_tv)).getText().toString());
		multy.findViewById(R.id.manage_multy_people_func_btn).performClick();
		ActivityShortMessageAssistant sma = launch(nextStarted(1000));
		// The assistant lists each ticked card as name and mobile, in list order.
		assertEquals("郑三 13600000013，周一 13600000011",
				((TextView) sma.findViewById(R.id.short_message_assistant_mobile_tv)).getText().toString());
	}

	@Test
	public void groupMailWritesToCheckedCardsWithEmail() throws Exception {
		ActivityManageMultyPeople multy = open(ActivityManageMultyPeople.GROUP_EMAIL);
		// Check-all ticks all three rows.
		multy.findViewById(R.id.manage_multy_people_check_all_cb).performClick();
		assertEquals("全部名片中已选中3位", ((TextView) multy.findViewById(R.id.manage_multy_people_title_tv)).getText().toString());
		multy.findViewById(R.id.manage_multy_people_func_btn).performClick();
		Intent mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Only cards with an email are addressed; 吴二's empty email is left out.
		assertEquals("mailto:zheng@example.com,zhou@example.com", mail.getDataString());
	}

	@Test
	public void savesCheckedCardsToContactsAskingForSameName() throws Exception {
		// A phone contact with the same name as card 吴二.
		ContactsStub.add(app().getContentResolver(), "吴二", "13600000099");
		ActivityManageMultyPeople multy = open(ActivityManageMultyPeople.SAVE_TO_CONTACT_BOOK);
		multy.findViewById(R.id.manage_multy_people_check_all_cb).performClick();
		multy.findViewById(R.id.manage_multy_people_func_btn).performClick();
		// Saving stops on a dialog naming the clash; the wait matches that title rather than any
		// dialog.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "“吴二”已存在同名联系人".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 30000));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("跳过", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Skipping leaves 吴二's phone contact with only its own number, and the save then carries
		// on with the other cards.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(idleUntil(() -> summary().contains("周一"), 30000));
		assertEquals("{1=吴二 13600000099, 2=郑三 13600000013, 3=周一 13600000011}", summary());
	}

	@Test
	public void savesCheckedCardsToPartnerCrm() throws Exception {
		ActivityManageMultyPeople multy = open(ActivityManageMultyPeople.SAVE_TO_BAIHUI);
		// Row 2 is 周一.
		row(multy, 2).performClick();
		multy.findViewById(R.id.manage_multy_people_func_btn).performClick();
		assertTrue(idleUntil(() -> app().getString(R.string.save_to_baihui_success).equals(ShadowToast.getTextOfLatestToast()), 30000));
		// Only the ticked card reaches the server's partner records, keyed by its cid.
		assertEquals(Arrays.asList("MMP-" + u.uid + "-13600000011"), Arrays.asList(u.records("partner").keySet().toArray()));
		assertEquals("周一", u.records("partner").get("MMP-" + u.uid + "-13600000011").get("name"));
	}

	private static ActivityManageMultyPeople open(int type) throws Exception {
		return launch(new Intent(app(), ActivityManageMultyPeople.class).putExtra(ActivityManageMultyPeople.OPERATION_TYPE, type));
	}

	private static View row(ActivityManageMultyPeople multy, int i) throws Exception {
		// Lets the list lay out its rows before one is taken; getChildAt returns null for a row
		// that is not attached.
		idle(100);
		return ((ListView) multy.findViewById(R.id.manage_multy_people_list_lv)).getChildAt(i);
	}

	private static String summary() {
		return ContactsStub.summary(app().getContentResolver());
	}

	/**
	 * Gives this file's AlertDialog checks a typed ShadowAlertDialog, so getTitle and getMessage
	 * can be read.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
