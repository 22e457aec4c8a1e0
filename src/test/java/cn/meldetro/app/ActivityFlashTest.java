/*
 * Checks where the launch screen leads. A fresh install goes to the welcome screen, a stored
 * account goes to the main screen, and malformed share links still go to the main screen.
 */
package cn.meldetro.app;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityFlashTest extends HostRun {

	@Test
	public void firstStartOnFreshInstallReachesWelcome() throws Exception {
		launch(ActivityFlash.class);
		// Waits up to five seconds for the launch screen to start the next one.
		Intent next = nextStarted(5000);
		assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
		assertTrue(texts(launch(next)).size() > 0);
	}

	@Test
	public void storedAccountOpensMain() throws Exception {
		// Saving a user with a nonzero id makes the launch screen treat the app as signed in.
		app().user.user_id = 7;
		PreferencesManager.putEx(app(), app().user);
		launch(ActivityFlash.class);
		assertEquals(ActivityMain.class.getName(), nextStarted(5000).getComponent().getClassName());
	}

	/** A shared-card link without its key, or with a uid that is no number, still opens the main screen. */
	@Test
	public void brokenShareLinkStillOpensMain() throws Exception {
		app().user.user_id = 7;
		PreferencesManager.putEx(app(), app().user);
		for (String link : new String[] { "openmaketion://card?cid=c1&uid=10086", "openmaketion://card?cid=c1&uid=abc&key=k" }) {
			launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(), ActivityFlash.class));
			Intent main = nextStarted(5000);
			assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
			// The main intent carries no isfromwechat extra, so the broken link is not passed on.
			assertFalse(main.hasExtra("isfromwechat"));
		}
	}
}
