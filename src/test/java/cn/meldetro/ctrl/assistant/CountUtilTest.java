/*
 * Checks that a crash on another thread is kept as one SysLog entry. After the app comes back to
 * the front through a screen off and on, the entry is sent to CountMob under m_count_appid and the
 * local log empties.
 */
package cn.meldetro.ctrl.assistant;

import android.content.Intent;

import org.junit.Test;

import cn.meldetro.app.HostRun;
import cn.meldetro.ctrl.crash.SysLog;
import cn.meldetro.stub.server.CountMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CountUtilTest extends HostRun {

	@Test
	public void aCrashIsKeptAndSentWhenTheAppComesToTheFront() throws Exception {
		Thread crash = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("stub crash 42");
			}
		});
		crash.start();
		// join lets the crashing thread finish, including its uncaught-exception handling, before
		// the log is counted.
		crash.join();
		assertEquals(1, SysLog.getSysLogs(app()).size());

		idle(1500);	// FocusOrBack sees the app in front
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(200);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(idleUntil(() -> SysLog.getSysLogs(app()).isEmpty(), 30000));
		String appid = app().system.m_count_appid;
		assertTrue(CountMob.logs.get(appid).toString().contains("stub crash 42"));
	}
}
