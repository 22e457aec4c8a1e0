/*
 * Exercises the own-card form CardInformation for an account that account() creates and signs in
 * through the app. The tests cover picking the area from the city list after the form's location
 * lookup ends in 定位失败, the order in which empty fields are refused, and skipping with
 * confirmation. Saving is checked on the stub server's user record (mycard), which fills in after
 * the main screen has opened, so tests poll for it. The city picker is launched from the intent
 * the form started, and its result is handed back to the form by hand.
 */
package cn.meldetro.app.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.register.City.CityCard;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardInformationTest extends HostRun {

	/** A new account of the stub server, logged in through the app's own login. */
	private static Store.User account(String phone) throws Exception {
		// Stores the account on the stub server first, so that signing in through the app's login
		// finds it.
		Store.User u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		signIn(phone, "pass123");
		return u;
	}

	@Test
	public void areaPickedFromCityListWhenNoLocationIsSaved() throws Exception {
		Store.User u = account("13800021011");
		final CardInformation card = launch(CardInformation.class);
		// This test sets no location fix, so the address field ends on 定位失败 instead of a place
		// name.
		assertTrue(idleUntil(() -> text(card, R.id.write_message_address).equals("定位失败"), 30000));
		card.findViewById(R.id.write_message_address).performClick();
		// Tapping the address starts the city picker. Its intent is kept so the picker's result
		// can be delivered back against it.
		Intent pick = nextStarted(1000);
		final CityCard city = launch(pick);
		final ListView list = (ListView) city.findViewById(R.id.city);
		// The list gets its adapter only after the data loads, so the test waits for it before
		// clicking.
		assertTrue(idleUntil(() -> list.getAdapter() != null, 30000));
		shadowOf(list).clickFirstItemContainingText("江苏省");
		// Picking a province swaps the list to that province's cities. The test waits until it
		// holds exactly 2 rows before picking 苏州市.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 30000));
		shadowOf(list).clickFirstItemContainingText("苏州市");
		ShadowActivity sc = shadowOf(city);
		assertTrue(city.isFinishing());
		// Choosing a city finishes the picker with a result, which is passed to the form through
		// receiveResult with the saved pick intent.
		shadowOf(card).receiveResult(pick, sc.getResultCode(), sc.getResultIntent());
		assertEquals("江苏省-苏州市", text(card, R.id.write_message_address));

		type(card, R.id.write_message_username, "李四");
		type(card, R.id.write_message_duty, "工程师");
		type(card, R.id.write_message_company, "苏州一厂");
		card.findViewById(R.id.register_start_use_btn).performClick();
		assertEquals(ActivityMain.class.getName(), nextStarted(2000).getComponent().getClassName());
		assertTrue(idleUntil(() -> u.mycard != null, 30000));
		// The saved card carries the area code 320500 and the city name alone, not the "江苏省-苏州市"
		// text shown in the form.
		assertEquals("320500", u.mycard.get("areacode"));
		assertEquals("苏州市", u.mycard.get("areaname"));
	}

	@Test
	public void emptyFieldsAreAskedForInOrder() throws Exception {
		Store.User u = account("13800021012");
		CardInformation card = launch(CardInformation.class);
		card.findViewById(R.id.register_start_use_btn).performClick();
		// Each click checks the fields in the order name, duty, company and reports the first
		// empty one, so the dialog message changes as each field is filled.
		assertEquals("请输入您的姓名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(card, R.id.write_message_username, "李四");
		card.findViewById(R.id.register_start_use_btn).performClick();
		assertEquals("请输入您目前的职位", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(card, R.id.write_message_duty, "工程师");
		card.findViewById(R.id.register_start_use_btn).performClick();
		assertEquals("请输入您所在的公司", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		idle(500);
		// After the company refusal no screen was started and no card reached the server.
		assertNull(nextStarted(0));
		assertNull(u.mycard);
	}

	@Test
	public void skipAsksAndOpensMainWithoutSaving() throws Exception {
		Store.User u = account("13800021013");
		CardInformation card = launch(CardInformation.class);
		((CommonTopView) card.findViewById(R.id.write_message_topView)).getForgetPsdButton().performClick();
		// Confirming the dialog opens the main screen and closes the form without sending a card.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ActivityMain.class.getName(), nextStarted(1000).getComponent().getClassName());
		assertTrue(card.isFinishing());
		assertNull(u.mycard);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
