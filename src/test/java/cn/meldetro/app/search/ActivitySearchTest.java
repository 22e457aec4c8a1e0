/*
 * Drives the card search screen end to end on an account whose cards and labels sit on the stub
 * server and are synced down through CardsHost. open() enters the way a person does, from the main
 * screen's search view, and waits for the background SearchContact thread to end before anything
 * is typed. search() types keywords, fires the keyboard's search action and reads back the names
 * listed. Between searches, clearChips removes the condition chips so one search's conditions do
 * not narrow the next. Other tests cover label and colour filters, the search history, phone
 * contacts, cards still in processing, and entry from history cards, recent photos and the
 * shortcut.
 */
package cn.meldetro.app.search;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.historycard.HistoryCardActivity;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.main.ActivityRecentPhoto;
import cn.meldetro.app.shortcut.ActivityShortCutSearch;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.util.SearchContact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySearchTest extends CardsHost {
	/**
	 * Cids of the three cards that cards() stores, used to check which card a result opens.
	 */
	private String zhang, li, wang;

	/** 张三 and 李四 at one company in Beijing, 王五 in Shanghai; labels 客户 (red) and 朋友 (green). */
	private void cards() throws Exception {
		account();
		zhang = card("张三", "经理", "甲科技有限公司", "13811110001", "北京市朝阳区建国路1号", 39.91, 116.46);
		li = card("李四", "工程师", "甲科技有限公司", "13811110002", "北京市朝阳区建国路1号", 39.91, 116.46);
		wang = card("王五", "总监", "乙贸易有限公司", "13911110003", "上海市浦东新区世纪大道100号", 31.23, 121.50);
		tag("客户", 2, zhang, wang);
		tag("朋友", 3, li);
		// Syncs once, after every card and label is on the server, so the app receives them
		// together.
		download();
	}

	/** The search screen as a person opens it: the search box at the top of the card list. */
	private static ActivitySearch open() throws Exception {
		ActivityMain main = launch(ActivityMain.class);
		// Lets the main screen settle before its search view is clicked.
		idle(300);
		main.findViewById(R.id.home_search_view).performClick();
		ActivitySearch s = (ActivitySearch) follow(3000);
		// the cards searched are read again in the background (SearchContact), with the phone's contacts
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(SearchContact.class.getName())), 30000);
		// A short idle after the thread ends lets its results reach the screen before the test
		// types.
		idle(100);
		return s;
	}

	/** Types the keywords and presses the keyboard's search key; returns the names listed. */
	private static List<String> search(ActivitySearch s, String keys) throws Exception {
		((EditText) s.findViewById(R.id.search_et)).setText(keys);
		// Idles between typing and the search action so the screen can react to the text, as it
		// does for the label suggestions used in labelChipsAndColourFilterNarrowTheCards.
		idle(100);
		((EditText) s.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle(300);
		return names(s);
	}

	private static List<String> names(ActivitySearch s) {
		List<String> rt = new ArrayList<String>();
		// Returns an empty list unless both the results layout and has_result are visible, so a
		// search without matches never reads stale rows.
		if (s.findViewById(R.id.search_third_layout).getVisibility() == View.VISIBLE
				&& s.findViewById(R.id.has_result).getVisibility() == View.VISIBLE) {
			RecyclerView list = results(s);
			// Reads only the rows the RecyclerView has laid out, which covers the few cards these
			// tests store.
			for (int i = 0; i < list.getChildCount(); i++)
				rt.add(text(list.getChildAt(i), R.id.section_list_item_name_tv));
		}
		return rt;
	}

	private static RecyclerView results(ActivitySearch s) {
		return (RecyclerView) s.findViewById(R.id.search_result_list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps away every chip in the search box, as a person clears the conditions. */
	private static void clearChips(ActivitySearch s) throws Exception {
		ViewGroup chips = (ViewGroup) s.findViewById(R.id.search_title_tag_layout);
		// Always taps the first chip, since each tap removes one and shifts the rest. The cap of
		// 20 taps ends the loop if a chip stays.
		for (int i = 0; i < 20 && chips.getChildCount() > 0; i++) {
			chips.getChildAt(0).performClick();
			idle(100);
		}
	}

	private static List<String> chips(Activity s, int tagView) {
		List<String> rt = new ArrayList<String>();
		ViewGroup tags = (ViewGroup) s.findViewById(tagView);
		for (int i = 0; i < tags.getChildCount(); i++)
			rt.add(((TextView) tags.getChildAt(i)).getText().toString());
		return rt;
	}

	private static View chip(Activity s, int tagView, String name) {
		ViewGroup tags = (ViewGroup) s.findViewById(tagView);
		for (int i = 0; i < tags.getChildCount(); i++)
			if (((TextView) tags.getChildAt(i)).getText().toString().equals(name))
				return tags.getChildAt(i);
		// The failure lists the chips that are present, to show what the screen offered instead.
		throw new AssertionError(name + " not in " + chips(s, tagView));
	}

	@Test
	public void searchBoxFindsCardByInitialsAndOpensIt() throws Exception {
		cards();
		ActivitySearch s = open();
		// "zs" is the pair of pinyin initials of 张三 and matches no other card.
		assertEquals(Arrays.asList("张三"), search(s, "zs"));
		results(s).getChildAt(0).performClick();
		Intent next = nextStarted(2000);
		assertEquals(ActivityCardDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(zhang, next.getStringExtra("CID"));
	}

	@Test
	public void keywordsSplitOnSpacesMustEachMatchNamePinyinDutyCompanyOrPhone() throws Exception {
		cards();
		ActivitySearch s = open();
		assertEquals(Arrays.asList("李四"), search(s, "lisi"));
		clearChips(s);
		// a pinyin hit counts only at the start of a syllable
		assertEquals(Arrays.asList("张三"), search(s, "san"));
		clearChips(s);
		assertEquals(Collections.emptyList(), search(s, "angs"));
		clearChips(s);
		// Two spaces still split into two keywords, and both must hit the same card: 甲科技 in the
		// company and 经理 in the duty leave only 张三.
		assertEquals(Arrays.asList("张三"), search(s, "甲科技  经理"));
		clearChips(s);
		// "jkj" are the initials of 甲科技, so both cards at that company are listed.
		assertEquals(Arrays.asList("李四", "张三"), search(s, "jkj"));
		clearChips(s);
		// a phone hit shows the number in place of the company
		assertEquals(Arrays.asList("王五"), search(s, "1391111"));
		assertEquals("13911110003", text(results(s).getChildAt(0), R.id.section_list_item_company_tv));
		clearChips(s);
		// Each keyword must match: 王五 works at 乙贸易有限公司, so adding 甲科技 leaves nothing.
		assertEquals(Collections.emptyList(), search(s, "王五 甲科技"));
	}

	@Test
	public void labelChipsAndColourFilterNarrowTheCards() throws Exception {
		cards();
		ActivitySearch s = open();
		// Compared as sets because the order of the label chips is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("朋友", "客户")), new HashSet<String>(chips(s, R.id.tag_view_all)));
		s.findViewById(R.id.search_by_color_text).performClick();
		idle(100);
		// The colour filter opens in a popup window. Choosing green leaves only 朋友, the label
		// stored with colour 3.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.select_green_btn).performClick();
		idle(100);
		assertEquals(Arrays.asList("朋友"), chips(s, R.id.tag_view_all));
		chip(s, R.id.tag_view_all, "朋友").performClick();
		idle(300);
		assertEquals(Arrays.asList("李四"), names(s));
		clearChips(s);
		// a keyword offers the labels that hold it; picking one searches by that label
		((EditText) s.findViewById(R.id.search_et)).setText("客");
		idle(100);
		chip(s, R.id.tag_key_result, "客户").performClick();
		idle(300);
		assertEquals(Arrays.asList("王五", "张三"), names(s));
		// label and keyword together: 李四 of 甲科技有限公司 has no 客户 label
		assertEquals(Arrays.asList("王五", "张三"), search(s, "有限公司"));
	}

	@Test
	public void searchHistoryKeepsTheLastTenAndRepeatsOne() throws Exception {
		cards();
		ActivitySearch s = open();
		assertEquals(View.GONE, s.findViewById(R.id.tag_view_history).getVisibility());
		// Runs eleven searches, k0 through k10, then 王五, twelve in all. Only ten are kept, so k0
		// and k1 drop out and 王五 comes first.
		for (int i = 0; i <= 10; i++) {
			search(s, "k" + i);
			clearChips(s);
		}
		search(s, "王五");
		s.findViewById(R.id.search_cancel).performClick();
		// Cancelling closes the screen. Reopening shows the history as it was saved, not as it was
		// held on the closed screen.
		s = open();
		List<String> history = chips(s, R.id.tag_view_history);
		assertEquals(10, history.size());
		assertEquals("王五", history.get(0));
		assertTrue(history.contains("k10") && !history.contains("k0") && !history.contains("k1"));
		// Tapping a history chip repeats that search.
		chip(s, R.id.tag_view_history, "王五").performClick();
		idle(300);
		assertEquals(Arrays.asList("王五"), names(s));
		clearChips(s);
		s.findViewById(R.id.search_history_clear).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.tag_view_history).getVisibility());
		// Clearing hides the history and also empties the history table in the local database.
		assertEquals(0, app().localDB.uiGetHistorys().size());
	}

	@Test
	public void phoneContactsAreFoundAndOpenInContacts() throws Exception {
		// the phone's address book (rows of Robolectric's content resolver): 赵六 with one number
		RoboCursor ids = new RoboCursor();
		// The contacts cursor maps the lookup key to contact id 7. The data rows with the same key
		// supply the contact's name and number.
		ids.setColumnNames(Arrays.asList(Contacts.LOOKUP_KEY, Contacts._ID));
		ids.setResults(new Object[][] {{"0r7", 7}});
		RoboCursor data = new RoboCursor();
		data.setColumnNames(Arrays.asList(Data.LOOKUP_KEY, Data.MIMETYPE, Data.DATA1));
		data.setResults(new Object[][] {{"0r7", StructuredName.CONTENT_ITEM_TYPE, "赵六"}, {"0r7", Phone.CONTENT_ITEM_TYPE, "13711110004"}});
		shadowOf(app().getContentResolver()).setCursor(Contacts.CONTENT_URI, ids);
		shadowOf(app().getContentResolver()).setCursor(Data.CONTENT_URI, data);
		// The cursors are set before open(), so the background contact read finds 赵六.
		cards();
		ActivitySearch s = open();
		assertEquals(Arrays.asList("赵六"), search(s, "1371111"));
		// A contact result shows 来自手机通讯录 in the place of a card's position.
		assertEquals("来自手机通讯录", text(results(s).getChildAt(0), R.id.search_result_position));
		results(s).getChildAt(0).performClick();
		Intent next = nextStarted(2000);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// A contact opens in the phone's contacts through ACTION_VIEW on the lookup URI built from
		// id 7 and the same lookup key.
		assertEquals(Contacts.getLookupUri(7, "0r7"), next.getData());
	}

	@Test
	public void aResultInProcessingOpensTheProcessingScreen() throws Exception {
		account();
		String cid = card("钱七", "", "丙公司", "13611110005", "", 0, 0);
		// Changes the card's fields value from card()'s "100" to "1,8" before syncing. With that
		// value the result opens the processing screen instead of card detail.
		user.records("cards").get(cid).put("fields", "1,8");
		download();
		ActivitySearch s = open();
		assertEquals(Arrays.asList("钱七"), search(s, "钱"));
		results(s).getChildAt(0).performClick();
		Intent next = nextStarted(2000);
		assertEquals(ActivityCardProcessing.class.getName(), next.getComponent().getClassName());
		assertEquals(cid, next.getStringExtra("CID"));
	}

	@Test
	public void emptySearchStaysAndNoMatchSaysSo() throws Exception {
		account();
		card("孙八", "", "丁公司", "13511110006", "", 0, 0);
		download();
		ActivitySearch s = open();
		assertTrue(texts(s).contains("暂无搜索历史和标签"));
		// A search made only of spaces stays on the first layout and adds nothing to the history.
		assertEquals(Collections.emptyList(), search(s, "   "));
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_first_layout).getVisibility());
		assertEquals(0, app().localDB.uiGetHistorys().size());
		assertEquals(Collections.emptyList(), search(s, "不存在"));
		// A search that matches nothing shows the no-result text instead of a list.
		assertTrue(texts(s).contains("没有找到相关名片"));
	}

	@Test
	public void fromHistoryCardsItReturnsThePickedCard() throws Exception {
		account();
		String older = card("周九", "主管", "戊公司", "13411110007", "", 0, 0);
		// Two cards with the same name. The history screen is opened for the newer one.
		String newer = card("周九", "经理", "己公司", "13411110008", "", 0, 0);
		download();
		Activity history = launch(new Intent(app(), HistoryCardActivity.class).putExtra("cardid", newer));
		history.findViewById(R.id.from_cardlist_add).performClick();
		ActivitySearch s = (ActivitySearch) follow(3000);
		idle(300);
		// opens with the card's name searched, the card itself left out
		assertEquals(Arrays.asList("周九"), names(s));
		assertEquals("戊公司", text(results(s).getChildAt(0), R.id.section_list_item_company_tv));
		results(s).getChildAt(0).performClick();
		assertTrue(s.isFinishing());
		// Picking a result closes the search with result code 1 and hands back the picked card's
		// id under "card_id".
		assertEquals(1, shadowOf(s).getResultCode());
		assertEquals(older, shadowOf(s).getResultIntent().getStringExtra("card_id"));
	}

	@Test
	public void recentPhotosSearchKeyAndShortcutOpenSearch() throws Exception {
		account();
		download();
		Activity recent = launch(ActivityRecentPhoto.class);
		// The hardware search key on the recent photos screen starts the search screen.
		recent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(ActivitySearch.class.getName(), nextStarted(2000).getComponent().getClassName());
		// the shortcut brings the card list back with the search screen on top
		launch(ActivityShortCutSearch.class);
		HashSet<String> started = new HashSet<String>();
		// The shortcut starts two screens. They are compared as a set because their order is not
		// checked.
		for (int i = 0; i < 2; i++)
			started.add(nextStarted(2000).getComponent().getClassName());
		assertEquals(new HashSet<String>(Arrays.asList(ActivityMain.class.getName(), ActivitySearch.class.getName())), started);
	}
}
