package cn.meldetro.app.carddetail;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.main.FragmentMainTest;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the card detail tests: an account with cards on the stub server, signed in and synced down. */
public abstract class DetailRun extends HostRun {
	private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 900000));
	protected Store.User user;

	/** A recognised card as the server holds it: name, duty, company, mobile, address (no coordinates). */
	public static Map<String, Object> card(String cid, String name, String duty, String coname, String mobile, String coaddr) {
		Map<String, Object> m = FragmentMainTest.card(cid, name, coname, duty);
		m.put("mobile1", mobile);
		m.put("coaddr", coaddr);
		return m;
	}

	/** A new account holding these cards on the server. */
	@SafeVarargs
	protected final Store.User account(Map<String, Object>... cards) {
		String phone = String.format("156290%05d", next.incrementAndGet() % 100000);
		user = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		for (Map<String, Object> c : cards)
			StubServer.store.put(user, "cards", c);
		return user;
	}

	/** Signs the app in to the account through its own login, which syncs the records down. */
	protected void login() throws Exception {
		signIn(user.phone, "pass123");
		for (String cid : user.records("cards").keySet())
			syncDown(() -> app().localDB.uiFindCardById(cid) != null);
	}

	/** A label over these cards on the server. */
	protected void tag(String name, String... cids) {
		serverTag(user, "T" + name.hashCode() + "-" + next.incrementAndGet(), name, 1, cids);
	}

	/** A remark of a card on the server. */
	protected void note(String cid, String text) {
		Map<String, Object> note = new LinkedHashMap<String, Object>();
		note.put("noteid", "N" + cid + next.incrementAndGet());
		note.put("cid", cid);
		note.put("note", text);
		note.put("operation", 0);
		StubServer.store.put(user, "notes", note);
	}

	/** Two cards related on the server (card/relation.php keeps them both ways). */
	protected void relate(String cid, String other) {
		long time = StubServer.store.tick();
		for (String[] one : new String[][] {{cid, other}, {other, cid}}) {
			Map<String, Object> rel = new LinkedHashMap<String, Object>();
			rel.put("cid", one[0]);
			rel.put("relatecardids", new ArrayList<String>(Arrays.asList(one[1])));
			rel.put("updatetime", time);
			user.records("relations").put(one[0], rel);
		}
	}

	/** The phone has no network. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
	}

	/** The texts appear in this order (others may come between). */
	public static void assertInOrder(List<String> all, String... texts) {
		int last = -1;
		for (String t : texts) {
			int i = all.subList(last + 1, all.size()).indexOf(t);
			assertTrue(t + " after " + last + " in " + all, i >= 0);
			last += i + 1;
		}
	}

	/** The intent as the started activity gets it on a phone: its extras written out and read back (copies). */
	public static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** A picture of a card: white, with the card a dark box at (x, y) of w × h inside it; PNG bytes. */
	public static byte[] photo(int width, int height, int x, int y, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(30, 40, 90));
		g.fillRect(x, y, w, h);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	/** The app uploads this picture as the card's front ("a") or back ("b"), as after the camera; then the server shows it (status 1). */
	protected void upload(String cid, String side, byte[] picture) throws Exception {
		File file = new File(app().getCacheDir(), cid + "_" + side);
		Files.write(file.toPath(), picture);
		final RpBase[] back = new RpBase[1];
		app().httpUtil.requestUpload(cid, 1, file, (rt, code, info) -> back[0] = rt);
		assertTrue(idleUntil(() -> back[0] != null, 30000));
		assertEquals(0, back[0].result.code);
		Map<String, Object> card = new LinkedHashMap<String, Object>(user.records("cards").get(cid));
		card.put(side.equals("a") ? "picstatus" : "picbstatus", 1);
		StubServer.store.put(user, "cards", card);
		syncDown(() -> app().localDB.uiFindCardById(cid).picstatus + app().localDB.uiFindCardById(cid).picbstatus > 0);
	}

	/** The account's own card as the server keeps it (user/mycard.php), recognised. */
	protected Map<String, Object> myCard(String cid, String name, String duty, String coname, String areaname) {
		Map<String, Object> mine = card(cid, name, duty, coname, "13900001234", "成都市武侯区");
		mine.put("uid", user.uid);
		mine.put("areaname", areaname);
		mine.put("updatetime", StubServer.store.tick());
		user.mycard = mine;
		return mine;
	}

	/** The personal center's own-card row tapped: my card, opened as the host does. */
	public static ActivityPersonalCardDetail openMyCard() throws Exception {
		ActivityMain m = launch(ActivityMain.class);
		m.findViewById(R.id.person).performClick();
		assertTrue(idleUntil(() -> m.findViewById(R.id.my_info).isShown(), 30000));
		m.findViewById(R.id.my_info).performClick();
		Intent next = nextStarted(1000);
		assertEquals(ActivityPersonalCardDetail.class.getName(), next.getComponent().getClassName());
		ActivityPersonalCardDetail d = launch(next);
		idle(300);
		return d;
	}

	/** Taps what a person taps to reach this text: the nearest view around it that takes clicks. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		while (v != null && !v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	public static Intent detail(String cid) {
		return new Intent(app(), ActivityCardDetail.class).putExtra(ActivityCardDetail.CID, cid);
	}
}
