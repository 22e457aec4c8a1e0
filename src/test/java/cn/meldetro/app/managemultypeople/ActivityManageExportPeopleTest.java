/*
 * Covers exporting all of an account's cards from the "my" page. After a password check on
 * ActivityVerify, ActivityExportCard either saves the cards to the phone contacts or writes an
 * Excel workbook and offers to mail it. openFromMyCenter creates a fresh server account with four
 * cards, signs in, waits for them to sync, and walks from the main screen to the export screen.
 * verify types a password and opens the screen that follows. The @Before method installs a stub
 * contacts provider and marks external storage as mounted.
 */
package cn.meldetro.app.managemultypeople;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityResendPwd;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.stub.contacts.ContactsStub;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;
import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityManageExportPeopleTest extends HostRun {
	/**
	 * Counter that gives each account its own phone number, 13700030000 for the first.
	 */
	private static int next = 300;

	@Before
	public void phone() {
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void exportsAllCardsToPhoneContactsAfterPasswordCheck() throws Exception {
		// Same name as card 周一 but a different number.
		ContactsStub.add(app().getContentResolver(), "周一", "13600000009");
		ActivityManageExportPeople manage = openFromMyCenter();
		manage.findViewById(R.id.contact).performClick();
		ActivityExportCard export = verify(manage, "pass123");
		assertTrue(texts(export).toString(), texts(export).contains("共4张名片，将保存到手机通讯录"));

		export.findViewById(R.id.import_btn).performClick();
		TextView count = (TextView) export.findViewById(R.id.import_count);
		assertTrue(idleUntil(() -> count.getText().toString().contains("已在通讯录中"), 30000));
		// All four are saved, and the one whose name already existed is counted separately.
		assertEquals("已保存4张名片，其中1张已在通讯录中", count.getText().toString());
		// 周一 keeps its contact and gains the card's 13600000001; the other three become new
		// contacts.
		assertEquals("{1=周一 13600000009 13600000001, 2=王四 13600000004, 3=吴二 13600000002, 4=郑三 13600000003}",
				ContactsStub.summary(app().getContentResolver()));
		// A second tap on the same button finishes the screen with RESULT_OK.
		export.findViewById(R.id.import_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
	}

	@Test
	public void exportsAllCardsToExcelAndMailsIt() throws Exception {
		ActivityManageExportPeople manage = openFromMyCenter();
		manage.findViewById(R.id.slip_btn).performClick();
		manage.findViewById(R.id.excel).performClick();
		ActivityExportCard export = verify(manage, "pass123");
		export.findViewById(R.id.import_btn).performClick();

		// The export starts a chooser, and the ACTION_SEND mail inside it carries the workbook as
		// EXTRA_STREAM.
		Intent chooser = nextStarted(2000);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File xls = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Workbook book = Workbook.getWorkbook(xls);
		Sheet sheet = book.getSheet(0);
		assertEquals(11, sheet.getColumns());
		// 11 columns and 5 rows: a header row whose first cell is 姓名, plus one row per card.
		assertEquals(5, sheet.getRows());
		assertEquals("姓名", sheet.getCell(0, 0).getContents());
		// Row 3 holds 郑三 with the company 甲公司 that every card was given.
		assertEquals("郑三", sheet.getCell(0, 3).getContents());
		assertEquals("甲公司", sheet.getCell(1, 3).getContents());
		book.close();
	}

	@Test
	public void wrongPasswordIsRefusedAndForgotOpensResendPwd() throws Exception {
		ActivityManageExportPeople manage = openFromMyCenter();
		manage.findViewById(R.id.contact).performClick();
		// Unlike verify(), this stops on the password screen so a wrong password can be typed.
		ActivityVerify verify = launch(nextStarted(2000));
		((EditText) verify.findViewById(R.id.pwd_text)).setText("wrong1");
		verify.findViewById(R.id.verify_btn).performClick();
		assertEquals("密码验证失败!", ShadowToast.getTextOfLatestToast());
		// A failed check shows a toast and starts nothing within 500 ms.
		assertNull(nextStarted(500));
		// The forgot-password button opens ActivityResendPwd.
		verify.findViewById(R.id.rightForgetPsdButton).performClick();
		assertEquals(ActivityResendPwd.class.getName(), nextStarted(2000).getComponent().getClassName());
	}

	// 四张名片的账户登录后，从"我的"页的导出一栏进入
	private ActivityManageExportPeople openFromMyCenter() throws Exception {
		Store.User u = StubServer.store.addUser("137000" + (next++) + "00", "pass123", 0);
		String[] names = {"周一", "吴二", "郑三", "王四"};
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			// Card i gets cid EXP-<uid>-i and mobile 1360000000 followed by i+1, so 周一 has
			// 13600000001 and 王四 has 13600000004.
			card.put("cid", "EXP-" + u.uid + "-" + i); card.put("name", names[i]); card.put("mobile1", "1360000000" + (i + 1));
			card.put("coname", "甲公司"); card.put("fields", "100"); card.put("audit", 1); card.put("operation", 1);
			StubServer.store.put(u, "cards", card);
		}
		signIn(u.phone, "pass123");
		// Waits for all four cards to be synced before any screen counts them.
		assertTrue(idleUntil(() -> app().localDB.uiGetCards(0, null).size() == 4, 30000));
		ActivityMain main = launch(ActivityMain.class);
		// The person tab shows the "my" page; the 300 ms idle lets it appear before its export row
		// is tapped.
		main.findViewById(R.id.person).performClick();
		idle(300);
		main.findViewById(R.id.export_all_cards).performClick();
		return launch(nextStarted(2000));
	}

	private static ActivityExportCard verify(Activity manage, String password) throws Exception {
		// Each step launches the intent the previous screen started, waiting up to 2000 ms for it.
		ActivityVerify verify = launch(nextStarted(2000));
		((EditText) verify.findViewById(R.id.pwd_text)).setText(password);
		verify.findViewById(R.id.verify_btn).performClick();
		return launch(nextStarted(2000));
	}
}
