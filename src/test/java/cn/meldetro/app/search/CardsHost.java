package cn.meldetro.app.search;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import cn.meldetro.app.HostRun;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The search and map tests' account: cards and labels stored on the stub server and synced down by
 * the app, as after a sign-in. Phones and ids are unique to each run.
 */
public abstract class CardsHost extends HostRun {
	private static final AtomicLong next = new AtomicLong(System.nanoTime() % 10000000L);
	protected Store.User user;
	private String run;

	/** A new account on the server, signed in on the app. */
	protected void account() {
		run = String.format("%07d", next.incrementAndGet() % 10000000L);
		user = StubServer.store.addUser("1390" + run, "123456", Store.STATUS_NORMAL);
		app().user.user_id = user.uid;
		app().user.user_token = user.token;
		app().user.user_account = user.phone;
		PreferencesManager.putEx(app(), app().user);
	}

	/** Stores a recognised card on the server (lat/lon 0: no coordinates); returns its cid. */
	protected String card(String name, String duty, String coname, String mobile, String coaddr, double lat, double lon) {
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		String cid = "S" + run + user.records("cards").size();
		card.put("cid", cid);
		card.put("name", name);
		card.put("duty", duty);
		card.put("coname", coname);
		card.put("mobile1", mobile);
		card.put("coaddr", coaddr);
		card.put("latitude", lat);
		card.put("longitude", lon);
		card.put("fields", "100");
		card.put("audit", 1);
		card.put("operation", 0);
		StubServer.store.put(user, "cards", card);
		return cid;
	}

	/** Stores a label of a colour over the cards on the server; returns its tagid. */
	protected String tag(String name, int color, String... cids) {
		String tagid = UUID.randomUUID().toString().toUpperCase();
		serverTag(user, tagid, name, color, cids);
		return tagid;
	}

	/** Brings the server's records down, as the sync after sign-in does. */
	protected void download() throws Exception {
		assertEquals(0, downloadFromServer(app().user.get_time_sync).result.intValue());
	}
}
