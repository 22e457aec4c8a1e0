/*
 * Drives the note screen of one card through its label popup under Robolectric. It covers picking
 * an existing label, creating one from the name field, jumping to label management, and saving the
 * note with its labels. Both tests start from account(), and the assertions rely on its data:
 * three labels on the server, 客户 on card 0, and 张三 as that card's name. The private helpers find
 * chips and popup checkboxes by view id, so the popup must be opened with openPopup before labels
 * or label are used.
 */
package cn.meldetro.app.label;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.meldetro.app.label.view.LabelManageActivity;
import cn.meldetro.app.note.ActivityNote;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note screen of the older version (ActivityNote) with its label popup (NoteLabelDialog). */
public class NoteLabelDialogTest extends LabelHost {

	@Test
	public void notePopupPicksAndCreatesTagsAndSavesThemWithTheNote() throws Exception {
		account();
		ActivityNote note = openNote(0);
		// Card 0 starts with 客户 as its only chip.
		assertEquals("[客户]", chips(note).toString());
		View popup = openPopup(note);
		// Picking 朋友 in the popup adds its chip at once, before anything is saved.
		label(popup, "朋友").performClick();
		assertEquals("[客户, 朋友]", chips(note).toString());

		((EditText) popup.findViewById(R.id.note_label_name)).setText("同学");
		popup.findViewById(R.id.note_add_label).performClick();
		// Adding a label goes to the server and comes back asynchronously. The test polls for up
		// to 30 s until the label exists locally, exists on the server under the same tagid, and
		// shows as a third chip.
		assertTrue(idleUntil(() -> localTag("同学") != null && server("tags", localTag("同学").tagid) != null
				&& "[客户, 朋友, 同学]".equals(chips(note).toString()), 30000));
		ModTag added = localTag("同学");
		assertTrue(label(popup, "同学").isChecked());

		// The edit link only starts LabelManageActivity; its intent is checked, not launched.
		popup.findViewById(R.id.note_edit_label).performClick();
		assertEquals(LabelManageActivity.class.getName(), nextStarted(2000).getComponent().getClassName());

		((EditText) note.findViewById(R.id.notes_text)).setText("在展会认识");
		// Saving finishes the screen and stores both the note text and the card's labels. The new
		// label has 张三 as its only member, and 朋友 gains 张三 besides its earlier members.
		click(note, R.id.rightTextButton);
		assertTrue(note.isFinishing());
		assertEquals("张三", members(added));
		assertTrue(members(localTag("朋友")).contains("张三"));
		assertEquals("在展会认识", app().localDB.uiGetNotesOfCard(cids[0]).get(0).note);
	}

	@Test
	public void popupColourFilterAndTakenName() throws Exception {
		account();
		ActivityNote note = openNote(3);
		View popup = openPopup(note);
		// The red filter leaves only 客户 in the popup list. 同事 is still taken by a label outside
		// the filter, so adding that name is refused with a toast and the server keeps its three
		// labels.
		popup.findViewById(R.id.color_icon).performClick();
		popup.findViewById(R.id.search_red_btn).performClick();
		idle(200);
		assertEquals("[客户]", labels(popup).toString());
		((EditText) popup.findViewById(R.id.note_label_name)).setText("同事");
		popup.findViewById(R.id.note_add_label).performClick();
		idle(300);
		assertEquals(note.getString(R.string.label_name_not_repeat), ShadowToast.getTextOfLatestToast());
		assertEquals(3, user.records("tags").size());
	}

	private ActivityNote openNote(int card) throws Exception {
		ActivityNote note = launch(new Intent(app(), ActivityNote.class)
				.putExtra("card", app().localDB.uiFindCardById(cids[card])));
		// Gives the screen's startup work time to run before the assertions read its views.
		idle(500);
		return note;
	}

	private static View openPopup(ActivityNote note) throws InterruptedException {
		click(note, R.id.note_right_arrow);
		// Robolectric keeps the most recently shown PopupWindow, here the one opened by the arrow
		// click. Its content view holds the name field, the add and edit buttons and the label
		// list.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static List<String> chips(ActivityNote note) {
		List<String> out = new ArrayList<String>();
		ViewGroup g = note.findViewById(R.id.note_check_label_layout);
		// Each child of the chip row is cast straight to TextView, so any other kind of child
		// throws ClassCastException.
		for (int i = 0; i < g.getChildCount(); i++)
			out.add(((android.widget.TextView) g.getChildAt(i)).getText().toString());
		return out;
	}

	private static List<String> labels(View popup) {
		List<String> out = new ArrayList<String>();
		ViewGroup g = popup.findViewById(R.id.note_all_label);
		for (int i = 0; i < g.getChildCount(); i++)
			out.add(((CheckBox) g.getChildAt(i).findViewById(R.id.item_label)).getText().toString());
		return out;
	}

	private static CheckBox label(View popup, String name) {
		ViewGroup g = popup.findViewById(R.id.note_all_label);
		for (int i = 0; i < g.getChildCount(); i++) {
			CheckBox c = g.getChildAt(i).findViewById(R.id.item_label);
			if (c.getText().toString().equals(name))
				return c;
		}
		// Failing with the name makes a misspelt or absent label show in the report instead of
		// surfacing as a null dereference.
		throw new AssertionError(name);
	}
}
