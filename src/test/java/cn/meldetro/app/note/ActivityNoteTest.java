/*
 * Checks that the note screen saves a card's note locally and syncs it to the server without
 * touching the card's tags, and that leaving with unsaved text asks first. open() puts the card
 * found by cid into the starting intent. Each test creates its account and card through
 * DetailRun's helpers before signing in.
 */
package cn.meldetro.app.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.meldetro.app.carddetail.DetailRun;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note screen (nothing in the app starts it): a card's note beside its tags, saved and synced. */
public class ActivityNoteTest extends DetailRun {

	private ActivityNote open(String cid) throws Exception {
		// The card is read from the local database, so it must already be on the phone.
		return launch(parcelled(new Intent(app(), ActivityNote.class).putExtra("card", app().localDB.uiFindCardById(cid))));
	}

	@Test
	public void aNoteIsSavedBesideTheCardsTagsAndSynced() throws Exception {
		account(card("D2n1", "黄忠", "将军", "蜀公司", "", ""));
		// Tags the card so the test can check that the screen shows tags and that saving keeps
		// them.
		tag("老将", "D2n1");
		login();
		ActivityNote n = open("D2n1");
		// Waits until the tag is shown, which means the screen has loaded the card.
		assertTrue(idleUntil(() -> texts(n).contains("老将"), 30000));
		((EditText) n.findViewById(R.id.notes_text)).setText("定军山");
		n.findViewById(R.id.rightTextButton).performClick();
		// Saving finishes the screen and the note is already stored locally; the upload is awaited
		// separately below.
		assertTrue(n.isFinishing());
		assertEquals("定军山", app().localDB.uiGetNotesOfCard(app().localDB.uiFindCardById("D2n1")).get(0).note);
		assertTrue(idleUntil(() -> user.records("notes").values().stream()
				.anyMatch(x -> "D2n1".equals(x.get("cid")) && "定军山".equals(x.get("note"))), 30000));
		// The card still has its one tag after the note is saved.
		assertTrue(app().localDB.uiGetCardTags(app().localDB.uiFindCardById("D2n1")).size() == 1);
	}

	@Test
	public void leavingWithAnUnsavedNoteAsksFirst() throws Exception {
		account(card("D2n2", "魏延", "将军", "蜀公司", "", ""));
		login();
		ActivityNote n = open("D2n2");
		idle(300);
		((EditText) n.findViewById(R.id.notes_text)).setText("子午谷");
		n.findViewById(R.id.goback).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("笔记尚未保存，确定退出？", String.valueOf(shadowOf(ask).getMessage()));
		// The negative button keeps the screen open with its text.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(200);
		assertFalse(n.isFinishing());
		n.findViewById(R.id.goback).performClick();
		// The positive button leaves without saving, so no note is stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		assertTrue(n.isFinishing());
		assertTrue(app().localDB.uiGetNotesOfCard(app().localDB.uiFindCardById("D2n2")).isEmpty());
	}
}
