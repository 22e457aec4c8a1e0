package cn.meldetro.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** The start example: launches the launcher activity and follows each screen the program opens. */
public class Start extends HostRun {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), ActivityFlash.class);
		Activity screen = launch(main);
		for (int i = 0; screen != null && i < 10; i++) {
			System.out.println("== " + screen.getClass().getName());
			for (String t : texts(screen))
				System.out.println("   " + t);
			screen = follow(5000);
		}
	}
}
