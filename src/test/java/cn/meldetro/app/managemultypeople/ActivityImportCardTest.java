/*
 * Exercises the older export path. ActivityManageImportPeople's buttons lead through
 * ActivityVerify to ActivityImportCard, which saves the account's cards to the phone contacts or
 * writes them to an Excel file to mail. The @Before method sets up a contacts provider and mounted
 * storage, creates a fresh server account with two cards, and waits until sync has brought both
 * onto the phone. openOlder then opens the verify screen and the old export screen with the same
 * intent extras.
 */
package cn.meldetro.app.managemultypeople;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.stub.contacts.ContactsStub;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older copies of the export screens: ActivityManageImportPeople, ActivityImportCard and its tool. */
public class ActivityImportCardTest extends HostRun {
	/**
	 * Counter that gives each account its own phone: the first is "137000" + 700 + "00", i.e.
	 * 13700070000.
	 */
	private static int next = 700;

	@Before
	public void account() throws Exception {
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.User u = StubServer.store.addUser("137000" + (next++) + "00", "pass123", 0);
		String[] names = {"冯一", "陈二"};
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			// Card i gets cid OLD-<uid>-i and mobile 1360000002 followed by i, so 冯一 has
			// 13600000020 and 陈二 has 13600000021.
			card.put("cid", "OLD-" + u.uid + "-" + i); card.put("name", names[i]); card.put("mobile1", "1360000002" + i);
			card.put("coname", "乙公司"); card.put("fields", "100"); card.put("audit", 1); card.put("operation", 1);
			StubServer.store.put(u, "cards", card);
		}
		signIn(u.phone, "pass123");
		// Both cards must be on the phone before the export screens count them.
		assertTrue(idleUntil(() -> app().localDB.uiGetCards(0, null).size() == 2, 30000));
	}

	@Test
	public void olderCopySavesAllCardsToContacts() throws Exception {
		// A phone contact with the same name as a card but a different number.
		ContactsStub.add(app().getContentResolver(), "冯一", "13600000099");
		ActivityImportCard card = openOlder(R.id.contact);
		assertEquals("共2张名片，将保存到手机通讯录", ((TextView) card.findViewById(R.id.import_count)).getText().toString());
		card.findViewById(R.id.import_btn).performClick();
		TextView count = (TextView) card.findViewById(R.id.import_count);
		assertTrue(idleUntil(() -> count.getText().toString().contains("已在通讯录中"), 30000));
		// Both cards count as saved, and the one whose name was already present is reported
		// separately.
		assertEquals("已保存2张名片，其中1张已在通讯录中", count.getText().toString());
		// The existing 冯一 contact gains the card's number rather than a second contact being made,
		// while 陈二 becomes a new contact.
		assertEquals("{1=冯一 13600000099 13600000020, 2=陈二 13600000021}", ContactsStub.summary(app().getContentResolver()));
	}

	@Test
	public void olderCopyWritesNameAndMobileToExcel() throws Exception {
		ActivityImportCard card = openOlder(R.id.excel);
		card.findViewById(R.id.import_btn).performClick();
		// The started intent is a chooser; the mail intent sits in its EXTRA_INTENT, and that
		// intent's EXTRA_STREAM points at the written workbook.
		Intent mail = nextStarted(2000).getParcelableExtra(Intent.EXTRA_INTENT);
		Workbook book = Workbook.getWorkbook(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		Sheet sheet = book.getSheet(0);
		// The older copy writes just two columns; row index 1 holds 陈二's name and mobile.
		assertEquals(2, sheet.getColumns());
		assertEquals("[陈二, 13600000021]", "[" + sheet.getCell(0, 1).getContents() + ", " + sheet.getCell(1, 1).getContents() + "]");
		book.close();
	}

	// 旧的导出页：按钮经ActivityVerify（其界面准备名片列表），再以同样的参数打开旧的ActivityImportCard
	private static ActivityImportCard openOlder(int button) throws Exception {
		ActivityManageImportPeople manage = launch(ActivityManageImportPeople.class);
		manage.findViewById(button).performClick();
		Intent verify = nextStarted(1000);
		assertEquals(ActivityVerify.class.getName(), verify.getComponent().getClassName());
		// No password is entered; the verify screen is only launched.
		launch(verify);
		// Copies the verify intent, extras and all, but retargets it to the old
		// ActivityImportCard.
		return launch(new Intent(verify).setClass(app(), ActivityImportCard.class));
	}
}
