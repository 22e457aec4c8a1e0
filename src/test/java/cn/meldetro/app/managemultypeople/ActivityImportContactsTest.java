/*
 * Tests importing phone contacts as cards through ActivityImportContacts. Before each test a stub
 * contacts provider gets four contacts: one number written with spaces, one plain, one with two
 * numbers and one with none. The tests check which contacts are listed, which are marked as
 * already imported, selection and the import button's count, and search by pinyin or by number.
 * They also check the result passed back to ActivityAddMan and that imported cards are synced up
 * to the server. rows() reads the list by which of a row's views are visible.
 */
package cn.meldetro.app.managemultypeople;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.main.ActivityAddMan;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.contacts.ContactsStub;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityImportContactsTest extends HostRun {

	@Before
	public void phoneContacts() {
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		// Stored with spaces; the server card below holds the same number without them.
		ContactsStub.add(app().getContentResolver(), "张三", "138 0000 0001");
		ContactsStub.add(app().getContentResolver(), "李四", "13800000002");
		ContactsStub.add(app().getContentResolver(), "王五", "13800000003", "13800000004");
		// No number, so this contact is not listed.
		ContactsStub.add(app().getContentResolver(), "赵六");
	}

	@Test
	public void importsPickedPhoneContactsAsCardsThatSyncUploads() throws Exception {
		final Store.User u = StubServer.store.addUser("13700000101", "pass123", 0);
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		// A card with 张三's number already on the server, so once it is synced that contact shows
		// as imported.
		card.put("cid", "IMP-C1"); card.put("name", "张三"); card.put("mobile1", "13800000001");
		card.put("fields", "100"); card.put("audit", 1); card.put("operation", 1);
		StubServer.store.put(u, "cards", card);
		signIn(u.phone, "pass123");
		// Waits for sync to bring the card down before the import screen compares numbers.
		assertTrue(idleUntil(() -> app().localDB.uiFindCardById("IMP-C1") != null, 30000));

		ActivityAddMan addMan = launch(ActivityAddMan.class);
		// The screen is reached from ActivityAddMan's import button, and the intent that button
		// starts is launched as is.
		addMan.findViewById(R.id.import_contacts).performClick();
		Intent next = nextStarted(2000);
		ActivityImportContacts imp = launch(next);
		assertTrue(idleUntil(() -> imp.listView.getChildCount() > 0, 30000));
		// 有电话的三位联系人，张三已是名片
		assertEquals("[李四, 王五, 张三]", rows(imp, R.id.contacts_name).toString());
		assertEquals("[张三]", rows(imp, R.id.contacts_has_import).toString());
		// Only the two contacts not yet imported have a visible check box.
		assertEquals("[李四, 王五]", rows(imp, R.id.name_select).toString());

		// Selects all; 张三 is not counted, so the button reads 导入(2).
		imp.findViewById(R.id.rightForgetPsdButton).performClick();
		idle(300);
		assertEquals("导入(2)", imp.getImportContactsBtn().getText().toString());
		imp.getImportContactsBtn().performClick();
		assertTrue(imp.isFinishing());
		// Importing finishes with RESULT_TO_ADDMAN; handing that result to ActivityAddMan makes it
		// finish too.
		assertEquals(ActivityImportContacts.RESULT_TO_ADDMAN, shadowOf(imp).getResultCode());
		shadowOf(addMan).receiveResult(next, ActivityImportContacts.RESULT_TO_ADDMAN, null);
		assertTrue(addMan.isFinishing());

		// Imported cards are found locally by their first number.
		final ModCard li = app().localDB.uiGetCardFromNum("13800000002");
		final ModCard wang = app().localDB.uiGetCardFromNum("13800000003");
		assertEquals("李四", li.name);
		// A contact's second number becomes the card's mobile2.
		assertEquals("13800000004", wang.mobile2);
		// Sync then uploads both new cards to the server under their local cids.
		assertTrue(idleUntil(() -> u.records("cards").containsKey(li.cid) && u.records("cards").containsKey(wang.cid), 30000));
		assertEquals("王五", u.records("cards").get(wang.cid).get("name"));
	}

	@Test
	public void searchFindsByPinyinOrNumberAndSelectNoneImportsNothing() throws Exception {
		// No account here, so no card exists and no contact is marked as imported.
		ActivityImportContacts imp = launch(ActivityImportContacts.class);
		assertTrue(idleUntil(() -> imp.listView.getChildCount() > 0, 30000));
		View selectAll = imp.findViewById(R.id.rightForgetPsdButton);
		selectAll.performClick();
		// Tapping select-all twice clears the selection; with nothing picked the button shows no
		// count, and tapping it does not close the screen.
		selectAll.performClick();
		idle(300);
		assertEquals("导入", imp.getImportContactsBtn().getText().toString());
		imp.getImportContactsBtn().performClick();
		assertFalse(imp.isFinishing());

		// Search matches the pinyin of a name.
		imp.search_et.setText("lisi");
		idle(300);
		assertEquals("[李四]", rows(imp, R.id.contacts_name).toString());
		// Search also matches any of a contact's numbers, here 王五's second one.
		imp.search_et.setText("13800000004");
		idle(300);
		assertEquals("[王五]", rows(imp, R.id.contacts_name).toString());
		// 在搜索结果里勾选，取消搜索后回到全部联系人，勾选保留
		imp.listView.getChildAt(0).findViewById(R.id.name_select).performClick();
		// 王五, the only search result, was just ticked; clearing the search brings back all rows
		// and keeps that pick, so the count becomes 1.
		imp.clear_btn.performClick();
		idle(300);
		assertEquals("[李四, 王五, 张三]", rows(imp, R.id.contacts_name).toString());
		assertEquals("导入(1)", imp.getImportContactsBtn().getText().toString());
	}

	@Test
	public void importTapWithNoPhoneContactsIsIgnored() throws Exception {
		// The phone keeps only one contact, with no number, so no list adapter is made
		app().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		ContactsStub.add(app().getContentResolver(), "赵六");
		ActivityImportContacts imp = launch(ActivityImportContacts.class);
		// With no contact to list, the no-contacts view is shown.
		assertTrue(idleUntil(() -> imp.noContacts.getVisibility() == View.VISIBLE, 30000));
		// Tapping import then does nothing: the screen stays open and the view stays shown.
		imp.getImportContactsBtn().performClick();
		idle(300);
		assertFalse(imp.isFinishing());
		assertEquals(View.VISIBLE, imp.noContacts.getVisibility());
	}

	// 列表中显示着某个控件的联系人姓名
	private static List<String> rows(ActivityImportContacts imp, int id) {
		// Collects the name of each attached row whose view with the given id exists and is
		// visible; with contacts_name that is every row.
		List<String> rt = new ArrayList<String>();
		for (int i = 0; i < imp.listView.getChildCount(); i++) {
			View row = imp.listView.getChildAt(i);
			View v = row.findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE)
				rt.add(((TextView) row.findViewById(R.id.contacts_name)).getText().toString());
		}
		return rt;
	}
}
