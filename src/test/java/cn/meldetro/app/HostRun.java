package cn.meldetro.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the host for tests and the start example: the stub server, activities through Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostRun {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** The test's app ends: its timers (sync, notices) stop and don't reach the next test. */
	@After
	public void endApp() {
		app().timerAssistant.cancel();
	}

	public static MCApplication app() {
		return (MCApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts an activity as the host does (create, start, resume). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> cls) throws ClassNotFoundException {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Runs the main looper (and lets worker threads run) until the program starts an activity; null after maxMs. */
	public static Intent nextStarted(long maxMs) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMs;
		while (true) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null || System.currentTimeMillis() > end)
				return next;
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Follows the next activity the program starts, started as the host does; null if none. */
	public static Activity follow(long maxMs) throws Exception {
		Intent next = nextStarted(maxMs);
		return next == null ? null : launch(next);
	}

	/** Runs the main looper and worker threads for a while (30 ms of real time for the workers per 100 ms step). */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
	}

	/** Runs the main looper and worker threads until done() holds; false after maxMs. */
	public static boolean idleUntil(Callable<Boolean> done, long maxMs) throws Exception {
		for (long end = System.currentTimeMillis() + maxMs; !done.call(); ) {
			if (System.currentTimeMillis() > end)
				return false;
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return true;
	}

	/** Signs the app in to a stub account through its own login request and waits for the first download. */
	public static void signIn(String phone, String password) throws Exception {
		app().httpUtil.requestLogin(phone, password, null);
		idleUntil(() -> app().user.get_time_sync > 0, 30000);
	}

	/**
	 * Brings the server's records changed since time down through the app's own request. The app's own
	 * sync may hold that request (one at a time) for a while: then it refuses ours, and we ask again.
	 */
	public static RtBase downloadFromServer(long time) throws Exception {
		final RtBase[] back = new RtBase[1];
		final String[] why = new String[1];
		for (long end = System.currentTimeMillis() + 60000; back[0] == null && System.currentTimeMillis() < end; ) {
			final boolean[] done = new boolean[1];
			app().httpUtil.requestDownload(time, (rt, code, info) -> {
				back[0] = rt;
				why[0] = code + " " + info;
				done[0] = true;
			});
			idleUntil(() -> done[0], 20000);
			idle(200);
		}
		assertNotNull(why[0], back[0]);
		return back[0];
	}

	/** Brings the server's records down (as the app's sync does) until done() holds. */
	public static void syncDown(Callable<Boolean> done) throws Exception {
		// 应用自己的同步进行中时再请求会被当作重复而拒绝，所以反复请求
		for (int i = 0; i < 20 && !done.call(); i++) {
			app().httpUtil.requestDownload(app().user.get_time_sync, null);
			idleUntil(done, 1000);
		}
		assertTrue(done.call());
	}

	/** A label of the account on the server over these cards, as another phone of the account left it. */
	public static void serverTag(Store.User u, String tagid, String name, int color, String... cids) {
		Map<String, Object> tag = new LinkedHashMap<String, Object>();
		tag.put("tagid", tagid);
		tag.put("tagname", name);
		tag.put("tagcolor", color);
		tag.put("operation", 0);
		StubServer.store.put(u, "tags", tag);
		for (String cid : cids) {
			Map<String, Object> link = new LinkedHashMap<String, Object>();
			link.put("tagid", tagid);
			link.put("cid", cid);
			link.put("operation", 0);
			StubServer.store.put(u, "tagcards", link);
		}
	}

	/** The texts a person sees on the screen. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
