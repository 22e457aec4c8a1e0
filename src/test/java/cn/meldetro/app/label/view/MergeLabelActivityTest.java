/*
 * Covers merging labels from the label list. Labels are checked in the merge screen by row,
 * through the colour filter and through the search overlay, and the merged label is then named on
 * the edit screen. With one label checked the merge button starts nothing; with two it opens the
 * edit screen with their combined members. On save, the checked labels and their memberships are
 * removed on the server, a new label holds all the members, and the list screen is started again
 * to show it. The last test counts receivers of label.refresh to show that the merge screen
 * registers one and drops it on destroy.
 */
package cn.meldetro.app.label.view;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.meldetro.app.label.LabelHost;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MergeLabelActivityTest extends LabelHost {

	@Test
	public void mergeReplacesTheCheckedLabelsByTheNewOne() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.rightTextButton);
		MergeLabelActivity merge = (MergeLabelActivity) follow(3000);
		idle(500);
		row(merge.mListView, R.id.label_name, "客户(2)").performClick();
		click(merge, R.id.merge_label_btn);
		// With a single label checked, the button starts nothing, so nextStarted returns null
		// within 300 ms.
		assertNull("one label is not merged", nextStarted(300));
		row(merge.mListView, R.id.label_name, "朋友(2)").performClick();
		click(merge, R.id.merge_label_btn);
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(500);
		// 客户 (张三, 李四) and 朋友 (李四, 王五) share 李四, so the merged label counts 3 members, not 4.
		assertTrue(texts(edit).toString(), texts(edit).contains("共3位成员"));
		((EditText) edit.findViewById(R.id.label_name)).setText("重要");
		// Orange is stored as colour 4.
		click(edit, R.id.select_orange_btn);
		click(edit, R.id.rightTextButton);
		// Saving starts LabelManageActivity again. The edit screen finishes asynchronously, so the
		// test polls it for up to 30 s.
		Intent back = nextStarted(3000);
		assertEquals(LabelManageActivity.class.getName(), back.getComponent().getClassName());
		assertTrue("edit closes", idleUntil(edit::isFinishing, 30000));
		idle(500);

		assertNull(server("tags", tagids.get("客户")));
		assertNull(server("tags", tagids.get("朋友")));
		assertNull(server("tagcards", tagids.get("朋友") + "|" + cids[2]));
		ModTag tag = localTag("重要");
		assertEquals(4, tag.tagcolor.intValue());
		// The local copy must carry the same updatetime as the server record.
		assertEquals(((Number) server("tags", tag.tagid).get("updatetime")).longValue(), tag.updatetime.longValue());
		for (int i = 0; i < 3; i++)
			assertNotNull(NAMES[i], server("tagcards", tag.tagid + "|" + cids[i]));
		assertNull(localTag("客户"));
		// The failure message lists the members, to show which one is missing.
		assertEquals(members(tag), 3, app().localDB.uiGetTagCards(tag.tagid).size());
		List<String> texts = texts(labels);
		assertTrue(texts.toString(), texts.contains("重要(3)"));
		assertTrue(texts.toString(), texts.contains("共2个标签"));
	}

	@Test
	public void searchOverlayAndColourFilterCheckLabelsForMerge() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.rightTextButton);
		MergeLabelActivity merge = (MergeLabelActivity) follow(3000);
		idle(500);
		click(merge, R.id.merge_label_color_btn);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The gray filter hides 客户 and leaves 同事 available to check.
		pop.getContentView().findViewById(R.id.select_gray_btn).performClick();
		idle(500);
		assertFalse(texts(merge).contains("客户(2)"));
		row(merge.mListView, R.id.label_name, "同事(1)").performClick();

		click(merge, R.id.search_et);
		((EditText) merge.findViewById(R.id.search_et)).setText("朋");
		idle(500);
		// Search results also check labels: 朋友, found by "朋", joins the checked set, which makes
		// two.
		row(merge.findViewById(R.id.search_result), R.id.member_name, "朋友").performClick();
		click(merge, R.id.search_ok);
		idle(300);
		assertEquals(2, merge.mAdapter.getCheckSize());
		// After search_ok, 客户 is shown again in the list.
		assertTrue(texts(merge).toString(), texts(merge).contains("客户(2)"));
		click(merge, R.id.merge_label_btn);
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(500);
		// 同事 and 朋友 together count 3 members.
		assertTrue(texts(edit).toString(), texts(edit).contains("共3位成员"));
	}

	@Test
	public void closedMergeScreenNoLongerTakesLabelRefreshes() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		Intent refresh = new Intent("label.refresh");
		// The receiver count before the merge screen exists is the baseline, and it includes any
		// receivers already registered.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size();
		click(labels, R.id.rightTextButton);
		// The controller is kept so the test can drive the screen's lifecycle down to destroy.
		ActivityController<MergeLabelActivity> merge = Robolectric.buildActivity(MergeLabelActivity.class, nextStarted(3000)).setup();
		idle(500);
		assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
		merge.pause().stop().destroy();
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
	}
}
