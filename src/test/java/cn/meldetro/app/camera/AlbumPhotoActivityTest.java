/*
 * Tests the add-contact hub and the album import against the stub server. The main flow chains
 * screens: main opens the hub, the hub's pick result opens AlbumPhotoActivity with the picture
 * path, and each finished screen's result is passed by hand to the screen before it with
 * receiveResult. The album card is then found on the stub as the first card record that has a pic.
 * Other cases check the hub's remaining buttons. They also check that an unreadable album path
 * disables finish until a readable picture is picked again.
 */
package cn.meldetro.app.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import cn.meldetro.app.carddetail.ActivityCardEdit;
import cn.meldetro.app.main.ActivityAddMan;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.managemultypeople.ActivityImportContacts;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-contact hub (ActivityAddMan) and the album import (AlbumPhotoActivity). */
public class AlbumPhotoActivityTest extends CameraRun {

	@Test
	public void albumPictureFromTheHubIsImportedUploadedAndCounted() throws Exception {
		final Store.User u = signedIn("13823004001");
		ActivityMain main = launch(ActivityMain.class);
		main.findViewById(R.id.addman_icon).performClick();
		Intent toHub = nextStarted(3000);
		ActivityAddMan hub = launch(toHub);
		hub.findViewById(R.id.take_storage).performClick();
		Intent pick = nextStarted(3000);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumPicture())));
		Intent toAlbum = nextStarted(3000);
		// The hub turns the picked file Uri into a plain path and passes it on as picturePath.
		assertEquals(albumPicture().getPath(), toAlbum.getStringExtra("picturePath"));
		final AlbumPhotoActivity album = launch(toAlbum);
		album.findViewById(R.id.editphoto_finish).performClick();
		assertTrue(idleUntil(album::isFinishing, 30000));
		// The album screen reports one picture in PIC_NUM; the hub passes that count on in its own
		// result and finishes.
		assertEquals(1, shadowOf(album).getResultIntent().getIntExtra(ActivityCamera.PIC_NUM, 0));
		shadowOf(hub).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertTrue(hub.isFinishing());
		assertEquals(1, shadowOf(hub).getResultIntent().getIntExtra("PIC_NUM", 0));
		shadowOf(main).receiveResult(toHub, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());

		// After upload, the card's source must be 2 and the local database must hold exactly one
		// new card.
		assertTrue(idleUntil(() -> albumCardOf(u) != null, 30000));
		assertEquals(2, ((Number) albumCardOf(u).get("source")).intValue());
		assertEquals(1, app().localDB.uiGetNewCard().size());
	}

	/**
	 * Returns the first card record that has a pic, or null before any has arrived; the wait above
	 * keeps calling it until the upload lands.
	 */
	private static Map<String, Object> albumCardOf(Store.User u) {
		for (Map<String, Object> card : u.records("cards").values())
			if (card.get("pic") != null)
				return card;
		return null;
	}

	@Test
	public void hubStartsTheCameraAManualCardAndTheContactsImport() throws Exception {
		signedIn("13823004002");
		ActivityAddMan hub = launch(ActivityAddMan.class);
		hub.findViewById(R.id.take_picture).performClick();
		Intent camera = nextStarted(3000);
		assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
		assertEquals(ActivityCamera.COMMON, camera.getIntExtra("CameraType", -1));
		hub.findViewById(R.id.edit_card).performClick();
		Intent edit = nextStarted(3000);
		assertEquals(ActivityCardEdit.class.getName(), edit.getComponent().getClassName());
		// edit_card passes a newly built card as CARD for creation, not a stored one, flagged by
		// micreate.
		assertTrue(edit.getBooleanExtra("micreate", false));
		ModCard manual = (ModCard) edit.getSerializableExtra("CARD");
		assertEquals(500, manual.cardtype.intValue());
		assertEquals("100", manual.fields);
		hub.findViewById(R.id.import_contacts).performClick();
		assertEquals(ActivityImportContacts.class.getName(), nextStarted(3000).getComponent().getClassName());
	}

	@Test
	public void goneAlbumPictureCannotBeImportedUntilAPictureIsChosenAgain() throws Exception {
		signedIn("13823004003");
		// The test never creates this file, so the album screen receives a path it cannot read.
		File gone = new File(app().getCacheDir(), "deleted.jpg");
		AlbumPhotoActivity album = launch(new Intent(app(), AlbumPhotoActivity.class)
				.putExtra("picturePath", gone.getPath()));
		assertEquals("无法读取相册图片", ShadowToast.getTextOfLatestToast());
		assertFalse(album.findViewById(R.id.editphoto_finish).isEnabled());

		// Here close starts a fresh album pick instead of leaving the screen; answering it with a
		// readable file enables finish again.
		album.findViewById(R.id.editphoto_close_btn).performClick();
		Intent pick = nextStarted(3000);
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumPicture())));
		assertTrue(album.findViewById(R.id.editphoto_finish).isEnabled());
	}
}
