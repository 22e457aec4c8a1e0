/*
 * Tests the tag picker opened for one card from the card detail screen, from its label chips and
 * from its note row. The picker shows the card's labels in tag_view_selected and all labels in
 * tag_view_all. Tapping an entry in the full list selects it, and tapping a selected one opens a
 * popup whose delete_label removes it. A name confirmed with the IME done action creates a label
 * on the server. The chosen set returns to the detail screen as an activity result, and the test
 * checks server memberships after forcing a sync.
 */
package cn.meldetro.app.label.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.view.RemarksLabelView;
import cn.meldetro.app.label.LabelHost;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabelSelectedActivityTest extends LabelHost {

	@Test
	public void tagOneCardFromItsDetailScreen() throws Exception {
		account();
		ActivityCardDetail detail = launch(new Intent(app(), ActivityCardDetail.class).putExtra(ActivityCardDetail.CID, cids[0]));
		idle(500);
		assertEquals("[客户]", tags(detail.findViewById(R.id.card_detail_label_labelview)).toString());
		// Tapping the label row starts the picker for a result; the intent is kept so the result
		// can be handed back.
		detail.mLabelView.performClick();
		Intent started = nextStarted(3000);
		LabelSelectedActivity select = launch(started);
		idle(300);
		assertEquals("[客户]", tags(select.findViewById(R.id.tag_view_selected)).toString());
		assertEquals(3, tags(select.findViewById(R.id.tag_view_all)).size());

		tag(select, R.id.tag_view_all, "朋友").performClick();
		// Deselecting goes through a popup: tapping the selected 客户 opens it, and delete_label
		// removes 客户.
		tag(select, R.id.tag_view_selected, "客户").performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.delete_label).performClick();
		idle(200);
		EditText name = select.findViewById(R.id.note_label_name);
		name.setText("供应商");
		// IME_ACTION_DONE submits the typed name as a new label.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The order of the selected labels is not fixed, so names are sorted before comparing.
		assertTrue(idleUntil(() -> localTag("供应商") != null && server("tags", localTag("供应商").tagid) != null
				&& "[供应商, 朋友]".equals(sorted(tags(select.findViewById(R.id.tag_view_selected)))), 30000));
		ModTag added = localTag("供应商");

		click(select, R.id.rightTextButton);
		assertTrue(select.isFinishing());
		shadowOf(detail).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		idle(300);
		assertEquals("[供应商, 朋友]", sorted(tags(detail.findViewById(R.id.card_detail_label_labelview))));
		// Confirming already removes card 0 from 客户 in the local database, leaving only 李四.
		assertEquals("李四", members(localTag("客户")));
		// Server memberships are checked only after forcing a sync. The wait's result is not
		// asserted; the assertions below state what must hold.
		app().sync.syncImmediately();
		idleUntil(() -> server("tagcards", added.tagid + "|" + cids[0]) != null, 30000);
		assertNotNull(server("tagcards", added.tagid + "|" + cids[0]));
		assertNotNull(server("tagcards", tagids.get("朋友") + "|" + cids[0]));
		assertEquals(null, server("tagcards", tagids.get("客户") + "|" + cids[0]));
	}

	@Test
	public void newTagNameAlreadyTakenIsRefused() throws Exception {
		account();
		ActivityCardDetail detail = launch(new Intent(app(), ActivityCardDetail.class).putExtra(ActivityCardDetail.CID, cids[3]));
		idle(500);
		detail.mLabelView.performClick();
		LabelSelectedActivity select = launch(nextStarted(3000));
		idle(300);
		EditText name = select.findViewById(R.id.note_label_name);
		name.setText("客户");
		// 客户 already exists, so submitting shows a toast, and neither the full list nor the server
		// gains a fourth label.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(500);
		assertEquals(select.getString(R.string.label_name_is_exist), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(3, tags(select.findViewById(R.id.tag_view_all)).size());
		assertEquals(3, user.records("tags").size());
	}

	@Test
	public void labelChipsAndNoteRowOfACardOpenTheTagPicker() throws Exception {
		account();
		app().localDB.uiAddNote(cids[1], "周五回电");
		ActivityCardDetail detail = launch(new Intent(app(), ActivityCardDetail.class).putExtra(ActivityCardDetail.CID, cids[1]));
		idle(500);
		// RemarksLabelView is built directly over the detail activity and given its card, so its
		// chip row and note row can be tested on their own.
		RemarksLabelView remarks = new RemarksLabelView(detail);
		remarks.setCard(detail.getCard(), null);
		idle(300);
		View chips = remarks.findViewById(R.id.carddetail_remarklabel_labelview);
		// Card 1, 李四, belongs to both 客户 and 朋友.
		assertEquals("[客户, 朋友]", sorted(tags(chips)));
		((ViewGroup) chips).getChildAt(0).findViewById(R.id.item_label).performClick();
		Intent byChip = nextStarted(3000);
		assertEquals(LabelSelectedActivity.class.getName(), byChip.getComponent().getClassName());
		// A chip starts the picker with the card under "card".
		assertEquals(cids[1], ((ModCard) byChip.getSerializableExtra("card")).cid);

		// The note row is the parent of this text view. Tapping it starts the picker with the note
		// under "note", and the picker still shows that card's labels.
		TextView note = remarks.findViewById(R.id.card_detail_note_item_content_tv);
		assertEquals("周五回电", note.getText().toString());
		((View) note.getParent()).performClick();
		Intent byNote = nextStarted(3000);
		assertEquals(cids[1], ((ModNote) byNote.getSerializableExtra("note")).cid);
		LabelSelectedActivity select = launch(byNote);
		idle(300);
		assertEquals("[客户, 朋友]", sorted(tags(select.findViewById(R.id.tag_view_selected))));
	}

	static List<String> tags(View tagView) {
		List<String> out = new ArrayList<String>();
		ViewGroup g = (ViewGroup) tagView;
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// Chips may be plain TextViews or layouts that hold one under item_label; both forms
			// are read.
			TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.item_label);
			out.add(t.getText().toString());
		}
		return out;
	}

	static String sorted(List<String> list) {
		// Sorts the given list in place, so the caller's list is changed, and returns its text
		// form.
		java.util.Collections.sort(list);
		return list.toString();
	}

	static View tag(LabelSelectedActivity a, int tagView, String name) {
		ViewGroup g = a.findViewById(tagView);
		for (int i = 0; i < g.getChildCount(); i++) {
			// Unlike tags, this cast assumes each child is itself a TextView.
			if (((TextView) g.getChildAt(i)).getText().toString().equals(name))
				return g.getChildAt(i);
		}
		throw new AssertionError(name);
	}
}
