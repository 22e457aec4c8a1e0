/*
 * Previews a picture whose path comes from the "picturePath" extra and lets the user pick a
 * different image from the media store. On import it turns the shown bitmap into a new card.
 * mBitmap is the state shared by preview and import, and the import button is enabled only while
 * mBitmap is non-null. Import runs on a worker thread: it writes two picture files, builds the
 * card and starts the front upload after a ping. It then returns to the caller on the UI thread
 * with PIC_NUM set to 1.
 */
package cn.meldetro.app.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.BitmapApi;
import cn.meldetro.ctrl.api.UploadPictureOnce;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.util.FileUtility;

import java.io.File;
import java.util.UUID;

/**
 * 相册导入名片：预览选中的图片，重选或导入。导入时像相机拍照一样保存大小图、建新名片并上传正面，
 * 返回 PIC_NUM=1。
 */
public class AlbumPhotoActivity extends MCBaseActivity implements View.OnClickListener {
	/**
	 * Request code that links the picker intent sent from onClick to its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 500;
	private ImageView mShowImageView;
	private ProgressBar mProgressBar;
	private TextView mReelectBtn, mImportBtn;
	/**
	 * Last decoded picture. showPicture writes it on the UI thread, and importCard reads it on the
	 * import thread.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_photo);
	}

	@Override
	public void initViews() {
		mShowImageView = (ImageView) findViewById(R.id.editphoto_showimage_iv);
		mProgressBar = (ProgressBar) findViewById(R.id.editcard_loading);
		mReelectBtn = (TextView) findViewById(R.id.editphoto_close_btn);
		mImportBtn = (TextView) findViewById(R.id.editphoto_finish);
		mReelectBtn.setOnClickListener(this);
		mImportBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		showPicture(getIntent().getStringExtra("picturePath"));
	}

	private void showPicture(String picturePath) {
		// A null path gives a null bitmap. Whenever the bitmap is null, import is disabled and a
		// toast is shown.
		mBitmap = picturePath == null ? null : BitmapApi.funGetPic(new File(picturePath), 1024, 0, 0, 0);
		mShowImageView.setImageBitmap(mBitmap);
		mImportBtn.setEnabled(mBitmap != null);
		if (mBitmap == null) {
			showShortToast(R.string.not_get_album_photo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editphoto_close_btn:
			// Reselect opens the system picker for images, and the chosen one arrives in
			// onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			break;
		case R.id.editphoto_finish:
			// Both buttons are disabled before the thread starts, so a second tap cannot start a
			// second import while the first one runs.
			mReelectBtn.setEnabled(false);
			mImportBtn.setEnabled(false);
			mProgressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					importCard();
				}
			}).start();
			break;
		}
	}

	// 保存大小图后建名片，ping完再上传(ping失败走广东)
	private void importCard() {
		// The upper-case random UUID is the card id. The network time is shared by the picture
		// name and the new card.
		String uuid = UUID.randomUUID().toString().toUpperCase();
		long time = mcApp.netTime.getNetTime();
		String pic = UploadPictureTool.getPicString(time, uuid, false, false, ActivityCamera.COMMON);
		// Both files get the same small-image stream from mBitmap. The two getPicFile calls differ
		// only in their third argument.
		FileUtility.copyStream(UploadPictureTool.getSmallInputStream(mBitmap),
				UploadPictureTool.getPicFile(mcApp, pic, false, false));
		FileUtility.copyStream(UploadPictureTool.getSmallInputStream(mBitmap),
				UploadPictureTool.getPicFile(mcApp, pic, true, false));
		final ModCard card = UploadPictureTool.buildNewCard(mcApp, uuid, pic, time, true);
		// The upload is created inside the ping callback with the ping type it reports. The
		// activity does not wait for the callback and finishes right away.
		UploadPictureTool.safePing(mcApp, new UploadPictureTool.PingListener() {
			@Override
			public void onPingBack(UploadPictureOnce.PingType pType, String msg) {
				new UploadPictureOnce(mcApp, card, null, UploadPictureOnce.UpType.FRONT, pType);
			}
		});
		// setResult and finish are called on the UI thread, because importCard runs on a worker
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra(ActivityCamera.PIC_NUM, 1);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes, and picks with no data or no uri, such as a cancelled
		// pick, leave the current preview as it is.
		if (requestCode != REQUEST_CODE_PICK_IMAGE || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = null;
		try {
			// Asks the content resolver for the file path column of the picked uri. An empty
			// cursor or any exception leaves path null.
			Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						path = c.getString(0);
					}
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
			path = null;
		}
		// When the query gives no path, the uri's own path is used instead.
		showPicture(path != null ? path : uri.getPath());
	}
}
