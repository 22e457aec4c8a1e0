/*
 * Tests ActivityPersonalCardEdit, which is opened from the own card's detail through its top-right
 * menu. The first test edits fields, picks a place through the two-level CityCard list, saves, and
 * checks user.mycard on the server and the detail's texts. The other tests show that without
 * network neither the place picker nor saving goes ahead, and that an empty name is refused. In
 * both cases the server and local values stay as they were.
 */
package cn.meldetro.app.carddetail;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meldetro.app.register.City.CityCard;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.RtMyInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my own card: fields and place, saved here and on the server; it needs the network. */
public class ActivityPersonalCardEditTest extends DetailRun {

	private static ActivityPersonalCardEdit edit(ActivityPersonalCardDetail d) throws Exception {
		d.findViewById(R.id.rightImageButton).performClick();
		// clickText() finds the menu row by its text and climbs to the nearest parent that takes
		// clicks.
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "编辑名片");
		return launch(parcelled(nextStarted(1000)));
	}

	private static void type(ActivityPersonalCardEdit e, int id, String text) {
		((EditText) e.findViewById(id)).setText(text);
	}

	@Test
	public void myCardEditedWithANewPlaceIsSavedOnTheServerAndShown() throws Exception {
		account();
		myCard("D2pe1", "刘备", "主公", "蜀公司", "北京市");
		login();
		ActivityPersonalCardDetail d = openMyCard();
		ActivityPersonalCardEdit e = edit(d);
		assertEquals("刘备", ((EditText) e.findViewById(R.id.edit_card_contact_edit_name_et)).getText().toString());
		// The place field starts from the card's areaname.
		assertEquals("北京市", ((TextView) e.findViewById(R.id.edit_card_contact_edit_place_et)).getText().toString());
		type(e, R.id.edit_card_contact_edit_job_et, "皇叔");
		type(e, R.id.edit_card_contact_edit_email_et, "lb@shu.example");

		e.findViewById(R.id.edit_card_place_layout).performClick();
		Intent pick = nextStarted(1000);
		assertEquals(CityCard.class.getName(), pick.getComponent().getClassName());
		CityCard city = launch(pick);
		ListView list = (ListView) city.findViewById(R.id.city);
		// The city list gets its adapter only after loading, so the test waits for it.
		assertTrue(idleUntil(() -> list.getAdapter() != null, 30000));
		shadowOf(list).clickFirstItemContainingText("江苏省");
		// Tapping a province replaces the list with its cities. The test waits for the two rows it
		// then holds.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 30000));
		shadowOf(list).clickFirstItemContainingText("苏州市");
		// Picking a city finishes CityCard at once.
		assertTrue(city.isFinishing());
		// CityCard's result is handed to the editor by hand, with the same intent that started the
		// picker.
		shadowOf(e).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("苏州市", ((TextView) e.findViewById(R.id.edit_card_contact_edit_place_et)).getText().toString());

		e.findViewById(R.id.rightTextButton).performClick();
		// Saving shows the toast and closes the editor straight away. The server update is waited
		// for afterwards.
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
		assertTrue(idleUntil(() -> "皇叔".equals(user.mycard.get("duty")), 30000));
		assertEquals("lb@shu.example", user.mycard.get("email1"));
		// The picked city's areacode and name must both reach the server's own card.
		assertEquals("320500", user.mycard.get("areacode"));
		assertEquals("苏州市", user.mycard.get("areaname"));
		idle(300);
		// After a short idle, the detail must show the new values in the usual field order.
		assertInOrder(texts(d), "刘备", "苏州市", "皇叔", "蜀公司", "lb@shu.example");
	}

	@Test
	public void withoutNetworkMyCardIsNotSavedAndThePersonIsTold() throws Exception {
		account();
		myCard("D2pe2", "关羽", "将军", "蜀公司", "北京市");
		login();
		ActivityPersonalCardEdit e = edit(openMyCard());
		type(e, R.id.edit_card_contact_edit_job_et, "前将军");
		// The network is cut after the editor is open and the job has been typed, so both checks
		// below start from an edited form.
		offline();
		e.findViewById(R.id.edit_card_place_layout).performClick();
		AlertDialog say = ShadowAlertDialog.getLatestAlertDialog();
		// Offline, the place tap only shows this message and starts no picker.
		assertEquals("网络不可用，请检查网络设置", String.valueOf(shadowOf(say).getMessage()));
		assertNull(nextStarted(300));
		// The message is dismissed so the next getLatestAlertDialog returns the save attempt's
		// dialog.
		say.dismiss();

		e.findViewById(R.id.rightTextButton).performClick();
		assertEquals("检查网络", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The editor stays open when saving is refused.
		assertFalse(e.isFinishing());
		idle(500);
		assertEquals("将军", user.mycard.get("duty"));
		// Both the server copy and the local copy keep the old duty.
		assertEquals("将军", RtMyInfo.getCardFromLocal(app()).duty);
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		account();
		myCard("D2pe3", "张飞", "将军", "蜀公司", "北京市");
		login();
		ActivityPersonalCardEdit e = edit(openMyCard());
		type(e, R.id.edit_card_contact_edit_name_et, "");
		e.findViewById(R.id.rightTextButton).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		idle(500);
		// The refused save leaves the server's name unchanged.
		assertEquals("张飞", user.mycard.get("name"));
	}
}
