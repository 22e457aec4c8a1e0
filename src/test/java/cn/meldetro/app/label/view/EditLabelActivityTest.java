/*
 * Exercises the label edit screen reached from the label list: creating a label with members and a
 * colour, editing an existing one, the unsaved-changes prompt, the name length and duplicate
 * checks, and a save the server refuses. Results are checked in three places: the local database
 * (localTag, app().localDB), the server records (server, user.records), and the text shown back on
 * the list screen. pickMembers hands the picker's result to the edit screen by hand, since
 * Robolectric does not route results between activities launched separately.
 */
package cn.meldetro.app.label.view;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.Map;

import cn.meldetro.app.label.LabelHost;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditLabelActivityTest extends LabelHost {

	@Test
	public void createLabelWithPickedMembersSavesOnServerThenLocally() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.add_label_container);
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(300);
		((EditText) edit.findViewById(R.id.label_name)).setText("伙伴");
		click(edit, R.id.select_red_btn);
		pickMembers(edit, "张三", "王五");
		assertTrue(texts(edit).toString(), texts(edit).contains("王五"));
		click(edit, R.id.rightTextButton);
		idle(1500);
		assertTrue(edit.isFinishing());
		ModTag tag = localTag("伙伴");
		assertNotNull(tag);
		// Red is stored as colour 2.
		assertEquals(2, tag.tagcolor.intValue());
		Map<String, Object> onServer = server("tags", tag.tagid);
		assertEquals("伙伴", onServer.get("tagname"));
		// Server membership records are keyed "tagid|cid". cids[0] is 张三 and cids[2] is 王五, while
		// cids[1], 李四, must be absent.
		assertNotNull(server("tagcards", tag.tagid + "|" + cids[0]));
		assertNotNull(server("tagcards", tag.tagid + "|" + cids[2]));
		assertNull(server("tagcards", tag.tagid + "|" + cids[1]));
		// The list screen underneath has raised its count from 3 to 4 labels.
		assertTrue(texts(labels).toString(), texts(labels).contains("共4个标签"));
	}

	@Test
	public void editLabelRenamesRecoloursAndChangesMembers() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		row(labels.mListView, R.id.label_name, "客户(2)").performClick();
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(300);
		EditText name = edit.findViewById(R.id.label_name);
		assertEquals("客户", name.getText().toString());
		name.setText("大客户");
		click(edit, R.id.select_green_btn);
		// 客户 starts with 张三 and 李四. 张三 is deleted here, and after the picker the saved label has
		// two members, 李四 (cids[1]) and 赵六 (cids[3]), as 大客户(2) confirms.
		row(edit.mListView, R.id.edit_label_item_name, "张三").findViewById(R.id.item_delete).performClick();
		idle(200);
		pickMembers(edit, "李四", "赵六");
		click(edit, R.id.rightTextButton);
		idle(1500);
		assertTrue(edit.isFinishing());
		String id = tagids.get("客户");
		assertEquals("大客户", server("tags", id).get("tagname"));
		// Green is stored as colour 3.
		assertEquals(3, ((Number) server("tags", id).get("tagcolor")).intValue());
		assertNull(server("tagcards", id + "|" + cids[0]));
		assertNotNull(server("tagcards", id + "|" + cids[1]));
		assertNotNull(server("tagcards", id + "|" + cids[3]));
		assertEquals("大客户", app().localDB.uiFindTag(id).tagname);
		assertTrue(texts(labels).toString(), texts(labels).contains("大客户(2)"));
		// The member line joins names with 、, and its order is not fixed, so both orders are
		// accepted.
		assertTrue(texts(labels).contains("李四、赵六") || texts(labels).contains("赵六、李四"));
	}

	@Test
	public void leavingWithUnsavedChangesAsksToSave() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		row(labels.mListView, R.id.label_name, "同事(1)").performClick();
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(300);
		// With nothing changed, going back closes the screen without a prompt.
		click(edit, R.id.goback);
		assertTrue(edit.isFinishing());

		row(labels.mListView, R.id.label_name, "同事(1)").performClick();
		edit = (EditLabelActivity) follow(3000);
		idle(300);
		((EditText) edit.findViewById(R.id.label_name)).setText("老同事");
		click(edit, R.id.goback);
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.label_save_edit_tips), dialogText());
		// Cancel means leaving without saving: the screen closes and the server keeps the old
		// name.
		answer(CANCEL);
		assertTrue(edit.isFinishing());
		assertEquals("同事", server("tags", tagids.get("同事")).get("tagname"));
	}

	@Test
	public void duplicateNameIsRefusedAndLongNameCut() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.add_label_container);
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(300);
		EditText name = edit.findViewById(R.id.label_name);
		name.setText("一二三四五六七八九十一二三四");
		// The name field keeps at most 12 characters, so 14 typed characters are cut to the first
		// 12.
		assertEquals("一二三四五六七八九十一二", name.getText().toString());
		name.setText("朋友");
		click(edit, R.id.rightTextButton);
		idle(500);
		// 朋友 already exists, so saving shows a dialog and nothing new appears locally or on the
		// server.
		assertEquals(edit.getString(R.string.label_name_is_exist), dialogText());
		assertFalse(edit.isFinishing());
		assertEquals(3, app().localDB.uiGetTags().size());
		assertEquals(3, user.records("tags").size());
	}

	@Test
	public void labelRefusedByTheServerIsNotStored() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.add_label_container);
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(300);
		((EditText) edit.findViewById(R.id.label_name)).setText("伙伴");
		// An expired token makes the server reject the create. The test expects the server's
		// message in a dialog, the screen still open, and no local copy of the label.
		user.token = "expired";
		click(edit, R.id.rightTextButton);
		idle(1500);
		assertEquals("登录已失效，请重新登录", dialogText());
		assertFalse(edit.isFinishing());
		assertNull(localTag("伙伴"));
		assertEquals(3, user.records("tags").size());
	}

	/** In AddMemberActivity, checks the rows of these names and confirms; hands the result back. */
	private void pickMembers(EditLabelActivity edit, String... names) throws Exception {
		click(edit, R.id.add_label_btn);
		Intent started = nextStarted(3000);
		AddMemberActivity add = launch(started);
		idle(300);
		for (String name : names)
			row(add.mListView, R.id.add_member_item_name, name).performClick();
		click(add, R.id.rightTextButton);
		assertTrue(add.isFinishing());
		// The picker's result code and intent are delivered to the edit screen as the answer to
		// the intent it started.
		shadowOf(edit).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle(300);
	}
}
