/*
 * Exercises the backup prompt screen. Each of its three buttons must start the matching register,
 * login or web page. Pressing back must then clear the open-in data kept in app().remember and
 * finish the screen.
 */
package cn.meldetro.app.activity;

import android.content.Intent;

import org.junit.Test;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.open.OpenInData;
import cn.meldetro.app.register.ActivityRegister;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivityBackUpRightNowTest extends HostRun {

	@Test
	public void promptOffersRegisterLoginPrivacyAndBackDropsOpenData() throws Exception {
		// Open-in data is stored first so the back press has something to drop; without it the
		// null check at the end would pass whatever back does.
		app().remember.setOpenInData(new OpenInData());
		ActivityBackUpRightNow a = launch(ActivityBackUpRightNow.class);
		a.findViewById(R.id.backup_rightnow_register_now_btn).performClick();
		assertEquals(ActivityRegister.class.getName(), nextStarted(1000).getComponent().getClassName());
		a.findViewById(R.id.backup_rightnow_login_btn).performClick();
		assertEquals(ActivityLogin.class.getName(), nextStarted(1000).getComponent().getClassName());
		a.findViewById(R.id.backup_rightnow_privacy_items_btn).performClick();
		Intent page = nextStarted(1000);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://m.cardapp.example/privacy2.html", page.getDataString());
		a.onBackPressed();
		assertNull(app().remember.getOpenInData());
		assertTrue(a.isFinishing());
	}
}
