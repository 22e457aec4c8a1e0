/*
 * Shows a card's front and back pictures in a CardPhotoDetailView and lets the user switch each
 * side between two picture states, open the source picture for editing, or save a copy to the
 * device. initData loads the card from the intent, the local database or the "myinfo" preferences
 * and draws it. Unless the card is still being processed, it also wires the top-bar button and the
 * view's side-change callback. The button sends a status change to the server and, on success,
 * updates the card, stores it, posts a redraw to CardPictureHandler and broadcasts
 * "cardpicture.change.finish". A receiver for "editcard.finish" redraws the card and is
 * unregistered in onDestroy.
 */
package cn.meldetro.app.carddetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.CardPhotoDetailView;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.ctrl.models.RtSetCardPhotoStatus;
import cn.meldetro.ctrl.util.ButtonBlockUtil;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.widget.CommonTopView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ActivityCardPicture extends MCBaseActivity implements
		View.OnClickListener {
	/**
	 * Shared card shown by this screen; initData replaces it, the top-bar handler mutates it, and
	 * the handler and receiver redraw from it.
	 */
	ModCard card = new ModCard();

	CardPhotoDetailView picture_iv;
	ImageView logo_iv;
	/*** 头部 **/
	private CommonTopView mTopView;

	/**
	 * Side currently shown (0 front, 1 back), taken from the "index" extra and then from the view
	 * callback; it indexes loadSlidesOK, so it must stay 0 or 1.
	 */
	private int mIndex;

	private SharedPreferences mCardPictureSharedPreferences;
	/**
	 * Chooses where the card is loaded from and saved to: the local database when false, the
	 * "myinfo" preferences when true.
	 */
	private boolean mIsMyInfo = false;

	/**
	 * 编辑原图按钮
	 */
	private LinearLayout mEditSourcePhoto;
	/**
	 * Per-side flag telling whether the large picture loaded; setViewButton shows the edit-source
	 * button only when the flag for the current side is true.
	 */
	private boolean[] loadSlidesOK = { false, false };

	/**
	 * 添加保存图片的功能
	 */
	private LinearLayout mSavePhoto;

	/**
	 * Cleared for cards still being processed, so touchView stops refreshing the top bar for them.
	 */
	private boolean cardRecognized = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_picture);
	}

	@Override
	public void initViews() {
		logo_iv = (ImageView) findViewById(R.id.card_picture_logo_iv);
		picture_iv = (CardPhotoDetailView) findViewById(R.id.card_picture_picture_iv);

		mTopView = ((CommonTopView) findViewById(R.id.card_picture_topview));
		mTopView.setTitle(getString(R.string.carddetail_picture_activity_show_picture));
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);

		/**
		 * 添加编辑原图
		 */
		mEditSourcePhoto = (LinearLayout) findViewById(R.id.card_picture_cut_original_ll);
		mEditSourcePhoto.setOnClickListener(this);
		// Hidden at start; setViewButton shows it only for status 2 with a loaded picture.
		mEditSourcePhoto.setVisibility(View.GONE);

		/**
		 * 添加保存原始图片
		 */
		mSavePhoto = (LinearLayout) findViewById(R.id.card_picture_save_original_ll);
		mSavePhoto.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mIsMyInfo = getIntent().getBooleanExtra("ismyinfo", false);
		mIndex = getIntent().getIntExtra("index", 0);
		card = (ModCard) getIntent().getSerializableExtra("card");

		// Without a serialized card, an ordinary card is looked up by the "CID" extra, while the
		// user's own card is rebuilt from preferences.
		if (card == null) {
			if (!mIsMyInfo) {
				String cid = (String) getIntent().getStringExtra("CID");
				card = mcApp.localDB.uiFindCardById(cid);
			} else {// 从本地读取我的名片
				card = new ModCard();
				getCardFromLocal();
			}
		}

		showPic();

		// 识别中的名片不能切换原图和裁剪图
		boolean iscardprocessing = false;
		// A card with detail state 4 and audit above 1 counts as still processing; neither the
		// top-bar button nor the side callback is wired then, so its pictures cannot be switched.
		if (mcApp.uidata.getCardDetailState(card) == 4
				&& card.audit.intValue() > 1) {
			iscardprocessing = true;
			cardRecognized = false;
		}
		if (!iscardprocessing) {
			mTopView.getForgetPsdButton().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ButtonBlockUtil.blocktimes(mTopView
									.getForgetPsdButton(), 600);
							// The view index is reduced modulo 2 to a side, and that side's status
							// is toggled: 2 requests 1, any other value requests 2, e.g. picstatus
							// 0 sends "2" with type "a".
							int index = picture_iv.mIndex % 2;
							int cardstatus, status;
							String type;
							if (index == 0) {
								status = (card.picstatus.intValue() == 2) ? 1
										: 2;
								cardstatus = status;
								type = "a";
							} else {
								status = (card.picbstatus.intValue() == 2) ? 1
										: 2;
								cardstatus = status;
								type = "b";
							}

							// Without a network no request is sent; only a dialog is shown and the
							// card stays unchanged.
							if (UsefulApi.isNetAvailable(mcApp)) {
								mcApp.httpUtil.requestSetCardPhotoStatus(
										card.cid,
										type,
										String.valueOf(status),
										new SameExecute.HttpBack<RtSetCardPhotoStatus>() {

											@Override
											public void onHttpBack(
													RtSetCardPhotoStatus rt,
													int code, String info) {
												// Only a non-null result with result 0 changes the
												// local card; any other outcome just logs and leaves
												// the card untouched.
												if (rt != null
														&& rt.result == 0) {
													if (index == 0) {
														// 正面
														card.picstatus = cardstatus;
														// logoarray is split from the logopic held before
														// the replace below, so with two or more segments
														// the rebuilt URL keeps only its first two parts.
														// Example: "x&y&cutpic=2&n=3" with status 1 becomes
														// "x&y&n=<card_pic_version>&errpic=0". With fewer
														// segments, status 1 keeps only the replace result
														// and status 2 leaves logopic as it was.
														String[] logoarray = card.logopic
																.split("&");
														// 选择优化图的时候,进行本地拼接路径
														if (cardstatus == 1) {
															card.logopic = card.logopic
																	.replace(
																			"&cutpic=2",
																			"");
															if (logoarray.length >= 2)
																card.logopic = logoarray[0]
																		+ "&"
																		+ logoarray[1]
																		+ "&n="
																		+ card.card_pic_version
																		+ "&errpic=0";
														} else {
															// 使用旋转图的时候本地拼接路径
															if (logoarray.length >= 2)
																card.logopic = logoarray[0]
																		+ "&"
																		+ logoarray[1]
																		+ "&cutpic=2&n="
																		+ card.card_pic_cut_version
																		+ "&errpic=0";
														}
													} else {
														// 反面
														card.picbstatus = cardstatus;
													}

													// The changed card is persisted to the same store it
													// came from, chosen by mIsMyInfo.
													if (!mIsMyInfo)
														mcApp.localDB
																.safePutOne_without_sync(card);
													else {
														DataItemDetail item = RtMyInfo
																.getDataItemDetailFromLocal(mcApp);
														RtMyInfo.saveLocalPreferences(
																mcApp, card,
																item);
													}

													// Message 1 makes CardPictureHandler redraw the card
													// at the view's current side.
													Message msg = new Message();
													msg.what = 1;
													CardPictureHandler
															.sendMessage(msg);

													// Announces the change with action
													// "cardpicture.change.finish" for any registered
													// receiver.
													Intent intent = new Intent();
													intent
															.setAction("cardpicture.change.finish");
													sendBroadcast(intent);
												} else {
													LogUtil.print("更新失败");
												}

											}
										});
							} else
								new AlertDialog.Builder(ActivityCardPicture.this)
										.setTitle(
												getString(R.string.check_network))
										.setMessage(
												getString(R.string.no_network))
										.setPositiveButton(
												getString(R.string.common_text_ok),
												null).show();
						}
					});

			// When the view reports a side change, the index is stored and the top bar is rebuilt
			// from that side's status.
			picture_iv.setCallback(new CardPhotoDetailView.CardPhotoPictureViewCallBack() {

				@Override
				public void changeSource(int index) {
					Log.i("saveeditphoto", "mIndex==" + mIndex + "index=="
							+ index);
					mIndex = index;
					setTopView(picture_iv.mIndex, card);
				}
			});

		}

		initBroadcastCardDetail();
	}

	Handler CardPictureHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; the redraw passes picture_iv.mIndex so the side being
			// viewed stays shown.
			switch (msg.what) {
			case 1:
				picture_iv.setCard(card, picture_iv.mIndex);
				break;
			}
			super.handleMessage(msg);
		}

	};

	private RefreshCardPictureReceiver mRefreshCardPictureReceiver;

	private void initBroadcastCardDetail() {
		// The null check keeps the receiver from being registered twice if this runs again.
		if (mRefreshCardPictureReceiver == null) {
			mRefreshCardPictureReceiver = new RefreshCardPictureReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("editcard.finish");
			ActivityCardPicture.this.registerReceiver(
					mRefreshCardPictureReceiver, intentFilter);
		}
	}

	private class RefreshCardPictureReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("editcard.finish")) {
				picture_iv.setCard(card, picture_iv.mIndex);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshCardPictureReceiver);
	}

	private void setTopView(int cardSide, ModCard card) {
		// Side 0 reads picstatus and any other side reads picbstatus.
		if (cardSide == 0) {
			setViewButton(card.picstatus);
		} else
			setViewButton(card.picbstatus);
	}

	/*
	 * 设置top状态
	 */
	private void setViewButton(int status) {
		// Status 1 shows the "use cutting" label, and any other status shows the "use source"
		// label. Status 0 hides the button, and the edit button appears only for status 2 with a
		// loaded picture. Example: status 2, mIndex 1 and loadSlidesOK[1] true give a visible "use
		// source" button plus the edit button.
		if (status == 1)
			mTopView.setForgetPsdTitle(R.string.cardpicture_activity_use_cutting);
		else
			mTopView.setForgetPsdTitle(R.string.cardpicture_activity_use_source);

		if (status == 0)
			mTopView.getForgetPsdButton().setVisibility(View.GONE);
		else
			mTopView.getForgetPsdButton().setVisibility(View.VISIBLE);
		/**
		 * 添加显示编辑原图的按钮
		 */
		if (status == 2 && loadSlidesOK[mIndex]) {
			mEditSourcePhoto.setVisibility(View.VISIBLE);
		} else {
			mEditSourcePhoto.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置大图加载的状态
	 */
	public void loadPicOK(int index) {
		// index must be 0 or 1 to fit loadSlidesOK.
		loadSlidesOK[index] = true;
	}

	public void loadPicFail(int index) {
		loadSlidesOK[index] = false;
	}

	/**
	 * Touch View 按钮状态
	 */
	public void touchView(int index) {
		// Refreshes the top bar only for the side currently stored in mIndex and only for
		// recognized cards.
		if (index == mIndex && cardRecognized) {
			setTopView(mIndex, card);
		}
	}

	private void getCardFromLocal() {
		mCardPictureSharedPreferences = mcApp.getSharedPreferences("myinfo",
				Activity.MODE_PRIVATE);
		// cid falls back to the "CID" extra when empty; if "pic" is empty, both pic and picb are
		// read from the ismycardpath keys instead of the synced ones.
		if (mCardPictureSharedPreferences != null) {
			card.cid = mCardPictureSharedPreferences.getString("cid", "");
			if (TextUtils.isEmpty(card.cid)) {
				String cid = (String) getIntent().getStringExtra("CID");
				card.cid = cid;
			}

			card.pic = mCardPictureSharedPreferences.getString("pic", "");
			card.picb = mCardPictureSharedPreferences.getString("picb", "");
			// 如果未同步处理过
			if (card.pic.equals("")) {
				card.pic = mCardPictureSharedPreferences.getString(
						"ismycardpath_p", "");
				card.picb = mCardPictureSharedPreferences.getString(
						"ismycardpath_b", "");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_picture_cut_original_ll:
			// Editing needs a network; the side, the ismyinfo flag and the card are passed to
			// EditPhotoActivity.
			if (UsefulApi.isNetAvailable(mcApp)) {
				Intent editphoto = new Intent();
				int index = picture_iv.mIndex % 2;
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				bundle.putBoolean("ismyinfo", mIsMyInfo);
				bundle.putSerializable("card", card);
				editphoto.putExtras(bundle);
				editphoto.setClass(this, EditPhotoActivity.class);
				startActivity(editphoto);
			} else
				new AlertDialog.Builder(ActivityCardPicture.this).setTitle(
						getString(R.string.check_network)).setMessage(
						getString(R.string.no_network)).setPositiveButton(
						getString(R.string.common_text_ok), null).show();

			break;
		case R.id.card_picture_save_original_ll: {
			// The card's picture URLs are listed and the current side's entry is looked up in the
			// image loader's disk cache; if no cached file exists, the local file for pic or picb
			// is used.
			List<String> map = CardDetailUtility.getCardDetailPhoto(this, card,
					false);
			int index = picture_iv.mIndex % 2;

			File file = ImageLoader.getInstance().getDiskCache().get(
					map.get(index));
			if (!file.exists()) {
				if (index == 0)
					file = UploadPictureTool.getPicFile(mcApp, card.pic, false,
							false);
				else
					file = UploadPictureTool.getPicFile(mcApp, card.picb,
							false, false);
			}
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The picture is decoded and re-encoded as JPEG at quality 100 into a file named
				// from the cid and the current milliseconds; a decode failure shows the failure
				// toast.
				Bitmap bm = BitmapFactory
						.decodeFile(file.toString(), options);
				if (bm != null) {
					String fileName = card.cid + "_"
							+ System.currentTimeMillis() + ".jpg";
					File file1 = UploadPictureTool.getDownPicFile(mcApp,
							fileName);
					FileOutputStream fileOutputStream;
					try {
						fileOutputStream = new FileOutputStream(file1);
						bm.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						showShortToast("保存失败");
						return;
					}
					// The saved file is passed to the media scanner and also announced with
					// ACTION_MEDIA_SCANNER_SCAN_FILE so the media store indexes it.
					MediaScannerConnection.scanFile(this, new String[] { file1
							.getAbsolutePath() }, null, null);
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + file1.getAbsolutePath()));
					sendBroadcast(intent);
					showShortToast("图片成功保存路径:" + file1.getAbsolutePath());

				} else
					showShortToast("保存失败");
			} else
				showShortToast("保存失败");
		}
			break;
		default:
			break;
		}
	}

	private void showPic() {
		picture_iv.setCard(card, mIndex);
	}

	/**
	 * context must be an ActivityCardPicture, because the OK button casts it to that type and
	 * finishes it.
	 */
	public static void showDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("检查网络");
		builder
				.setMessage("旋转图片无法上传服务器，请检查您的网络连接状态。");
		builder.setPositiveButton("好",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((ActivityCardPicture) context).finish();
					}
				});

		builder.create();
		builder.show();
	}

	/**
	 * @return 保存图片按钮
	 */
	public LinearLayout getmSavePhoto() {
		return mSavePhoto;
	}
}
