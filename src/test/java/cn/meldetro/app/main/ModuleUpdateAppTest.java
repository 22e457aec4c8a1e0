/*
 * Drives the app's update check end to end through the stub server. A release is published a few
 * versions above the installed one, and the main screen is opened for a fresh account. The offer
 * dialog that appears is then tapped through to the download's progress dialog and the install
 * intent. publish, offer and progress are shared helpers, and withdrawRelease runs after each test
 * so a published release does not leak into the next. The second argument of publish picks the
 * kind of offer: in these tests 2 shows a skip button, while 1 hides it and closes the app for the
 * install.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cn.meldetro.app.HostRun;
import cn.meldetro.stub.server.SysPass;

import static cn.meldetro.app.main.FragmentMainTest.openMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check on the main screen: offer, download from the server, install; forced updates. */
public class ModuleUpdateAppTest extends HostRun {
	/**
	 * The bytes the server hands out as the package; tests compare the downloaded file against
	 * them byte for byte.
	 */
	private static final byte[] APK = "PK-apk-of-the-new-version".getBytes();

	@After
	public void withdrawRelease() {
		// Resets the server's release after every test, so the version one test publishes is not
		// offered to the next.
		SysPass.release(0, 0, "", null);
	}

	/** The server publishes the version this many steps above the app's own (each test its own file). */
	static long publish(int step, int force, byte[] apk) {
		// Newer than the installed app for any positive step; with step 3 the release is m_version
		// + 3.
		long version = app().phoneInfo.m_version + step;
		SysPass.release(version, force, "修复了同步问题", apk);
		// Returned so a test can find where the download lands through
		// updateApp.sub_getFile(version).
		return version;
	}

	static AlertDialog offer() throws Exception {
		// Idles for up to 30000 ms until an alert dialog has been shown; the assertion fails the
		// test if none appears.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The download's progress dialog, once shown. */
	static ProgressDialog progress() {
		// Searches the dialogs shown so far and takes the first ProgressDialog; reaching the end
		// fails the test.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog)
				return (ProgressDialog) d;
		}
		throw new AssertionError("no progress shown");
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedFromTheServerAndOpenedForInstall() throws Exception {
		// Step 1 with kind 2 is an optional update, so the skip button is expected to be visible.
		long version = publish(1, 2, APK);
		ActivityMain a = openMain("13914000001");
		AlertDialog offer = offer();
		assertEquals("有新版本", shadowOf(offer).getTitle().toString());
		// The message is fixed text followed by the release notes given to publish.
		assertEquals("发现新版本，更新内容：\n修复了同步问题", shadowOf(offer).getMessage().toString());
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click start the download and show its progress dialog before progress() looks
		// for it.
		idle(100);
		Dialog progress = progress();
		assertEquals("正在下载最新版本，请保持网络连接。",
				((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		// The install arrives as a started ACTION_VIEW intent within 10000 ms; it points at this
		// version's file, whose bytes must equal APK.
		Intent install = nextStarted(10000);
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(app().updateApp.sub_getFile(version), apk);
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		idle(200);
		// After the install intent the progress dialog is gone, and because the update is optional
		// the main screen stays open.
		assertFalse(progress.isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aForcedUpdateHasNoSkipCannotBeDismissedAndClosesTheAppForTheInstall() throws Exception {
		publish(2, 1, APK);
		ActivityMain a = openMain("13914000002");
		AlertDialog offer = offer();
		assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Not cancelable, so the back press below must leave the offer showing.
		assertFalse(shadowOf(offer).isCancelable());
		offer.onBackPressed();
		assertTrue(offer.isShowing());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(10000).getAction());
		// A forced update finishes the main screen once the installer is started.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aSkippedUpdateIsNotOfferedAgainTheSameDay() throws Exception {
		publish(3, 2, APK);
		ActivityMain a = openMain("13914000003");
		offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		a.finish();
		// Clears the recorded dialogs; otherwise getLatestAlertDialog would still return the first
		// offer and the check below could prove nothing.
		ShadowAlertDialog.reset();
		launch(ActivityMain.class);
		// Gives the relaunched main screen 2000 ms to run its check; no dialog means the skip held
		// for the same day.
		idle(2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedDownloadOffersTheUpdateAgain() throws Exception {
		// A release with no package, so the download fails.
		long version = publish(4, 2, null);
		openMain("13914000004");
		AlertDialog offer = offer();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		Dialog progress = progress();
		// Waits for the progress dialog to close and the same offer to be showing again.
		assertTrue(idleUntil(() -> !progress.isShowing() && offer.isShowing(), 30000));
		// The failed download leaves no file for the version and starts no installer.
		assertFalse(app().updateApp.sub_getFile(version).exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
