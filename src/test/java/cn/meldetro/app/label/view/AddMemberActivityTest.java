/*
 * Covers the member picker opened from a label's edit screen. Current members are shown covered
 * and cannot be picked again, a search overlay can pick another card, and the letter bar scrolls
 * the list to a section. openFromEdit follows the route a user takes: a label row, the edit
 * screen, its add button, and then a launch of the intent that button starts.
 */
package cn.meldetro.app.label.view;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

import cn.meldetro.app.label.LabelHost;
import cn.meldetro.app.label.model.CardModel;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddMemberActivityTest extends LabelHost {

	@Test
	public void searchOverlayPicksAMemberAndCurrentMembersAreGreyed() throws Exception {
		account();
		AddMemberActivity add = openFromEdit("客户(2)");
		View zhang = row(add.mListView, R.id.add_member_item_name, "张三");
		// 张三 already belongs to 客户, so its row carries the cover, and clicking it leaves the
		// confirm button disabled.
		assertEquals(View.VISIBLE, zhang.findViewById(R.id.section_cover_lay).getVisibility());
		zhang.performClick();
		assertFalse("a current member is not picked again", add.mTopView.getRightButton().isEnabled());

		click(add, R.id.search_et);
		idle(300);
		// Tapping the search field hides the main list container, which comes back only after
		// search_ok is pressed.
		assertEquals(View.GONE, add.findViewById(R.id.add_member_list_container).getVisibility());
		((EditText) add.findViewById(R.id.search_et)).setText("王");
		idle(500);
		View result = row(add.findViewById(R.id.search_result), R.id.member_name, "王五");
		result.performClick();
		idle(200);
		assertEquals(View.VISIBLE, add.findViewById(R.id.search_ok).getVisibility());
		click(add, R.id.search_ok);
		idle(300);
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_member_list_container).getVisibility());
		assertTrue(add.mTopView.getRightButton().isEnabled());
		click(add, R.id.rightTextButton);
		// The result intent carries a CardModel under "cards" that holds only the newly picked
		// card, not the existing members.
		List<ModCard> picked = ((CardModel) shadowOf(add).getResultIntent().getSerializableExtra("cards")).getCards();
		assertEquals(1, picked.size());
		assertEquals("王五", picked.get(0).name);
	}

	@Test
	public void letterBarJumpsToItsSection() throws Exception {
		account();
		AddMemberActivity add = openFromEdit("同事(1)");
		assertFalse(texts(add).contains("张三"));
		View bar = add.findViewById(R.id.add_member_letter_search_view);
		// letters L, W, Z: the third one, at its row of the bar
		float y = 2 * AppUtil.dip2px(add.getResources(), 16);
		long now = SystemClock.uptimeMillis();
		// A DOWN followed by an UP at the same point forms a tap on the bar; idle then lets the
		// list scroll settle.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		idle(300);
		assertTrue(texts(add).toString(), texts(add).contains("张三"));
	}

	/** AddMemberActivity as the edit screen of this label opens it. */
	private AddMemberActivity openFromEdit(String row) throws Exception {
		LabelManageActivity labels = openLabels();
		row(labels.mListView, R.id.label_name, row).performClick();
		EditLabelActivity edit = (EditLabelActivity) follow(3000);
		idle(300);
		click(edit, R.id.add_label_btn);
		// The add button starts the picker for a result, and nextStarted returns that intent so
		// the test can launch the picker itself.
		Intent started = nextStarted(3000);
		AddMemberActivity add = launch(started);
		idle(300);
		return add;
	}
}
