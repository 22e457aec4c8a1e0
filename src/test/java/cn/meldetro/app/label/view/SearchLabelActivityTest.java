/*
 * Tests the label search screen opened from the list. Typing filters label names, and the IME
 * search action hands the keyword back to the list screen as a result. A search with no match
 * shows a tip and keeps the screen open, and a keyword containing "$" is highlighted as literal
 * text. The result is fed back with receiveResult, after which the list shows only matching labels
 * and its search box shows the keyword.
 */
package cn.meldetro.app.label.view;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import cn.meldetro.app.label.LabelHost;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchLabelActivityTest extends LabelHost {

	@Test
	public void searchReturnsTheMatchingLabelsToTheList() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.label_manage_search_content);
		Intent started = nextStarted(3000);
		SearchLabelActivity search = launch(started);
		idle(500);
		EditText et = search.findViewById(R.id.search_et);
		et.setText("友");
		idle(500);
		List<String> texts = texts(search);
		assertTrue(texts.toString(), texts.contains("朋友"));
		assertFalse(texts.contains("客户"));
		// With matches present, the search action finishes the screen with a result.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(search.isFinishing());
		shadowOf(labels).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle(300);
		texts = texts(labels);
		assertTrue(texts.toString(), texts.contains("朋友(2)"));
		assertFalse(texts.contains("客户(2)"));
		// The list keeps the keyword in its search box, and 客户 is filtered out.
		assertEquals("友", ((TextView) labels.findViewById(R.id.label_manage_search_content)).getText().toString());
	}

	@Test
	public void searchWithoutMatchShowsNoResultAndStays() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.label_manage_search_content);
		SearchLabelActivity search = launch(nextStarted(3000));
		idle(500);
		EditText et = search.findViewById(R.id.search_et);
		et.setText("家");
		idle(500);
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());
		assertTrue(texts(search).contains(search.getString(R.string.label_search_empty_tips)));
		// With no match, the search action leaves the screen open.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(search.isFinishing());
	}

	@Test
	public void keywordWithDollarShowsTheLabelHighlighted() throws Exception {
		account();
		// a label named with "$", synced down as from another phone of the account
		serverTag(user, "V" + cids[0], "会员$1", 2, cids[0]);
		syncDown(() -> localTag("会员$1") != null);
		LabelManageActivity labels = openLabels();
		click(labels, R.id.label_manage_search_content);
		SearchLabelActivity search = launch(nextStarted(3000));
		idle(500);
		((EditText) search.findViewById(R.id.search_et)).setText("$1");
		idle(500);
		// "$" has a meaning in Java regex replacement strings, so this keyword checks that it is
		// matched and highlighted as plain text.
		TextView name = search.findViewById(R.id.label_name);
		assertEquals("会员$1", name.getText().toString());
		Spanned shown = (Spanned) name.getText();
		ForegroundColorSpan[] hl = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		assertEquals(1, hl.length);
		// There must be exactly one coloured span, covering "$1" and nothing else.
		assertEquals("$1", shown.subSequence(shown.getSpanStart(hl[0]), shown.getSpanEnd(hl[0])).toString());
	}
}
