/*
 * Launches each shortcut and entry activity, checks that it finished itself, and collects every
 * screen it started. signedIn creates a stub-server account, signs in through the app, and empties
 * Robolectric's started-activity queue so the sign-in's own screens are not counted. open then
 * drains that queue, and classes maps the intents to class names for the asserts. When signed in,
 * the camera and search shortcuts start the main screen plus their target, and the notification
 * entry starts the main screen alone. Without a sign-in, the camera shortcut leads to the welcome
 * screen, and the empty screen starts nothing.
 */
package cn.meldetro.app.shortcut;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shortcuts and the plain entry screens: each opens its target and closes itself. */
public class ActivityShortCutTest extends HostRun {

	static void signedIn(String phone) throws Exception {
		StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		signIn(phone, "pass123");
		shadowOf(app()).clearNextStartedActivities();
	}

	/** Opens the entry screen; the screens it starts (class names), after checking it closed itself. */
	static List<Intent> open(Class<? extends Activity> entry) throws Exception {
		Activity a = launch(entry);
		assertTrue(a.isFinishing());
		List<Intent> out = new ArrayList<Intent>();
		// Waits for the first started screen with nextStarted, then takes the rest straight from
		// the queue until it returns null.
		for (Intent next = nextStarted(2000); next != null; next = shadowOf(app()).getNextStartedActivity())
			out.add(next);
		return out;
	}

	static List<String> classes(List<Intent> intents) {
		List<String> out = new ArrayList<String>();
		for (Intent i : intents)
			out.add(i.getComponent().getClassName());
		return out;
	}

	@Test
	public void theCameraShortcutOpensTheCameraAboveTheMainScreen() throws Exception {
		signedIn("13920000001");
		List<Intent> started = open(ActivityShortCutCamera.class);
		assertTrue(classes(started).contains(ActivityMain.class.getName()));
		Intent camera = started.get(classes(started).indexOf(ActivityCamera.class.getName()));
		// The camera must be opened in its COMMON mode. The default of -1 makes the assert fail
		// when the extra is missing.
		assertEquals(ActivityCamera.COMMON, camera.getIntExtra("CameraType", -1));
		assertEquals(2, started.size());
	}

	@Test
	public void theSearchShortcutOpensSearchAboveTheMainScreen() throws Exception {
		signedIn("13920000002");
		List<String> started = classes(open(ActivityShortCutSearch.class));
		assertTrue(started.contains(ActivityMain.class.getName()));
		assertTrue(started.contains(ActivitySearch.class.getName()));
		assertEquals(2, started.size());
	}

	@Test
	public void theDefaultNotificationOpensTheMainScreen() throws Exception {
		signedIn("13920000003");
		List<String> started = classes(open(ActivityNotificationDefault.class));
		assertEquals(1, started.size());
		assertEquals(ActivityMain.class.getName(), started.get(0));
	}

	@Test
	public void aShortcutUsedBeforeSigningInLeadsToTheWelcomeScreen() throws Exception {
		// No signedIn call here, so the shortcut finds no signed-in user.
		List<String> started = classes(open(ActivityShortCutCamera.class));
		assertEquals(1, started.size());
		assertEquals(ActivityWelcome.class.getName(), started.get(0));
	}

	@Test
	public void theEmptyScreenClosesAtOnce() throws Exception {
		// open still checks that the screen finished. The empty list shows it started nothing.
		assertTrue(open(ActivityEmpty.class).isEmpty());
	}
}
