/*
 * Tests the remark screen reached from a card's detail: writing, rewriting and syncing a remark,
 * the counter of characters left with its 500-character cap, and leaving with an unsaved change.
 * remarks() taps the detail's remark row and launches the screen it starts. back() hands the
 * finished screen's result code and data to the detail. The remark is stored as the card's note,
 * so tests read it through the local notes and the server's notes records.
 */
package cn.meldetro.app.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.DetailRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A card's remark: written from the detail, shown there and synced; the 500-character limit; leaving unsaved. */
public class ActivityRemarksTest extends DetailRun {

	/** Taps the detail's remark row and opens the remark screen it starts. */
	private static ActivityRemarks remarks(ActivityCardDetail d) throws Exception {
		d.findViewById(R.id.take_remarks).performClick();
		Intent next = nextStarted(1000);
		return launch(parcelled(next));
	}

	/** The remark screen's answer goes back to the detail, as the host does. */
	private static void back(ActivityCardDetail d, ActivityRemarks r) {
		assertTrue(r.isFinishing());
		// The request intent only names the remark screen; what matters is the code and data the
		// remark screen set.
		shadowOf(d).receiveResult(new Intent(app(), ActivityRemarks.class), shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
	}

	@Test
	public void aRemarkWrittenFromTheDetailShowsThereAndReachesTheServer() throws Exception {
		account(card("D2r1", "蒋三", "经理", "甲公司", "", ""));
		login();
		ActivityCardDetail d = launch(detail("D2r1"));
		ActivityRemarks r = remarks(d);
		// The counter starts at the cap.
		assertEquals("还可以输入500个字", ((TextView) r.findViewById(R.id.text_import_number)).getText().toString());
		((EditText) r.findViewById(R.id.text_import)).setText("下周三回访");
		// Five characters were typed, so 500 − 5 = 495 remain.
		assertEquals("还可以输入495个字", ((TextView) r.findViewById(R.id.text_import_number)).getText().toString());
		r.findViewById(R.id.rightTextButton).performClick();
		back(d, r);
		// The detail shows the saved remark once it receives the result.
		assertEquals("下周三回访", ((TextView) d.findViewById(R.id.remarks_detail)).getText().toString());
		assertTrue(idleUntil(() -> user.records("notes").values().stream()
				.anyMatch(n -> "D2r1".equals(n.get("cid")) && "下周三回访".equals(n.get("note"))), 30000));

		// 再次打开，改写这条备注
		ActivityRemarks again = remarks(d);
		EditText text = (EditText) again.findViewById(R.id.text_import);
		// Reopening fills the field with the stored remark.
		assertEquals("下周三回访", text.getText().toString());
		text.setText("已回访");
		again.findViewById(R.id.rightTextButton).performClick();
		back(d, again);
		assertEquals("已回访", ((TextView) d.findViewById(R.id.remarks_detail)).getText().toString());
		List<ModNote> notes = app().localDB.uiGetNotesOfCard(app().localDB.uiFindCardById("D2r1"));
		// Rewriting replaces the remark: the card still has one note, now with the new text.
		assertEquals(1, notes.size());
		assertEquals("已回访", notes.get(0).note);
	}

	@Test
	public void aRemarkStopsAtFiveHundredCharacters() throws Exception {
		account(card("D2r2", "沈四", "", "乙公司", "", ""));
		login();
		ActivityRemarks r = remarks(launch(detail("D2r2")));
		EditText text = (EditText) r.findViewById(R.id.text_import);
		StringBuilder sb = new StringBuilder();
		// Builds 500 digits, 0123456789 repeated fifty times, which is exactly the limit.
		for (int i = 0; i < 500; i++)
			sb.append(i % 10);
		text.setText(sb);
		// Cursor at the end, so the next insertion would be character 501.
		text.setSelection(500);
		// 再打一个字
		text.getText().insert(text.getSelectionEnd(), "字");
		// The extra character is dropped, leaving the 500 digits, and the counter reports that the
		// limit is reached.
		assertEquals(sb.toString(), text.getText().toString());
		assertEquals("已达到500个字", ((TextView) r.findViewById(R.id.text_import_number)).getText().toString());
	}

	@Test
	public void leavingWithAnUnsavedRemarkAsksAndNotSavingKeepsNothing() throws Exception {
		account(card("D2r3", "韩五", "", "丙公司", "", ""));
		login();
		ActivityCardDetail d = launch(detail("D2r3"));
		ActivityRemarks r = remarks(d);
		((EditText) r.findViewById(R.id.text_import)).setText("随手记下");
		r.findViewById(R.id.goback).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The message asks whether to save the changed remark.
		assertEquals("备注已修改，是否保存？", shadowOf(ask).getMessage().toString());
		// The negative button means do not save: the screen still finishes, but no note is stored.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(200);
		assertTrue(r.isFinishing());
		assertTrue(app().localDB.uiGetNotesOfCard(app().localDB.uiFindCardById("D2r3")).isEmpty());
	}
}
