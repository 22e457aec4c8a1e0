/*
 * Checks saving a card into the phone's contacts from the card detail menu, through the same-name
 * dialog, by number matching, and through the auto-export setting. Before each test ContactsStub
 * is installed as the contacts provider. openDetail stores a card in localDB and opens its detail
 * screen, menuRow drives the top-right popup, and book() reads the contacts back as one summary
 * string of id=fields entries for the assertions to compare. The save runs behind the click, so
 * each check waits with idleUntil for up to 30 s.
 */
package cn.meldetro.ctrl.api;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.ActivityCardEdit;
import cn.meldetro.app.HostRun;
import cn.meldetro.app.main.ActivityAddMan;
import cn.meldetro.app.simple.ActivitySetting;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.contacts.ContactsStub;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactApiTest extends HostRun {

	@Before
	public void phoneContacts() {
		// Runs before each test, so every contacts query and insert the app makes under
		// ContactsContract.AUTHORITY reaches ContactsStub.
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void cardDetailMenuSavesCardToPhoneContacts() throws Exception {
		ActivityCardDetail detail = openDetail();
		menuRow(detail, "保存到通讯录").performClick();
		assertTrue(idleUntil(() -> book().contains("13900000071"), 30000));
		// One contact with id 1, holding the name, email, company/duty and mobile of the card
		// built in openDetail.
		assertEquals("{1=周七 zhou@example.com 七公司/经理 13900000071}", book());
		// Reopening the menu must now show the saved label, so the detail screen treats the card
		// as saved.
		menuRow(detail, "已保存到通讯录");
	}

	@Test
	public void sameNamedContactAsksToAppendUpdateOrSkip() throws Exception {
		// A contact with the card's name but another number makes the save ask first.
		ContactsStub.add(app().getContentResolver(), "周七", "13900000099");
		ActivityCardDetail detail = openDetail();
		menuRow(detail, "保存到通讯录").performClick();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("追加", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button skips the save: the book keeps only the earlier contact.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(500);
		assertEquals("{1=周七 13900000099}", book());

		// Clears the remembered dialog so the wait below ends only on the new one; otherwise the
		// skipped dialog would end it at once.
		ShadowAlertDialog.reset();
		menuRow(detail, "保存到通讯录").performClick();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		// The neutral button merges the card into the existing contact: still one entry, now with
		// both numbers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(idleUntil(() -> book().contains("13900000071"), 30000));
		assertEquals("{1=周七 13900000099 zhou@example.com 七公司/经理 13900000071}", book());
	}

	@Test
	public void contactWithTheNumberCountsAsSaved() throws Exception {
		// The stored number carries a +86 prefix yet still matches the card's mobile, so the menu
		// shows the card as saved without writing a second contact.
		ContactsStub.add(app().getContentResolver(), "周先生", "+8613900000071");
		menuRow(openDetail(), "已保存到通讯录");
		// Counts contacts by '=' signs: "{1=...}" splits into two pieces, and minus one gives 1.
		assertEquals(1, book().split("=").length - 1);
	}

	@Test
	public void autoExportSettingSavesNewCardToPhoneContacts() throws Exception {
		Store.User u = StubServer.store.addUser("13700000201", "pass123", 0);
		signIn(u.phone, "pass123");
		ActivitySetting setting = launch(ActivitySetting.class);
		// Ticks the check box inside the save-contacts row of the settings screen.
		setting.findViewById(R.id.simple_setting_save_contacts_ll).findViewById(R.id.simple_corner_check_box_cb).performClick();
		assertTrue(app().uidata.getExportContacts());

		ActivityAddMan addMan = launch(ActivityAddMan.class);
		addMan.findViewById(R.id.edit_card).performClick();
		ActivityCardEdit edit = (ActivityCardEdit) follow(2000);
		((EditText) edit.findViewById(R.id.edit_card_contact_edit_name_et)).setText("吴八");
		((EditText) edit.findViewById(R.id.edit_card_contact_edit_mobile1_et)).setText("13900000081");
		// Saving the new card is the only action here; with the export setting on, the card must
		// reach the contacts with no menu click.
		edit.findViewById(R.id.rightTextButton).performClick();
		assertTrue(idleUntil(() -> book().contains("13900000081"), 30000));
		assertTrue(book().contains("吴八 13900000081"));
	}

	@Test
	public void savedContactKeepsTheCardsQqAsItsImAndTheFaxAsANumber() throws Exception {
		menuRow(openDetail("12345678", "01055500071"), "保存到通讯录").performClick();
		assertTrue(idleUntil(() -> book().contains("13900000071"), 30000));
		assertTrue(book(), book().contains("01055500071"));
		// Reads every IM row in Data: there must be exactly one, holding the card's qq, while the
		// fax went in as a number above.
		Cursor c = app().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {Im.DATA},
				ContactsContract.Data.MIMETYPE + "=?", new String[] {Im.CONTENT_ITEM_TYPE}, null);
		List<String> ims = new ArrayList<String>();
		while (c.moveToNext())
			ims.add(c.getString(0));
		c.close();
		assertEquals("[12345678]", ims.toString());
	}

	private ActivityCardDetail openDetail() throws Exception {
		return openDetail("", "");
	}

	/**
	 * Stores card CA-1 with localDB.safePutOne and opens ActivityCardDetail on it through the CID
	 * extra; only qq and fax vary between tests.
	 */
	private ActivityCardDetail openDetail(String qq, String fax) throws Exception {
		ModCard card = new ModCard();
		card.cid = "CA-1"; card.name = "周七"; card.mobile1 = "13900000071"; card.email1 = "zhou@example.com";
		card.qq = qq; card.fax = fax;
		card.coname = "七公司"; card.duty = "经理"; card.fields = "100"; card.audit = 1;
		app().localDB.safePutOne(card);
		return launch(new Intent(app(), ActivityCardDetail.class).putExtra(ActivityCardDetail.CID, "CA-1"));
	}

	// 打开右上角菜单，等到出现这一行
	private static View menuRow(ActivityCardDetail detail, String text) throws Exception {
		// Each call opens the menu anew and reads the latest popup, so a call made after a save
		// sees fresh rows.
		detail.findViewById(R.id.rightImageButton).performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertTrue(text, idleUntil(() -> find(menu, text) != null, 30000));
		return find(menu, text);
	}

	/**
	 * Searches the view tree depth-first. On the first TextView whose text equals the label, it
	 * returns that view's parent, which is what callers click; it returns null when nothing
	 * matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (View) v.getParent();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View rt = find(((ViewGroup) v).getChildAt(i), text);
			if (rt != null)
				return rt;
		}
		return null;
	}

	private static String book() {
		return ContactsStub.summary(app().getContentResolver());
	}
}
