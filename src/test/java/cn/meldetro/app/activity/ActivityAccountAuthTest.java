/*
 * Checks the authorisation screen that another app opens through a view link. After a stub-server
 * user signs in, the screen must finish at once with RESULT_OK. Its result must be a view intent
 * whose data is the callback URI with that user's token and uid added.
 */
package cn.meldetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import cn.meldetro.app.HostRun;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityAccountAuthTest extends HostRun {

	@Test
	public void otherAppGetsTokenAndUidThroughItsCallback() throws Exception {
		Store.User u = StubServer.store.addUser("13800021071", "pass123", Store.STATUS_NORMAL);
		signIn("13800021071", "pass123");
		ActivityAccountAuth a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bcontacts://auth?callback=otherapp://back?"))
				.setClass(app(), ActivityAccountAuth.class));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(Intent.ACTION_VIEW, back.getAction());
		// The callback in the link already ends in '?', so the expected string adds token and then
		// uid straight after it, in that order.
		assertEquals("otherapp://back?token=" + u.token + "&uid=" + u.uid, back.getDataString());
	}
}
