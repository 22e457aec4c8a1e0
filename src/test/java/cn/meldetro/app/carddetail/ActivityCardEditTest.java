/*
 * Tests card editing: from the detail screen's ⋮ popup, from the add hub, and directly with a card
 * in the intent. Fields are filled with setText on the editor's inputs, then the title bar's save
 * button is pressed; checks follow on the toast, on whether the editor finishes, on the texts of
 * the detail screen, on the local database and, by polling, on the stub server's records. The
 * detail screen stays open under the editor, so after saving it shows the new values.
 */
package cn.meldetro.app.carddetail;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.meldetro.app.main.ActivityAddMan;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a card from its detail: every field, saved here and synced to the server. */
public class ActivityCardEditTest extends DetailRun {

	/**
	 * Sets the text directly, with no key presses.
	 */
	private static void type(ActivityCardEdit e, int id, String text) {
		((EditText) e.findViewById(id)).setText(text);
	}

	/** Opens the detail's ⋮ menu and the editor from it. */
	private ActivityCardEdit edit(ActivityCardDetail d) throws Exception {
		d.findViewById(R.id.rightImageButton).performClick();
		// Taps the menu entry by its text inside the latest popup window.
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "编辑名片");
		return launch(parcelled(nextStarted(1000)));
	}

	@Test
	public void editFromTheDetailMenuSavesEveryFieldShowsThemAndSyncsThem() throws Exception {
		Map<String, Object> c = card("D2e1", "陈十", "会计", "甲公司", "13900008881", "北京市东城区");
		c.put("latitude", 39.93);
		c.put("longitude", 116.42);
		account(c);
		login();
		ActivityCardDetail d = launch(detail("D2e1"));
		ActivityCardEdit e = edit(d);
		assertEquals("陈十", ((EditText) e.findViewById(R.id.edit_card_contact_edit_name_et)).getText().toString());
		type(e, R.id.edit_card_contact_edit_name_et, "陈十一");
		type(e, R.id.edit_card_contact_edit_job_et, "财务部经理");
		type(e, R.id.edit_card_contact_edit_company_et, "乙公司");
		// The star is dropped when saving: the screen and the server both show "13900008882".
		type(e, R.id.edit_card_contact_edit_mobile1_et, "139*00008882");
		type(e, R.id.edit_card_contact_edit_mobile2_et, "13900008883");
		type(e, R.id.edit_card_contact_edit_telephone1_et, "010-1234");
		type(e, R.id.edit_card_contact_edit_telephone2_et, "010-5678");
		type(e, R.id.edit_card_contact_edit_fax_et, "010-9999");
		type(e, R.id.edit_card_contact_edit_address_et, "北京市西城区");
		type(e, R.id.edit_card_contact_edit_email_et, "c@yi.example");
		type(e, R.id.edit_card_contact_edit_website_et, "yi.example");
		type(e, R.id.edit_card_contact_edit_weixin_et, "chen11");
		type(e, R.id.edit_card_contact_edit_qq_et, "12345");
		e.findViewById(R.id.rightTextButton).performClick();
		// The toast and finishing happen during the click itself.
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
		idle(300);

		// The detail's own order differs from the editor's: email comes before fax, and the
		// company appears twice.
		assertInOrder(texts(d), "陈十一", "财务部经理", "乙公司", "13900008882", "13900008883",
				"010-1234", "010-5678", "c@yi.example", "010-9999", "chen11", "12345", "乙公司", "yi.example", "北京市西城区");
		ModCard here = app().localDB.uiFindCardById("D2e1");
		assertEquals("陈十一", here.name);
		// Upload to the server runs in the background, so it is polled for up to 30 seconds.
		assertTrue(idleUntil(() -> "陈十一".equals(user.records("cards").get("D2e1").get("name")), 30000));
		Map<String, Object> there = user.records("cards").get("D2e1");
		assertEquals("13900008882", there.get("mobile1"));
		assertEquals("chen11", there.get("weixin"));
		assertEquals("北京市西城区", there.get("coaddr"));
	}

	@Test
	public void aCardTypedInFromTheAddHubIsStoredOpenedAndSynced() throws Exception {
		account();
		login();
		ActivityAddMan hub = launch(ActivityAddMan.class);
		hub.findViewById(R.id.edit_card).performClick();
		ActivityCardEdit e = launch(parcelled(nextStarted(1000)));
		type(e, R.id.edit_card_contact_edit_name_et, "诸葛亮");
		type(e, R.id.edit_card_contact_edit_company_et, "卧龙公司");
		type(e, R.id.edit_card_contact_edit_mobile1_et, "13900003333");
		e.findViewById(R.id.rightTextButton).performClick();
		// After saving, the editor starts the detail screen for the new card, whose cid is read
		// from the intent.
		Intent toDetail = nextStarted(1000);
		assertEquals(ActivityCardDetail.class.getName(), toDetail.getComponent().getClassName());
		String cid = toDetail.getStringExtra(ActivityCardDetail.CID);
		// The editor finishes with result code 1001.
		assertEquals(1001, shadowOf(e).getResultCode());
		ActivityCardDetail d = launch(toDetail);
		assertInOrder(texts(d), "诸葛亮", "卧龙公司", "13900003333");
		// A card typed in this way is stored with card type 500.
		assertEquals(500, app().localDB.uiFindCardById(cid).cardtype.intValue());
		assertTrue(idleUntil(() -> user.records("cards").get(cid) != null
				&& "诸葛亮".equals(user.records("cards").get(cid).get("name")), 30000));
	}

	@Test
	public void anEmptyNameIsRefusedAndNothingIsSaved() throws Exception {
		account(card("D2e2", "褚一", "", "丙公司", "", ""));
		login();
		ActivityCardEdit e = launch(parcelled(new Intent(app(), ActivityCardEdit.class)
				.putExtra(ActivityCardEdit.CARD, app().localDB.uiFindCardById("D2e2"))));
		// A name of spaces counts as empty.
		type(e, R.id.edit_card_contact_edit_name_et, "  ");
		type(e, R.id.edit_card_contact_edit_company_et, "丁公司");
		e.findViewById(R.id.rightTextButton).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// The company change is not stored either: nothing on the card is saved.
		assertEquals("丙公司", app().localDB.uiFindCardById("D2e2").coname);
	}

	@Test
	public void theClearButtonEmptiesItsField() throws Exception {
		account(card("D2e3", "卫二", "", "戊公司", "", ""));
		login();
		ActivityCardEdit e = launch(parcelled(new Intent(app(), ActivityCardEdit.class)
				.putExtra(ActivityCardEdit.CARD, app().localDB.uiFindCardById("D2e3"))));
		EditText company = (EditText) e.findViewById(R.id.edit_card_contact_edit_company_et);
		// The clear button shows only while its field has focus and text.
		company.requestFocus();
		View clear = e.findViewById(R.id.edit_card_contact_edit_company_btn);
		assertTrue(clear.isShown());
		clear.performClick();
		assertEquals("", company.getText().toString());
		// Once the field is empty the button hides again.
		assertFalse(clear.isShown());
	}
}
