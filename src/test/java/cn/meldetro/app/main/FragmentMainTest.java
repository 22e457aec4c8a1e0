/*
 * Drives the card list of the main screen through its real views, and supplies helpers that other
 * tests import. card builds a card map as the stub server stores it. openMain puts cards on an
 * account, signs in and launches ActivityMain, and fragment finds the FragmentMain. rows and row
 * lay the list out tall and read its texts. Tests seed the server, act through clicks, popups and
 * touch events, then check row texts in order with assertInOrder and, for deletions, the operation
 * field the server stores.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.view.MyLetterListView;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.Store;

import static cn.meldetro.ctrl.sync.SyncNotificationTest.photographed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card list of the main screen: rows, header and count, sort menu, letter jump, swipe delete. */
public class FragmentMainTest extends HostRun {

	/** A recognised card as the server holds it. */
	public static Map<String, Object> card(String cid, String name, String coname, String duty) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cid", cid);
		m.put("name", name);
		m.put("coname", coname);
		m.put("duty", duty);
		m.put("fields", "100");
		m.put("audit", 1);
		m.put("operation", 0);
		// createtime is in seconds, the millisecond clock divided by 1000, which is the same unit
		// the month-sort test sets by hand.
		m.put("createtime", System.currentTimeMillis() / 1000);
		return m;
	}

	/** An account (made here unless the run made it) holding these cards, signed in on the phone, and the main screen opened. */
	@SafeVarargs
	public static ActivityMain openMain(String phone, Map<String, Object>... cards) throws Exception {
		// An account already in the store is reused, which lets the tag test create the user first
		// and attach tags to it. Cards are added either way, so a second openMain on one phone
		// adds no second user.
		Store.User u = StubServer.store.byPhone(phone);
		if (u == null)
			u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		for (Map<String, Object> c : cards)
			StubServer.store.put(u, "cards", c);
		signIn(phone, "pass123");
		ActivityMain a = launch(ActivityMain.class);
		idle(500);
		return a;
	}

	public static FragmentMain fragment(ActivityMain a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentMain)
				return (FragmentMain) f;
		}
		throw new AssertionError("no FragmentMain");
	}

	/** The texts of the whole list, top to bottom, as a screen tall enough for all rows shows them. */
	public static List<String> rows(FragmentMain f) {
		RecyclerView rv = f.getContactGLV();
		// Measuring and laying out at 480 by 20000 pixels makes the RecyclerView bind as many rows
		// as fit that height, so a list of a few cards is laid out in full rather than one phone
		// screen's worth.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 20000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rv.getChildCount(); i++)
			collect(rv.getChildAt(i), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Hidden views and the swipe menu behind each row (smMenuViewRight) are skipped together
		// with all their children, so nothing in the menu appears among the row texts.
		if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.smMenuViewRight)
			return;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The list row that shows this name. */
	public static View row(FragmentMain f, String name) {
		// rows is called only for its layout, so the children searched below have been bound.
		rows(f);
		RecyclerView rv = f.getContactGLV();
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView tv = (TextView) rv.getChildAt(i).findViewById(R.id.home_group_item_name);
			if (tv != null && tv.getText().toString().equals(name))
				return rv.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Each text must be found later than the one before it. indexOf gives the first match, and a
	 * missing text gives -1, which fails; other texts may sit in between. For example, with all as
	 * [A, B, C], texts B, C pass (1 > -1, 2 > 1), while texts C, B fail because 1 is not above 2.
	 */
	public static void assertInOrder(List<String> all, String... texts) {
		int last = -1;
		for (String t : texts) {
			int i = all.indexOf(t);
			assertTrue(t + " after " + last + " in " + all, i > last);
			last = i;
		}
	}

	@Test
	public void listShowsTheAccountsCardsByNameWithSearchBoxRecentRowAndCount() throws Exception {
		ActivityMain a = openMain("13911000001", card("fm1a", "张三", "甲公司", "经理"),
				card("fm1b", "李四", "乙公司", ""), card("fm1c", "王五", "丙公司", "工程师"));
		List<String> rows = rows(fragment(a));
		// The letter headers L, W and Z each come before their cards. A duty, when set, shows
		// before the company, and the count row ends the list.
		assertInOrder(rows, "搜索姓名、公司、职位、电话", "最近拍摄", "L", "李四", "乙公司", "W", "王五", "工程师", "丙公司",
				"Z", "张三", "经理", "甲公司", "3位联系人");
		assertEquals(View.GONE, fragment(a).getmEmptyView().getVisibility());
	}

	@Test
	public void accountWithoutCardsShowsTheEmptyPageWhoseButtonOpensTheCamera() throws Exception {
		ActivityMain a = openMain("13911000002");
		assertTrue(texts(a).contains("还没有名片，拍一张名片试试吧"));
		assertFalse(rows(fragment(a)).contains("0位联系人"));
		a.findViewById(R.id.home_take_photo).performClick();
		assertEquals(ActivityCamera.class.getName(), nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void sortMenuRegroupsTheListByCompanyAndBackByName() throws Exception {
		ActivityMain a = openMain("13911000003", card("fm3a", "张三", "甲公司", ""),
				card("fm3b", "李四", "乙公司", ""), card("fm3c", "王五", "甲公司", ""));
		FragmentMain f = fragment(a);
		a.findViewById(R.id.item_group_rule_list).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.pop_item_company).performClick();
		assertFalse(menu.isShowing());
		// The choice is stored in app().setting.sortType, which is expected to read 4 after the
		// company item is picked.
		assertEquals(4, (int) app().setting.sortType);
		// Cards are grouped under their company's name, with 王五 and 张三 both under 甲公司.
		assertInOrder(rows(f), "甲公司", "王五", "张三", "乙公司", "李四", "3位联系人");

		a.findViewById(R.id.item_group_rule_list).performClick();
		// The popup from the first opening is clicked again, so this step relies on the menu being
		// the same PopupWindow each time.
		menu.getContentView().findViewById(R.id.pop_item_spell).performClick();
		assertInOrder(rows(f), "L", "李四", "W", "王五", "Z", "张三");
	}

	@Test
	public void sortMenuGroupsByMonthNewestFirstAndByTagWithUntaggedCardsLast() throws Exception {
		Map<String, Object> old = card("fm7a", "张三", "甲公司", ""), recent = card("fm7b", "李四", "乙公司", "");
		old.put("createtime", 1710000000L); // 2024-03
		recent.put("createtime", 1735000000L); // 2024-12
		// A tag and a tagcards link put card fm7a under the tag 客户. The user is made before
		// openMain so that both records can be stored on it.
		Map<String, Object> tag = new LinkedHashMap<String, Object>(), link = new LinkedHashMap<String, Object>();
		tag.put("tagid", "fm7t");
		tag.put("tagname", "客户");
		link.put("tagid", "fm7t");
		link.put("cid", "fm7a");
		Store.User u = StubServer.store.addUser("13911000007", "pass123", Store.STATUS_NORMAL);
		StubServer.store.put(u, "tags", tag);
		StubServer.store.put(u, "tagcards", link);
		ActivityMain a = openMain("13911000007", old, recent, card("fm7c", "王五", "丙公司", ""));
		FragmentMain f = fragment(a);
		a.findViewById(R.id.item_group_rule_list).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.pop_item_time).performClick();
		// 王五 carries the current time, so only the two hand-set months are asserted, newest first.
		assertInOrder(rows(f), "2024/12", "李四", "2024/03", "张三");
		assertEquals(View.GONE, f.getLetterListView().getVisibility());

		a.findViewById(R.id.item_group_rule_list).performClick();
		menu.getContentView().findViewById(R.id.pop_item_tag).performClick();
		// Tagged cards come under their tag and untagged ones under # after them, here 李四 and 王五.
		assertInOrder(rows(f), "客户", "张三", "#", "李四", "王五", "3位联系人");
	}

	@Test
	public void theRecentRowOpensRecentPhotosWhichShowTheCardOnceTheServerHasReadIt() throws Exception {
		ActivityMain a = openMain("13911000008");
		Store.User u = StubServer.store.byPhone("13911000008");
		// photographed, from the sync tests, adds a photo under cid fm8a that the server has not
		// yet read, and the recent screen lists it as one pending card.
		photographed("fm8a", 1003);
		a.findViewById(R.id.item_recent_photo).performClick();
		Intent recent = nextStarted(2000);
		assertEquals(ActivityRecentPhoto.class.getName(), recent.getComponent().getClassName());
		ActivityRecentPhoto screen = launch(recent);
		assertTrue(texts(screen).contains("正在识别或识别失败的名片(1)"));
		assertTrue(texts(screen).contains("名片处理中..."));

		// A card with the same cid appearing on the server turns the pending entry into the named
		// card once the app fetches it.
		StubServer.store.put(u, "cards", card("fm8a", "赵六", "丁公司", "经理"));
		assertTrue(idleUntil(() -> texts(screen).contains("赵六"), 30000));
		assertFalse(texts(screen).contains("名片处理中..."));
	}

	@Test
	public void touchingALetterJumpsTheListToThatSection() throws Exception {
		String[] names = {"安一", "白二", "陈三", "邓四", "方五", "高六", "黄七", "金八", "孔九", "李十", "马一", "倪二",
				"欧三", "潘四", "钱五", "任六", "孙七", "唐八", "王九", "许十", "杨一", "张二"};
		@SuppressWarnings("unchecked")
		Map<String, Object>[] cards = new Map[names.length];
		for (int i = 0; i < names.length; i++)
			cards[i] = card("fm4" + i, names[i], "公司" + i, "");
		ActivityMain a = openMain("13911000004", cards);
		// With 22 cards the first name is on screen and the last is not, which gives the jump
		// something to prove.
		assertTrue(texts(a).contains("安一"));
		assertFalse(texts(a).contains("张二"));

		// the letter bar as the screen draws it; touch its last letter, Z
		MyLetterListView bar = fragment(a).getLetterListView();
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		int letters = app().uidata.lookSections().length, size = AppUtil.dip2px(a, 12), gap = AppUtil.dip2px(a, 4);
		// y is the top of the last letter. The letters, each size pixels high with gap pixels
		// between them, are centred in the bar. The first starts at (height − letters·size −
		// (letters−1)·gap)/2, using integer division, and the last lies letters−1 steps of
		// size+gap below. For example, with height 1000, 27 letters, size 24 and gap 8: (1000 −
		// 648 − 208)/2 = 72, plus 26·32 = 832, gives 904.
		float y = (bar.getHeight() - size * letters - (letters - 1) * gap) / 2 + (size + gap) * (letters - 1);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
		idle(500);
		assertTrue(texts(a).contains("张二"));
		assertFalse(texts(a).contains("安一"));
	}

	@Test
	public void swipeDeleteConfirmedRemovesTheCardAndTheDeletionReachesTheServer() throws Exception {
		ActivityMain a = openMain("13911000005", card("fm5a", "张三", "甲公司", ""), card("fm5b", "李四", "乙公司", ""));
		Store.User u = StubServer.store.byPhone("13911000005");
		FragmentMain f = fragment(a);
		row(f, "李四").findViewById(R.id.item_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除 李四 ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		assertFalse(rows(f).contains("李四"));
		assertTrue(rows(f).contains("1位联系人"));
		// On the server, the deleted card's operation must become 2 while the kept card's stays 0.
		assertTrue(idleUntil(() -> Integer.valueOf(2).equals(
				((Number) u.records("cards").get("fm5b").get("operation")).intValue()), 30000));
		assertEquals(0, ((Number) u.records("cards").get("fm5a").get("operation")).intValue());
	}

	@Test
	public void swipeDeleteCancelledKeepsTheCardHereAndOnTheServer() throws Exception {
		ActivityMain a = openMain("13911000006", card("fm6a", "张三", "甲公司", ""));
		Store.User u = StubServer.store.byPhone("13911000006");
		long before = ((Number) u.records("cards").get("fm6a").get("updatetime")).longValue();
		FragmentMain f = fragment(a);
		row(f, "张三").findViewById(R.id.item_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		long end = System.currentTimeMillis() + 2500; // longer than a deletion takes to reach the server
		// The condition only turns true after 2.5 seconds, so this call serves as a timed wait,
		// and its result is not asserted.
		idleUntil(() -> System.currentTimeMillis() > end, 3000);
		assertTrue(rows(f).contains("张三"));
		// The card keeps operation 0 locally and the server's updatetime is unchanged, so no
		// deletion was sent.
		assertEquals(0, (int) app().localDB.uiFindCardById("fm6a").operation);
		assertEquals(before, ((Number) u.records("cards").get("fm6a").get("updatetime")).longValue());
	}
}
