/*
 * Tests related cards: the relation strip on a card's detail, the history screen it opens, adding
 * a card picked through search, and deleting one. The helper methods read RecyclerView rows after
 * forcing a layout, and they collect visible texts recursively. Each test checks both the screen
 * and the stub server's relations records, which must hold the link in both directions, and then
 * the counter on the detail screen that stayed open.
 */
package cn.meldetro.app.historycard;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.DetailRun;
import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Related cards: the detail's strip, the history screen, adding a card picked by search and removing one. */
public class HistoryCardActivityTest extends DetailRun {

	/** The rows of a list as a tall screen shows them. */
	private static List<View> rows(RecyclerView list) {
		// A forced measure and layout at 480 by 4000 pixels makes the list create its row views;
		// only rows that fit within 4000 pixels are returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(list.getChildAt(i));
		return out;
	}

	private static List<String> names(RecyclerView list, int nameId) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(list))
			out.add(((TextView) row.findViewById(nameId)).getText().toString());
		return out;
	}

	/** The texts shown inside one view. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view and its subtree count only when VISIBLE, so a hidden parent drops all its
		// children; blank texts are skipped and the rest are trimmed.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			out.add(((TextView) v).getText().toString().trim());
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static RecyclerView history(HistoryCardActivity h) {
		return (RecyclerView) h.findViewById(R.id.history_card_listview);
	}

	@Test
	public void aCardPickedBySearchBecomesRelatedHereOnTheDetailAndOnTheServer() throws Exception {
		account(card("D2x1", "张三", "经理", "甲公司", "13900009991", ""),
				card("D2x2", "张三", "主管", "乙公司", "13900009991", ""),
				card("D2x3", "李四", "", "丙公司", "", ""));
		login();
		ActivityCardDetail d = launch(detail("D2x1"));
		d.findViewById(R.id.card_detail_relate_card_layout).performClick();
		Intent toHistory = nextStarted(1000);
		assertEquals("D2x1", toHistory.getStringExtra("cardid"));
		HistoryCardActivity h = launch(toHistory);
		idle(300);
		assertTrue(texts(h).contains("还没有关联的名片"));

		h.findViewById(R.id.from_cardlist_add).performClick();
		Intent toSearch = nextStarted(1000);
		ActivitySearch s = launch(toSearch);
		idle(1000);
		// 搜的是这个人的名字；点他在乙公司的那张
		RecyclerView found = (RecyclerView) s.findViewById(R.id.search_result_list);
		View pick = null;
		// Search shows both cards with the same name, and the row is chosen by its company text.
		// If no row matches, pick stays null and the click below throws.
		for (View row : rows(found)) {
			if (texts(row).contains("乙公司"))
				pick = row;
		}
		pick.performClick();
		assertTrue(s.isFinishing());
		// The search result is delivered to the history screen through its shadow, and the
		// relation is expected to be added from that delivery.
		shadowOf(h).receiveResult(toSearch, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());

		assertTrue(idleUntil(() -> names(history(h), R.id.item_name).equals(Arrays.asList("张三")), 30000));
		assertTrue(texts(h).contains("乙公司"));
		// Each card must list the other as its only related card on the server.
		assertEquals(Arrays.asList("D2x2"), user.records("relations").get("D2x1").get("relatecardids"));
		assertEquals(Arrays.asList("D2x1"), user.records("relations").get("D2x2").get("relatecardids"));
		idle(300);
		// The detail screen opened earlier must update its counter to 1 without being reopened.
		assertEquals("1", ((TextView) d.findViewById(R.id.card_detail_relate_card_info_number)).getText().toString());
	}

	@Test
	public void deletingARelatedCardRemovesItHereAndOnTheServer() throws Exception {
		account(card("D2y1", "王五", "", "甲公司", "", ""), card("D2y2", "王五", "", "乙公司", "", ""),
				card("D2y3", "王五", "", "丙公司", "", ""));
		relate("D2y1", "D2y2");
		login();
		// 详情页取回服务器上的关联名片
		ActivityCardDetail d = launch(detail("D2y1"));
		assertTrue(idleUntil(() -> "1".equals(((TextView) d.findViewById(R.id.card_detail_relate_card_info_number))
				.getText().toString()), 30000));
		d.findViewById(R.id.card_detail_relate_card_layout).performClick();
		HistoryCardActivity h = (HistoryCardActivity) follow(1000);
		idle(300);
		List<View> rows = rows(history(h));
		assertEquals(1, rows.size());
		rows.get(0).findViewById(R.id.item_delete).performClick();
		// Deleting the only row must bring up the empty view and leave both server lists empty
		// rather than missing.
		assertTrue(idleUntil(() -> h.findViewById(R.id.history_card_empty_view).isShown(), 30000));
		assertEquals(new ArrayList<String>(), user.records("relations").get("D2y1").get("relatecardids"));
		assertEquals(new ArrayList<String>(), user.records("relations").get("D2y2").get("relatecardids"));
		idle(300);
		// With no related cards left, the detail hides its counter instead of showing 0.
		assertFalse(d.findViewById(R.id.card_detail_relate_card_info_number).isShown());
	}

	@Test
	public void withoutNetworkNothingIsAddedAndThePersonIsTold() throws Exception {
		account(card("D2z1", "赵六", "", "甲公司", "", ""));
		login();
		HistoryCardActivity h = launch(new Intent(app(), HistoryCardActivity.class).putExtra("cardid", "D2z1"));
		offline();
		h.findViewById(R.id.take_card_add).performClick();
		assertEquals(h.getString(R.string.error_by_net), ShadowToast.getTextOfLatestToast());
		// A null from nextStarted means the tap started no screen.
		assertEquals(null, nextStarted(300));
	}
}
