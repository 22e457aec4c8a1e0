/*
 * Tests the group dialog reached by a long press on a card in the recent photos list, on the
 * four-card, three-label account that LabelHost stores. openGroupDialog scrolls the list one
 * position at a time until a row's view holder carries the wanted card, then picks the group item
 * of the long-press menu. One test creates a label from the dialog's neutral button, tags the card
 * with it and follows the change to the server after a sync. The other test checks the name length
 * limit and the refusal of a duplicate name.
 */
package cn.meldetro.app.label;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meldetro.app.main.ActivityRecentPhoto;
import cn.meldetro.app.main.adapter.AdapterRecentPhoto;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.module.view.InputDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group dialog of a card in a list: pick its tags or create one by name (AddTagListener, TagInput, InputDialog). */
public class AddTagListenerTest extends LabelHost {

	@Test
	public void createATagInTheGroupDialogAndTagTheCard() throws Exception {
		account();
		ActivityRecentPhoto recent = openGroupDialog(3);
		AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
		// Card 3 is the one LabelHost puts in the 同事 label, so that entry must already be checked
		// when the dialog opens.
		assertTrue(groups.getListView().isItemChecked(index(groups, "同事")));
		groups.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(200);
		InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
		Button ok = input.getButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse("an empty name is not taken", ok.isEnabled());
		input.getEditText().setText("老乡");
		assertTrue(ok.isEnabled());
		ok.performClick();
		idle(200);
		// The group dialog is fetched again as the latest dialog, and it must show the new label
		// checked for this card.
		groups = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(groups.getListView().isItemChecked(index(groups, "老乡")));
		groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(300);
		assertEquals(recent.getString(R.string.modify_group_success), ShadowToast.getTextOfLatestToast());
		ModTag tag = localTag("老乡");
		assertEquals("赵六", members(tag));
		// Adding the new label must not remove the card from the label it already had.
		assertEquals("赵六", members(localTag("同事")));
		app().sync.syncImmediately();
		// The server keys a tag-card link as tagid|cid. The result of this wait is not asserted
		// here; the assertNotNull below checks it.
		idleUntil(() -> server("tagcards", tag.tagid + "|" + cids[3]) != null, 30000);
		assertEquals("老乡", server("tags", tag.tagid).get("tagname"));
		assertNotNull(server("tagcards", tag.tagid + "|" + cids[3]));
	}

	@Test
	public void aTakenNameOrAnOverlongOneIsNotCreated() throws Exception {
		account();
		openGroupDialog(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(200);
		InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
		input.getEditText().setText("一二三四五六七八九十一二三四五六七八九十");
		// Twenty characters are cut to eighteen: each of these takes 3 bytes in UTF-8, and 18 × 3
		// = 54, the limit named in the message.
		assertEquals("at most 54 UTF-8 bytes", "一二三四五六七八九十一二三四五六七八", input.getEditText().getText().toString());
		input.getEditText().setText("朋友");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(input.getContext().getString(R.string.group_name_have_not_same), shadowOf(alert).getMessage().toString());
		// The duplicate name is refused with an alert, and LabelHost's three labels remain the
		// only ones.
		assertEquals(3, app().localDB.uiGetTags().size());
		assertNull(localTag("一二三四五六七八"));
	}

	/** The "modify group" item of the menu a long press on a card in the recent photos list opens. */
	private ActivityRecentPhoto openGroupDialog(int card) throws Exception {
		ActivityRecentPhoto recent = launch(ActivityRecentPhoto.class);
		idle(300);
		ListView list = (ListView) recent.findViewById(R.id.main_right_contact_glv);
		for (int position = 0; position < list.getCount(); position++) {
			list.setSelection(position);
			idle(100);
			// Children are indexed from the first visible position, so the row for a position is
			// the child at that position minus the first visible one. The row is null if the
			// selection did not bring it on screen.
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			if (row != null && row.getTag() instanceof AdapterRecentPhoto.ViewHolderContent
					&& cids[card].equals(((AdapterRecentPhoto.ViewHolderContent) row.getTag()).getModCard().cid)) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
				idle(200);
				return recent;
			}
		}
		throw new AssertionError("card " + card + " not listed");
	}

	private static int index(AlertDialog dlg, String name) {
		for (int i = 0; i < dlg.getListView().getCount(); i++) {
			if (dlg.getListView().getItemAtPosition(i).toString().equals(name))
				return i;
		}
		throw new AssertionError(name);
	}
}
