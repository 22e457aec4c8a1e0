package cn.meldetro.app.label;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.label.view.LabelManageActivity;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label tests' account: four cards (张三, 李四, 王五, 赵六) and three labels over them
 * (客户 red: 张三 李四; 朋友 green: 李四 王五; 同事 gray: 赵六), stored on the stub server and
 * synced down by the app, as after a sign-in.
 */
public abstract class LabelHost extends HostRun {
	private static final AtomicLong next = new AtomicLong(System.nanoTime() % 100000000L);
	protected static final String[] NAMES = {"张三", "李四", "王五", "赵六"};
	protected static final int OK = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEGATIVE;

	protected Store.User user;
	/** Ids of this run: cid of each card (by NAMES index), tagid of each label by name. */
	protected String[] cids = new String[4];
	protected Map<String, String> tagids = new LinkedHashMap<String, String>();

	/** Stores the account on the server, signs the app in and syncs the records down. */
	protected void account() throws Exception {
		String run = String.format("%08d", next.incrementAndGet() % 100000000L);
		user = StubServer.store.addUser("139" + run, "123456", Store.STATUS_NORMAL);
		for (int i = 0; i < 4; i++) {
			cids[i] = "C" + run + i;
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			card.put("cid", cids[i]);
			card.put("name", NAMES[i]);
			card.put("coname", "公司" + i);
			card.put("fields", "100");
			card.put("audit", 1);
			card.put("operation", 0);
			card.put("createtime", System.currentTimeMillis() / 1000);
			StubServer.store.put(user, "cards", card);
		}
		tag(run, "客户", 2, 0, 1);
		tag(run, "朋友", 3, 1, 2);
		tag(run, "同事", 1, 3);
		app().user.user_id = user.uid;
		app().user.user_token = user.token;
		app().user.user_account = user.phone;
		PreferencesManager.putEx(app(), app().user);
		assertEquals(0, downloadFromServer(0).result.intValue());
	}

	private void tag(String run, String name, int color, int... cards) {
		String tagid = "T" + run + tagids.size();
		tagids.put(name, tagid);
		String[] linked = new String[cards.length];
		for (int k = 0; k < cards.length; k++)
			linked[k] = cids[cards[k]];
		serverTag(user, tagid, name, color, linked);
	}

	/** The label list as a person opens it: the main screen, the "my centre" tab, its labels row. */
	protected LabelManageActivity openLabels() throws Exception {
		ActivityMain main = launch(ActivityMain.class);
		idle(300);
		main.findViewById(R.id.person).performClick();
		idle(300);
		main.findViewById(R.id.simple_label).findViewById(R.id.simple_corner_button_text_btn).performClick();
		LabelManageActivity labels = (LabelManageActivity) follow(3000);
		idle(500);
		return labels;
	}

	/** Clicks a button of the dialog shown last. */
	protected static void answer(int which) throws InterruptedException {
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		dlg.getButton(which).performClick();
		idle(200);
	}

	/** The message of the dialog shown last. */
	protected static String dialogText() {
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		return dlg == null ? null : String.valueOf(shadowOf(dlg).getMessage());
	}

	protected static void click(Activity a, int id) throws InterruptedException {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		idle(200);
	}

	/** The shown row holding this text, scrolled to when the screen is too short for the list. */
	protected static View row(RecyclerView list, int textId, String text) throws InterruptedException {
		for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
			list.scrollToPosition(p);
			idle(100);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(textId);
				if (t != null && t.getText().toString().equals(text))
					return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The server's live record of a kind by key (null when missing or deleted). */
	protected Map<String, Object> server(String kind, String key) {
		synchronized (StubServer.store) {
			Map<String, Object> one = user.records(kind).get(key);
			return one == null || ((Number) one.get("operation")).intValue() == 2 ? null : one;
		}
	}

	/** The live local tag of this name, or null. */
	protected static ModTag localTag(String name) {
		for (ModTag t : app().localDB.uiGetTags())
			if (t.tagname.equals(name))
				return t;
		return null;
	}

	/** The names of the tag's member cards, as stored locally. */
	protected static String members(ModTag tag) {
		StringBuilder sb = new StringBuilder();
		for (ModCard c : app().localDB.uiGetTagCards(tag.tagid))
			sb.append(sb.length() > 0 ? "," : "").append(c.name);
		return sb.toString();
	}
}
