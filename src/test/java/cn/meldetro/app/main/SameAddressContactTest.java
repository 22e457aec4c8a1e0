/*
 * Checks the list of cards that share one address, opened the way the map hands over ids. open()
 * signs in, creates three cards at the same address and coordinates, and downloads them. It then
 * launches the list with their ids plus one id not on the phone. The tests read names and duty
 * lines from the RecyclerView rows, tap a row into the card detail, and feed a deletion result
 * back into the list.
 */
package cn.meldetro.app.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.search.CardsHost;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SameAddressContactTest extends CardsHost {
	/**
	 * Card ids returned by card(), filled by open() and used to check the ids the list hands on.
	 */
	private String zhang, li, wang;

	private ActivitySameAddressContact open() throws Exception {
		account();
		zhang = card("张三", "经理", "甲科技有限公司", "13811110001", "北京市朝阳区建国路1号", 39.91, 116.46);
		li = card("李四", "", "甲科技有限公司", "13811110002", "北京市朝阳区建国路1号", 39.91, 116.46);
		wang = card("王五", "总监", "乙贸易有限公司", "13911110003", "北京市朝阳区建国路1号", 39.91, 116.46);
		// Brings the created cards onto the phone before the list looks them up.
		download();
		// the ids as the map's marker hands them over; one card is no longer on the phone
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList(zhang, wang, "gone", li));
		ActivitySameAddressContact list = launch(new Intent(app(), ActivitySameAddressContact.class).putStringArrayListExtra("list_id", ids));
		// Lets the list load and lay out its rows.
		idle(300);
		return list;
	}

	private static RecyclerView rows(ActivitySameAddressContact list) {
		return (RecyclerView) list.findViewById(R.id.contact_of_same_address_listview);
	}

	private static List<String> names(ActivitySameAddressContact list) {
		// Reads the name of each row attached to the RecyclerView, in screen order.
		List<String> rt = new ArrayList<String>();
		for (int i = 0; i < rows(list).getChildCount(); i++)
			rt.add(((TextView) rows(list).getChildAt(i).findViewById(R.id.home_group_item_name)).getText().toString());
		return rt;
	}

	@Test
	public void listsTheCardsSortedByNameAndOpensOne() throws Exception {
		ActivitySameAddressContact list = open();
		assertTrue(texts(list).contains("同一地址的联系人"));
		// Sorted by name, not by the order of the ids; the id "gone" yields no row, so three rows
		// remain.
		assertEquals(Arrays.asList("李四", "王五", "张三"), names(list));
		// 李四 has no duty: the company takes the duty's line
		assertEquals("甲科技有限公司", ((TextView) rows(list).getChildAt(0).findViewById(R.id.home_group_item_position)).getText().toString());
		// After sorting, row 2 is 张三, so the detail must receive zhang's id as CID.
		rows(list).getChildAt(2).findViewById(R.id.same_address_layout).performClick();
		Intent next = nextStarted(2000);
		assertEquals(ActivityCardDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(zhang, next.getStringExtra("CID"));
	}

	@Test
	public void aCardDeletedInItsDetailLeavesTheList() throws Exception {
		ActivitySameAddressContact list = open();
		// Row 1 is 王五, whose id is wang.
		rows(list).getChildAt(1).findViewById(R.id.same_address_layout).performClick();
		Intent toDetail = nextStarted(2000);
		// the detail screen deletes the card and hands back its id
		app().localDB.uiDeleteCard(app().localDB.uiFindCardById(wang));
		// Delivers the detail's result for the request it started, carrying the deleted id as
		// card_id.
		shadowOf(list).receiveResult(toDetail, ActivitySameAddressContact.RESULT_OK, new Intent().putExtra("card_id", wang));
		idle(300);
		assertEquals(Arrays.asList("李四", "张三"), names(list));
		// The list then sets RESULT_OK itself, so the screen that opened it also learns of the
		// change.
		assertEquals(ActivitySameAddressContact.RESULT_OK, shadowOf(list).getResultCode());
	}
}
