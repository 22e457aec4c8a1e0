/*
 * Drives the app from its launcher entry and prints each screen's class and texts. A stub contacts
 * provider is registered first, so screens that read contacts have one to query.
 */
package cn.meldetro.app;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.meldetro.stub.contacts.ContactsStub;

/** The start example: launches the launcher activity and follows each screen the program opens. */
public class Start extends HostRun {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), ActivityFlash.class);
		Activity screen = launch(main);
		// Ten caps the walk so a screen cycle cannot loop forever, and a null from follow ends it
		// early.
		for (int i = 0; screen != null && i < 10; i++) {
			System.out.println("== " + screen.getClass().getName());
			for (String t : texts(screen))
				System.out.println("   " + t);
			screen = follow(5000);
		}
	}
}
