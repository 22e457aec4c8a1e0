/*
 * Runs the camera screen that captures business-card sides or card attachments, either from the
 * live preview or from a gallery pick, and hands the results back to the screen that opened it.
 * The int CameraType extra picks the mode, and onClick, getPictureName and exitCamera all branch
 * on it. A shot flows from base_onPictureTaken into one of four save runnables on a new thread;
 * that thread names the picture through getPictureName and writes its files. The finish or
 * back-side buttons then pass ontake_pic to uploadPicture or uploadAttachment, and exitCamera
 * builds the result and finishes. initViews must run before initData, because initData wires
 * listeners onto the views it finds, and mSaving keeps the buttons from reading ontake_pic while a
 * save thread is still writing it.
 */
package cn.meldetro.app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.cardattachment.ActivityCardAttachment;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.cardprocessing.ActivityPersonalCardProcessing;
import cn.meldetro.app.historycard.HistoryCardActivity;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.BitmapApi;
import cn.meldetro.ctrl.api.UploadAttachmentOnce;
import cn.meldetro.ctrl.api.UploadPictureOnce;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.counts.CountsSetting;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.framework.utils.DateUtils;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.FileUtility;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Camera activity whose behaviour is selected by the int CameraType field rather than by
 * subclasses; DefineFace and the base class supply the camera, preview and focus callbacks used
 * here.
 */
public class ActivityCamera extends CameraBaseNew implements View.OnClickListener,
		DefineFace {
	public enum CameraType {
		COMMON, FRONT, BACK, HISTORY
	}

	protected TextView retake_btn, close_btn;
	protected ImageView showimage_iv;
	protected SurfaceView showsf_sv;
	protected TextView take_ib;
	public final static String PIC_NUM = "PIC_NUM";
	/**
	 * Values of the CameraType intent extra; PERSON (2) is the personal card, and the two
	 * MANUALINPUT values capture one side for manual entry and return it with MIFRONTRECODE or
	 * MIBACKRECODE.
	 */
	public final static int COMMON = 0, BACK = 1, PERSON = 2, HISTORY = 3,
			ATTACHMENT = 4, MANUALINPUTFRONT = 5, MANUALINPUTBACK = 6;
	/**
	 * Card passed under DEL_CARD; when non-null the shot replaces or extends an existing card: the
	 * take button hides after a shot, BACK reuses its cid, and the manual-input modes dereference
	 * its cid, so those modes need it.
	 */
	protected ModCard oldCard = null;
	/**
	 * nowBm is the decoded shot; the save runnables copy nowBm into saveBm when they are
	 * constructed, so nowBm must be assigned before they are created.
	 */
	protected Bitmap bm = null, nowBm = null;
	/**
	 * pic_num counts cards or attachments finished in this session and goes back as PIC_NUM;
	 * single_num is incremented once per front-side or attachment upload.
	 */
	protected int pic_num = 0, single_num = 0;
	public Bitmap albumPhotoBitMap;

	/**
	 * Set once a picture is on screen; retake acts only while it is true.
	 */
	protected boolean isTaked = false;
	/**
	 * Last network probe result from SlowDlg; each upload receives it, and FAIL also increments
	 * cameraUploadFailNum.
	 */
	protected UploadPictureOnce.PingType mPingType = UploadPictureOnce.PingType.FAST;
	/**
	 * True while the back side is being shot; getPictureName keeps the front uuid, and the counts
	 * and exit paths treat that side as the second half of one card.
	 */
	private boolean isVerso = false;

	/**
	 * True from the construction of a save runnable until its thread ends; take, finish and
	 * back-side clicks do nothing meanwhile.
	 */
	protected boolean mSaving;
	protected ModCard mSpawnCard = null;
	/**
	 * Attachments built this session, returned as a Parcelable array under ATTACHMENT_LIST.
	 */
	protected ArrayList<Parcelable> modAttachmentArray = new ArrayList<Parcelable>();
	/**
	 * Attachments the card already had, from the attachment_count extra; together with pic_num it
	 * is checked against MAX_ATTACHMENT_COUNT before any new shot or gallery pick.
	 */
	private int mDefaultAttachmentCount = 0;

	/**
	 * Id and file name of the latest shot, written by getPictureName on the save thread; an empty
	 * ontake_pic means there is no pending picture to upload.
	 */
	protected String ontake_uuid, ontake_pic;

	private TextView take_verso;
	private RelativeLayout take_verso_ll;

	/**
	 * Network time taken in getPictureName, used when building the card or attachment.
	 */
	protected long ontake_time;

	private SharedPreferences mySharedPreferences;

	/**
	 * Thumbnail file written by saveAsync or saveAsyncAlbumCard; deletePic removes it along with
	 * the original and the external copy.
	 */
	private String thumbnailPath;

	private String externalCopyPath;

	private RelativeLayout pai_tip_ll;

	private TextView finish_btn;

	private TextView album_btn;

	/**
	 * Request code for the gallery pick, checked in onActivityResult.
	 */
	public int REQUEST_CODE_PICK_IMAGE = 500;
	/**
	 * albumPhoto marks the current image as coming from the gallery; hisalbumPhoto keeps that flag
	 * for names containing "_a", and saveXmlBackMyInfo uses it.
	 */
	public boolean albumPhoto = false, hisalbumPhoto = false;
	private String picturePath;
	/**
	 * Distinct card ids uploaded this session, returned under the "cardid" key.
	 */
	private ArrayList<String> mCardId = new ArrayList<String>();
	/**
	 * Set by either upload method; it gates the COMMON processing-screen launch and saveXmlMyInfo.
	 */
	private boolean updata = false;
	/**
	 * 名片的揭示类型
	 */
	public int IntentType = 0;

	private ProgressBar mProgressBar;
	/**
	 * 相机使用时候的类型 参照 CameraType
	 */
	public int CameraType = 0;
	/**
	 * 个人版原来相机拍摄
	 */
	public long mOldPersonTime = 0;

	/**
	 * uploadMyPictureOnce holds the PERSON upload and is the only one given a completion listener;
	 * uploadPictureOnce holds front or back uploads.
	 */
	private UploadPictureOnce uploadMyPictureOnce, uploadPictureOnce;
	/**
	 * 错误返回码
	 */
	private int mcode = -1;
	protected ModuleAdd2tag mAdd2tag;
	protected ModuleAddnote mAddnote;
	private DashedLine dotted_line;
	private FocusImageView mFocusImageView;
	/**
	 * Set on each take to S_LAST_FTYPE, or 2 when the device has no macro focus.
	 */
	protected int mFocusTimes;
	/**
	 * Static, so it is shared by every instance: 0 means macro support is unknown, 1 supported, 2
	 * not supported; S_LAST_FTYPE 0 selects auto focus, any other value macro.
	 */
	protected static int S_HAS_MACRO = 0;
	protected static int S_LAST_FTYPE = 0;

	

	
	/**
	 * Completion callback for the PERSON upload. It stores the code in mcode so a later finish
	 * press knows the upload has already answered, then posts to the UI thread because it
	 * dismisses the dialog and may finish the activity: code 0 records mOldPersonTime and exits,
	 * any other code shows a failure toast.
	 */
	public class ListenerUploadPicture implements UploadPictureOnce.UploadPicture {
		@Override
		public void onUploadState(final int code) {
			Log.i("ActivityCamera", "onUploadState==" + code);
			mcode = code;
			uploadMyPictureOnce.unRegisterUploadEventForCamera();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 关闭等待对话框
					if (upProgress != null) {
						upProgress.dismiss();
					}

					if (code == 0) {
						CardDetailUtility.setCardDetailOldTime(mcApp,
								mOldPersonTime);
						exitCamera();
					} else {
						showShortToast("名片上传失败");
					}
				}
			});
		}

	}

	private ProgressDialog upProgress;

	/**
	 * The SlowDlg is built only for its side effects (a 3 s timer and a ping) and is not kept;
	 * camLcUp.start here pairs with camLcUp.end in onDestroy.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		SlowDlg slowDlg = new SlowDlg(this);
		mcApp.camLcUp.start();

	}

	public void initViews() {

		take_ib = (TextView) findViewById(R.id.camera_take_ib);
		close_btn = (TextView) findViewById(R.id.camera_close_btn);
		retake_btn = (TextView) findViewById(R.id.camera_retake_btn);
		showsf_sv = (SurfaceView) findViewById(R.id.camera_showsf_sv);
		showimage_iv = (ImageView) findViewById(R.id.camera_showimage_iv);
		take_verso = (TextView) findViewById(R.id.take_verso);
		take_verso_ll =(RelativeLayout)findViewById(R.id.take_verso_ll);
		pai_tip_ll = (RelativeLayout) findViewById(R.id.pai_tip);
		dotted_line = (DashedLine) findViewById(R.id.dotted_line);
		mProgressBar = (ProgressBar) findViewById(R.id.camera_loading);
		ImageView pai_tip = (ImageView) findViewById(R.id.pai_tipimage);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) pai_tip.getLayoutParams();
		// The tip image width is 6 % of the screen width in pixels, passed through dip2px; for a
		// 1080 px screen at density 3: 64.8 * 3 + 0.5 = 194.9, so 194.
		linearParams.width = dip2px(getResources().getDisplayMetrics().widthPixels * 0.06);
		pai_tip.setLayoutParams(linearParams);
		album_btn = (TextView) findViewById(R.id.camera_album);
		finish_btn = (TextView) findViewById(R.id.camera_finish);
		mFocusImageView = (FocusImageView) findViewById(R.id.focusImageView);
		userInit(showsf_sv);
		showsf_sv.setOnTouchListener(new TouchListener());
		// ATTACHMENT mode needs this "card" extra, because uploadAttachment dereferences
		// mSpawnCard.cid.
		mSpawnCard = (ModCard) getIntent().getSerializableExtra("card");
		mDefaultAttachmentCount = getIntent()
				.getIntExtra("attachment_count", 0);
	}

	public void initData() {
		oldCard = (ModCard) getIntent()
				.getSerializableExtra("DEL_CARD");
		IntentType = getIntent().getIntExtra("IntentType", 0);
		CameraType = getIntent().getIntExtra("CameraType", 0);
		// getExtras() is dereferenced, so the launching intent must carry at least one extra.
		mOldPersonTime = getIntent().getExtras().getLong("mOldPersonTime", 0);
		mAdd2tag = new ModuleAdd2tag(this, oldCard);
		mAddnote = new ModuleAddnote(this, oldCard);
		take_ib.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		retake_btn.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
		album_btn.setOnClickListener(this);
		take_verso.setOnClickListener(this);
		// The take button stays disabled until base_onSetParam has configured the camera and
		// re-enables it.
		take_ib.setClickable(false);
		pic_num = 0;
		buttonShow();
		mySharedPreferences = mcApp.getSharedPreferences(
				"myinfo", Context.MODE_PRIVATE);
		// Resets the session counter that uploadPicture and uploadAttachment raise when the ping
		// failed.
		mcApp.other2.cameraUploadFailNum = 0;
		updata = false;
		single_num = 0;
		startOrientationChangeListener();
		// HISTORY mode writes both sides into this card on the back-side click and in exitCamera,
		// so it must exist beforehand.
		if (CameraType == HISTORY) {
			newCard = new ModCard();
		}
	}

	


	

	@Override
	protected void base_onSetParam(CameraSafeParam safePm) {
		// Each setting group is a separate get/set round, and every round is skipped when
		// getParameters returns null; the flash ends up off.
		Camera.Parameters parameters = safePm.getParameters();
		if (parameters != null) {
			parameters.setFlashMode("on");
			safePm.setParameters(parameters);
		}
		parameters = safePm.getParameters();
		if (parameters != null) {
			parameters.setFlashMode("off");
			safePm.setParameters(parameters);
		}
		parameters = safePm.getParameters();
		if (parameters != null) {
			parameters.setPictureFormat(ImageFormat.JPEG);
			safePm.setParameters(parameters);
		}
		parameters = safePm.getParameters();
		if (parameters != null) {
			// Macro support is probed only the first time and cached in the static field; without
			// macro the focus type is forced to auto.
			if (S_HAS_MACRO == 0) {
				S_HAS_MACRO = parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO) ? 1
						: 2;
			}
			if (S_HAS_MACRO == 2) {
				S_LAST_FTYPE = 0;
			}
			String focusMode = (S_LAST_FTYPE == 0) ? Camera.Parameters.FOCUS_MODE_AUTO
					: Camera.Parameters.FOCUS_MODE_MACRO;
			Log.i("onFocus", "focusMode==" + focusMode);
			parameters.setFocusMode(focusMode);
			safePm.setParameters(parameters);
		}
		parameters = safePm.getParameters();
		if (parameters != null) {
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setJpegQuality(100);
			parameters.setJpegThumbnailQuality(100);
			// This last round overrides the focus chosen above with auto and asks for JPEG at
			// quality 100, rotated 90 degrees.
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			parameters.setRotation(90);
			safePm.setParameters(parameters);
		}
		// Camera is configured, so shots can now be taken.
		take_ib.setClickable(true);
	}

	@Override
	protected void base_onAutoFocus(boolean success) {
		if (success) {
			mFocusImageView.onFocusSuccess();
		}
	}

	@Override
	protected void base_onStartFocus() {
		// 调整对焦区域。
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// 获得屏幕高宽
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		Point point = new Point((screenWidth - 100) / 2, screenHeight / 2);
		mFocusImageView.startFocus(point);
	}
	
	/**
	 * Returning true for every event, ACTION_DOWN included, is what lets the view receive the
	 * ACTION_UP that triggers a touch focus at the finger position.
	 */
	private final class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				Point point = new Point((int) event.getX(), (int) event.getY());
				onFocus(point);
				mFocusImageView.startFocus(point);
				break;
			}
			return true;
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_verso:
			// In PERSON mode the back side needs network; the other modes go ahead offline.
			if (UsefulApi.isNetAvailable(mcApp) || CameraType != PERSON) {
				if (!mSaving) {
					buttonShow();
					showimage_iv.setVisibility(View.GONE);
					isVerso = true;
					dotted_line.setVisibility(View.VISIBLE);
					safeStartPreview();
					take_verso_ll.setVisibility(View.INVISIBLE);
					
					// A pending front picture is uploaded before the back is shot; HISTORY instead
					// stores the front in newCard and clears ontake_pic, so finish will not treat
					// it as pending.
					if (ontake_pic != null && !ontake_pic.equals("")) {
						if (CameraType != HISTORY) {
							ModCard newCard = uploadPicture();
							mAdd2tag.onUploadCard(newCard);
							mAddnote.onUploadCard(newCard);
						} else {
							newCard.cid = ontake_uuid;
							newCard.pic = ontake_pic;
							ontake_pic = "";
						}

						isPhoto = false;
						// Counts the card here, so the later finish on the back side does not
						// count it again.
						pic_num++;
					}
				}
			} else {
				showNetDialog();
			}
			pai_tip_ll.setVisibility(View.VISIBLE);
			break;
		// Rejecting a shot deletes its saved files and returns to the live preview.
		case R.id.camera_retake_btn:
			if (isTaked) {
				isTaked = false;
				isPhoto = false;

				showimage_iv.setVisibility(View.GONE);
				take_verso_ll.setVisibility(View.GONE);
				dotted_line.setVisibility(View.VISIBLE);
				safeStartPreview();
				buttonShow();
				deletePic();

			}
			pai_tip_ll.setVisibility(View.VISIBLE);
			break;
		case R.id.camera_take_ib:
			// Refuses a new shot once existing plus session attachments reach the maximum.
			if (CameraType == ATTACHMENT
					&& mDefaultAttachmentCount + pic_num >= ActivityCardAttachment.MAX_ATTACHMENT_COUNT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.card_attachment_max_title);
				builder.setMessage(R.string.card_attachment_max_text);
				builder.setPositiveButton(R.string.common_text_ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			if (!mSaving) {
				if (oldCard != null) {
					take_ib.setVisibility(View.GONE);
				}

				mFocusTimes = (S_HAS_MACRO != 2) ? S_LAST_FTYPE : 2;
				userTake();
				isPhoto = true;
				buttonShowHide();
			}
			// A camera shot replaces any gallery image, so base_onPictureTaken takes the camera
			// branch.
			albumPhoto = false;

			dotted_line.setVisibility(View.GONE);
			showimage_iv.setVisibility(View.GONE);

			pai_tip_ll.setVisibility(View.GONE);
			break;
		// COMMON and ATTACHMENT always return their session results; BACK, PERSON and HISTORY
		// return a result only once the back side was started and otherwise just finish; manual
		// input finishes without a result.
		case R.id.camera_close_btn:
			// 是拍照
			isPhoto = true;
			switch (CameraType) {
			case COMMON:
				exitCamera();
				break;
			case BACK:
				if (isVerso) {
					exitCamera();
				} else {
					finish();
				}
				break;
			case PERSON:
				if (isVerso) {
					exitCamera();
				} else {
					finish();
				}
				break;
			case HISTORY:
				if (isVerso) {
					exitCamera();
				} else {
					finish();
				}
				break;
			case ATTACHMENT:
				exitCamera();
				break;
			case MANUALINPUTFRONT:
				finish();
				break;
			case MANUALINPUTBACK:
				finish();

				break;
			}

			break;
		case R.id.camera_album:
			
			// Same attachment limit as the take button, applied before opening the gallery.
			if (CameraType == ATTACHMENT
					&& mDefaultAttachmentCount + pic_num >= ActivityCardAttachment.MAX_ATTACHMENT_COUNT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.card_attachment_max_title);
				builder.setMessage(R.string.card_attachment_max_text);
				builder.setPositiveButton(R.string.common_text_ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			
			isPhoto = true;
			// Opens the gallery picker; onActivityResult handles the chosen image.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			break;
		case R.id.camera_finish:
			if (!mSaving) {
				take_verso_ll.setVisibility(CameraType==BACK||CameraType==ATTACHMENT?View.INVISIBLE:View.VISIBLE);
				if (ontake_pic != null && !ontake_pic.equals("")) {
					switch (CameraType) {
					case COMMON:
						ModCard newCard = uploadPicture();
						mAdd2tag.onUploadCard(newCard);
						mAddnote.onUploadCard(newCard);
						// Example: front, back-side click (pic_num 1), back, finish: isVerso is
						// true, so it is reset and pic_num stays 1.
						if (isVerso) {
							isVerso = false;
						} else {
							pic_num++;
						}
						if (oldCard != null) {
							exitCamera();
						} else {
							safeStartPreview();

							dotted_line.setVisibility(View.VISIBLE);
							showimage_iv.setVisibility(View.GONE);
							buttonShow();
						}
						break;
					case BACK:
						ModCard newCard2 = uploadPicture();
						mAdd2tag.onUploadCard(newCard2);
						mAddnote.onUploadCard(newCard2);
						exitCamera();
						break;

					case PERSON:
						// Personal cards are uploaded only with network; the exit waits for the
						// upload listener when it has not answered yet (mcode still -1).
						if (UsefulApi.isNetAvailable(mcApp)) {
							ModCard newCard3 = uploadPicture();
							mAdd2tag.onUploadCard(newCard3);
							mAddnote.onUploadCard(newCard3);
							if (isVerso) {
								if (mcode == -1) {
									upProgress = new ProgressDialog(this);
									upProgress.setMessage("名片正在上传中...");
									upProgress.setCanceledOnTouchOutside(false);
									upProgress.show();
								} else {
									exitCamera();
								}
							} else {
								// A single personal side shows the wait dialog, and
								// ListenerUploadPicture exits when the upload reports.
								if (uploadMyPictureOnce != null) {
									upProgress = new ProgressDialog(this);
									upProgress.setMessage("名片正在上传中...");
									upProgress.setCanceledOnTouchOutside(false);
									upProgress.show();
								}
							}
						} else {
							showNetDialog();
						}
						break;
					case HISTORY:

						exitCamera();

						break;
					// Each attachment is uploaded, counted and added to the returned list, then
					// the preview restarts for the next one.
					case ATTACHMENT:
						if (!UsefulApi.isNetAvailable(mcApp)) {
						}
						if (ontake_pic != null && !ontake_pic.equals("")) {
							ModCardAttachment mca = uploadAttachment();
							modAttachmentArray.add(mca);
							pic_num++;
						}
						safeStartPreview();

						dotted_line.setVisibility(View.VISIBLE);
						showimage_iv.setVisibility(View.GONE);
						buttonShow();
						break;

					case MANUALINPUTFRONT:
					case MANUALINPUTBACK:
						exitCamera();
						break;
					}
					take_verso_ll.setVisibility(View.INVISIBLE);
					isPhoto = false;
				} else {
					// 是关闭
					isPhoto = true;
					exitCamera();
				}
			}
			pai_tip_ll.setVisibility(View.VISIBLE);
			// The usage event is logged when the date check passes or the current user id is not
			// yet in the stored value; the stored time is refreshed only when the date check
			// passes.
			boolean show = DateUtils.CheckShowCamera(this,System.currentTimeMillis())||!(mcApp.showCameraFirst.getValue().contains(mcApp.user.user_id+""));
			// 友盟：是否关闭提示界面
			
			if (show) {
				MobclickAgent.onEvent(mcApp, CountsSetting.SHOW_CAMERA_USE_NUMBER);
				//保存关闭提示界面的时间
				if(DateUtils.CheckShowCamera(this,System.currentTimeMillis())){
					mcApp.showCameraFirst.setValue();
				}
				mcApp.showCameraFirst.initShared(mcApp.user.user_id);
			}
			
			break;
		}

	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hiding and showing the SurfaceView makes Android destroy and recreate its surface, so
		// the preview can restart after onPause released the camera.
		showsf_sv.setVisibility(View.GONE);
		showsf_sv.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onPause() {
		super.onPause();

		releaseCamera();
	}

	@Override
	public final void onBackPressed() {
		exitCamera();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			// A null result (picker cancelled) leaves the current state untouched.
			if (data == null) {
				return;
			}
			picturePath = "";
			Uri selectedImage = data.getData();
			if (selectedImage == null) {
				isPhoto = false;
				return;
			}
			try {
				// Resolves the file path from the DATA column and falls back to the URI path; any
				// failure leaves picturePath empty.
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c;
				c = getContentResolver().query(selectedImage, filePathColumns,
						null, null, null);
				if (c != null) {
					try {
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePathColumns[0]);

						picturePath = c.getString(columnIndex);
					} finally {
						c.close();
					}
					if (picturePath == null) {
						picturePath = selectedImage.getPath();
					}
				} else {
					picturePath = selectedImage.getPath();
				}
			} catch (Exception e) {
				picturePath = "";
			}
			albumPhotoBitMap = BitmapApi.funGetPic(new File(picturePath), 1024,
					0, 0, 0);
			if (albumPhotoBitMap != null) {
				showimage_iv.setVisibility(View.VISIBLE);

				showimage_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// albumPhoto must be true before base_onPictureTaken(null), so that call takes the
				// gallery branch and never touches the null data array.
				albumPhoto = true;
				base_onPictureTaken(null);
				buttonShowHide();
				if (oldCard != null) {
					take_ib.setVisibility(View.INVISIBLE);
				}
			} else {
				Toast.makeText(this, R.string.not_get_album_photo,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	/**
	 * Switches the buttons to the review state; the back-side option appears only for a front side
	 * in COMMON, PERSON or HISTORY mode.
	 */
	private void buttonShowHide() {
		album_btn.setAnimation(null);
		finish_btn.setAnimation(null);
		retake_btn.setAnimation(null);
		close_btn.setAnimation(null);

		album_btn.setVisibility(View.INVISIBLE);
		finish_btn.setVisibility(View.VISIBLE);
		retake_btn.setVisibility(View.VISIBLE);
		close_btn.setVisibility(View.INVISIBLE);

		take_ib.setVisibility(View.GONE);
		if (((!isVerso && CameraType == COMMON) || (CameraType == PERSON
				&& CameraType != BACK && !isVerso) || (CameraType == HISTORY 
				&& CameraType != BACK && !isVerso))) {
			take_verso_ll.setVisibility(View.VISIBLE);
		} 
	}

	/**
	 * Switches the buttons back to the capture state.
	 */
	private void buttonShow() {
		album_btn.setAnimation(null);
		finish_btn.setAnimation(null);
		retake_btn.setAnimation(null);
		close_btn.setAnimation(null);

		take_ib.setVisibility(View.VISIBLE);
		album_btn.setVisibility(View.VISIBLE);
		finish_btn.setVisibility(View.INVISIBLE);
		retake_btn.setVisibility(View.GONE);
		close_btn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void base_onPictureTaken(byte[] data) {
		isTaked = true;
		mProgressBar.setVisibility(View.VISIBLE);
		
		if (albumPhoto && albumPhotoBitMap != null) {
			showimage_iv.setImageBitmap(albumPhotoBitMap);
			nowBm = albumPhotoBitMap;
			if (CameraType == ATTACHMENT) {
				new saveAttachmentAsyncAlbumCard();
			} else {
				new saveAsyncAlbumCard();
			}
		} else {
			nowBm = BitmapApi.funGetPic(data, 0, data.length, 1024, 0, 0, 0);
			if (CameraType == ATTACHMENT) {
				new saveAttachmentAsync(data);
			} else {
				new saveAsync(data);
			}
			if (nowBm != null) {
				if (nowBm.getWidth() > nowBm.getHeight()) {
					nowBm = rotateBitmapByDegree(nowBm, 90);
				}
				showimage_iv.setScaleType(ImageView.ScaleType.FIT_XY);
				showimage_iv.setVisibility(View.VISIBLE);
				showimage_iv.setImageBitmap(nowBm);
			}
		}
		bm = nowBm;
	}

	/**
	 * Builds the mode's result and always ends with finish(); COMMON and BACK return
	 * RESULT_CANCELED with the session data.
	 */
	protected void exitCamera() {
		Log.i("MANUALINPUT", "exitCamera===" + CameraType);
		switch (CameraType) {
		case COMMON:
			// Retaking an existing card that was uploaded opens the processing screen with the new
			// id instead of returning a result.
			if (oldCard != null && updata) {
				Intent processing = new Intent(this,
						ActivityCardProcessing.class);
				processing.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				processing.putExtra("CID", ontake_uuid);
				processing.putExtra("picturePath", picturePath);
				startActivity(processing);
			} else {
				Intent intent = new Intent();
				intent.putExtra(PIC_NUM, pic_num);
				intent.putExtra("picturePath", "");
				intent.putExtra("cardid", ontake_uuid);
				intent.putStringArrayListExtra("cardid", mCardId);

				setResult(Activity.RESULT_CANCELED, intent);
			}
			break;
		case BACK:
			Intent intent = new Intent();
			intent.putExtra("picturePath", picturePath);
			intent.putExtra("cardid", ontake_uuid);
			intent.putStringArrayListExtra("cardid", mCardId);
			setResult(Activity.RESULT_CANCELED, intent);
			break;
		case PERSON:
			// Acts only when the personal "_p" file exists: IntentType 0 opens the personal
			// processing screen and broadcasts the detail-finish action, any other value opens the
			// main screen.
			File pfile = UploadPictureTool.getPicFile(mcApp, ontake_uuid + "_p",
					false, false);
			if (pfile != null && pfile.exists()) {
				if (IntentType == 0) {
					Intent it2 = new Intent(this,
							ActivityPersonalCardProcessing.class);
					it2.putExtra("CID", ontake_uuid);
					it2.putExtra("picturePath", picturePath);
					startActivity(it2);
					Intent it3 = new Intent();
					Bundle data3 = new Bundle();
					it3.putExtras(data3);
					it3.setAction("cardperosonaldetail.fresh.detai.finish");
					sendBroadcast(it3);
				} else {
					Intent it2 = new Intent(this, ActivityMain.class);
					startActivity(it2);
				}
			}
			break;
		case HISTORY:
			intent = new Intent(this, HistoryCardActivity.class);
			Bundle data = new Bundle();
			// After a back-side click the front is already in newCard, so only picb is filled
			// here.
			if (isVerso) {
				newCard.picb = ontake_pic;
			} else {
				newCard.pic = ontake_pic;
				newCard.cid = ontake_uuid;
			}
			if (newCard != null) {
				newCard.createtime = mcApp.netTime.getNetTime();
			}
			data.putSerializable("historycard", newCard);
			intent.putExtras(data);
			setResult(Activity.RESULT_CANCELED, intent);
			break;
		case ATTACHMENT:
			intent = new Intent();

			intent.putExtra(
					ATTACHMENT_LIST,
					modAttachmentArray.toArray(new Parcelable[modAttachmentArray
							.size()]));
			setResult(Activity.RESULT_CANCELED, intent);
			intent.putExtra("picturePath", picturePath);
			intent.putExtra("cardid", ontake_uuid);
			intent.putStringArrayListExtra("cardid", mCardId);
			setResult(Activity.RESULT_CANCELED, intent);

			break;
		case MANUALINPUTFRONT:
			// Builds a card from the pending picture and returns only the side that was shot: pic
			// with MIFRONTRECODE or picb with MIBACKRECODE.
			if (ontake_pic != null) {
				newCard = UploadPictureTool.buildNewCard(mcApp, ontake_uuid,
						ontake_pic, ontake_time, albumPhoto);
				Intent inputIntent = new Intent();
				Log.i("MANUALINPUT", "picturePath===" + picturePath
						+ "newCard.picb==" + newCard.picb + "newCard.pic="
						+ newCard.pic);
				inputIntent.putExtra("picturePath", picturePath);
				inputIntent.putExtra("pic", newCard.pic);
				setResult(MIFRONTRECODE, inputIntent);
			}
			break;

		case MANUALINPUTBACK:
			if (ontake_pic != null) {
				newCard = UploadPictureTool.buildNewCard(mcApp, ontake_uuid,
						ontake_pic, ontake_time, albumPhoto);
				Intent inputBIntent = new Intent();
				Log.i("MANUALINPUT", "picturePath===" + picturePath
						+ "newCard.picb==" + newCard.picb + "newCard.pic="
						+ newCard.pic);
				inputBIntent.putExtra("picturePath", picturePath);
				inputBIntent.putExtra("picb", newCard.picb);
				setResult(MIBACKRECODE, inputBIntent);
			}

			break;
		}
		finish();
	}
	/**
	 * Result codes the manual-input modes use instead of RESULT_CANCELED.
	 */
	public static final int MIFRONTRECODE=2001;
	public static final int MIBACKRECODE=2002;
	private ModCard newCard;

	/**
	 * Shows at most one network dialog, because check() sets isShow on its first call. If the ping
	 * answers within 3 s, that call uses up check(), so the timer shows nothing and only a FAIL
	 * reply shows a dialog. If the ping has not answered by then, the timer shows the slow-network
	 * dialog and a later reply only updates mPingType.
	 */
	private static class SlowDlg implements UploadPictureTool.PingListener, Runnable {
		boolean isShow = false;
		ActivityCamera activity;

		public SlowDlg(ActivityCamera activity) {
			this.activity = activity;

			activity.mcApp.handler.postDelayed(this, 3 * 1000);
			UploadPictureTool.safePing(activity.mcApp, this);
		}

		public void run() {
			if (check()) {
				if (activity.CameraType == ATTACHMENT) {
					showDlg("网络不稳定", "附件会在网络通畅时自动完成上传");
				} else {
					showDlg("网络不稳定", "名片会在网络通畅时自动完成识别");
				}
			}
		}

		public void onPingBack(UploadPictureOnce.PingType pType, String msg) {
			// Stored before check(), so every ping reply reaches the uploads even after a dialog
			// was shown.
			activity.mPingType = pType;
			if (!check()) {
				return;
			}
			if (pType == UploadPictureOnce.PingType.FAIL) {
				if (msg != null) {
					showDlg("公告", msg);
				} else {
					if (activity.CameraType == ATTACHMENT) {
						showDlg("网络不稳定", "附件会在网络通畅时自动完成上传");
					} else {
						showDlg("网络不稳定", "名片会在网络通畅时自动完成识别");
					}
				}
			}
		}

		private boolean check() {
			boolean ok = !isShow && !activity.isFinishing();
			isShow = true;
			return ok;
		}

		private void showDlg(final String title, final String message) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity).setTitle(title)
							.setMessage(message).setPositiveButton("继续", null)
							.show();
				}
			});
		}

	}

	/**
	 * 旋转BM
	 * 
	 * @param rbm
	 * @param angle
	 * @return
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap rbm, int angle) {
		// A null bitmap, or a null result from createBitmap, returns the input unchanged;
		// otherwise a filtered copy rotated by angle degrees is returned.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		if (rbm != null) {
			returnBm = Bitmap.createBitmap(rbm, 0, 0, rbm.getWidth(),
					rbm.getHeight(), matrix, true);
		}
		if (returnBm == null) {
			returnBm = rbm;
		}
		return returnBm;
	}

	private ModCardAttachment uploadAttachment() {
		// Requires mSpawnCard; the upload object is constructed and not kept, and only the
		// attachment model is returned for the result list.
		updata = true;
		single_num++;
		if (mPingType == UploadPictureOnce.PingType.FAIL) {
			mcApp.other2.cameraUploadFailNum++;
		}
		ModCardAttachment attachment = UploadPictureTool.buildNewAttachment(
				ontake_uuid, mSpawnCard.cid, ontake_time, albumPhoto);
		UploadAttachmentOnce once = new UploadAttachmentOnce(mcApp, mSpawnCard,
				attachment, UploadAttachmentOnce.UpType.CUSTOM, null);
		return attachment;
	}

	/**
	 * 普通识别
	 * 
	 * @return
	 */
	private ModCard uploadPicture() {
		// The upload type comes from the marker in ontake_pic, checked in order "_a" (front, with
		// oldCard), "_b" (back), "_p" (personal); a name with none of them builds the card and
		// records its id without creating a new upload object.
		updata = true;
		if (!isVerso) {
			single_num++;
		}
		if (mPingType == UploadPictureOnce.PingType.FAIL) {
			mcApp.other2.cameraUploadFailNum++;
		}
		newCard = UploadPictureTool.buildNewCard(mcApp, ontake_uuid, ontake_pic,
				ontake_time, albumPhoto);
		Log.i("uploadpic", "ontake_pic==" + ontake_pic);

		if (ontake_pic.contains("_a")) {
			uploadPictureOnce = new UploadPictureOnce(mcApp, newCard, oldCard,
					UploadPictureOnce.UpType.FRONT, mPingType);
		} else if (ontake_pic.contains("_b")) {
			uploadPictureOnce = new UploadPictureOnce(mcApp, newCard, null,
					UploadPictureOnce.UpType.BACK, mPingType);

		} else if (ontake_pic.contains("_p")) {
			uploadMyPictureOnce = new UploadPictureOnce(mcApp, newCard, null,
					UploadPictureOnce.UpType.PERSON, mPingType);
		}
		mcApp.camLcUp.addCid(newCard);

		// 注册监听事件
		if (uploadMyPictureOnce != null) {
			uploadMyPictureOnce
					.registerUploadEventForCamera(new ListenerUploadPicture());
		}
		// Adds the id only if absent, so a front and back sharing one uuid appear once.
		if (mCardId.size() > 0) {
			if (!mCardId.contains(newCard.cid)) {
				mCardId.add(newCard.cid);
			}
		} else {
			mCardId.add(newCard.cid);
		}
		return newCard;
	}

	/**
	 * Runs on its own thread; it uses JPEG quality 95 on Wi-Fi and 80 otherwise, saves the bitmap
	 * rotated by zrotation as the original, and writes a thumbnail plus an optional external copy
	 * from the raw bytes with savepic at 800 and 80.
	 */
	private class saveAsync implements Runnable {
		byte[] data;
		Bitmap saveBm = nowBm;

		public saveAsync(byte[] data) {
			this.data = data;
			mSaving = true;
			new Thread(this).start();

		}

		public void run() {
			ontake_pic = getPictureName();

			int svQuality;
			if (UsefulApi.getNetAvailable(mcApp) == ConnectivityManager.TYPE_WIFI) {
				svQuality = 95;
			} else {
				svQuality = 80;
			}
			// 原图保存
			File file = UploadPictureTool.getPicFile(mcApp, ontake_pic, false,
					false);
			picturePath = file != null ? file.getPath() : null;
			UploadPictureTool.setRotation(zrotation);
			UploadPictureTool.sub_saveBitmap(saveBm, file, svQuality);

			file = UploadPictureTool.getPicFile(mcApp, ontake_pic, true, false);
			UploadPictureTool.savepic(file, data, 800, 80);
			thumbnailPath = file != null ? file.getPath() : null;
			if (FileUtility.hasSdcard()) {
				file = UploadPictureTool.getPicFile(mcApp, ontake_pic, true,
						true);

				UploadPictureTool.savepic(file, data, 800, 80);
				externalCopyPath = file != null ? file.getPath() : null;
			}
			// When a back side replaces an existing one, the image loader's disk and memory
			// entries for the new file and the old back URLs are removed so the new back image is
			// loaded.
			if (CameraType == BACK) {
				if (oldCard != null) {
					if (oldCard.picb != null) {
						String backpath = CacheCardDetailApi.sub_getCutUrlBack(
								mcApp, oldCard);
						// 去缓存文件
						file = UploadPictureTool.getPicFile(mcApp, ontake_pic,
								false, false);
						String filepath = "file://"
								+ (file != null ? file.getPath() : null);

						DiskCacheUtils
								.removeFromCache(filepath, ImageLoader
										.getInstance().getDiskCache());
						MemoryCacheUtils.removeFromCache(filepath, ImageLoader
								.getInstance().getMemoryCache());

						DiskCacheUtils.removeFromCache(backpath, ImageLoader
								.getInstance().getDiskCache());
						MemoryCacheUtils.removeFromCache(backpath, ImageLoader
								.getInstance().getMemoryCache());

						// 去缓存文件
						String backpath1 = CacheCardDetailApi.sub_getUrlBack(
								mcApp, oldCard);
						DiskCacheUtils.removeFromCache(backpath1, ImageLoader
								.getInstance().getDiskCache());
						MemoryCacheUtils.removeFromCache(backpath1, ImageLoader
								.getInstance().getMemoryCache());
					}
				}
			}
			// Message 1 hides the progress bar on the main thread; mSaving is cleared only after
			// this.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);

			mSaving = false;
		}

	}

	  /**
	   * zrotation maps device orientation to a turn: 45–135 gives -90, 225–315 gives 90,
	   * everything else 0; for example, 90 gives -90, and the exact boundaries 45, 135, 225 and
	   * 315 fall to the else branch and give 0. arotation mirrors it after each update.
	   */
	  int zrotation = 0,arotation = 0;
	private OrientationEventListener mOrEventListener;
	/**
	 * Enabled from initData and disabled in onDestroy; save threads read zrotation when they apply
	 * the rotation.
	 */
	private void startOrientationChangeListener() {
	    mOrEventListener = new OrientationEventListener(this) {
	        @Override
	        public void onOrientationChanged(int rotation) {
	            if (((rotation >= 0) && (rotation < 45)) || (rotation > 315)) {
	            	zrotation = 0;
	            } else if ((rotation > 45) && (rotation < 135)) {
	            	zrotation = -90;
	            } else if ((rotation > 135) && (rotation < 225)) {
	            	zrotation =0;
	            } else if ((rotation > 225) && (rotation < 315)) {
	            	zrotation =90;
	            } else {
	            	zrotation =0;
	            } 
	            arotation = zrotation;
	        }
	    };

	    mOrEventListener.enable();
	}
	

	/**
	 * Created during construction on the main thread, so the save threads' messages are handled
	 * there.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Gallery version of saveAsync: it writes the same compressed bitmap stream to the original,
	 * thumbnail and optional external files; in BACK mode it dereferences oldCard, so that mode
	 * needs DEL_CARD.
	 */
	private class saveAsyncAlbumCard implements Runnable {
		public saveAsyncAlbumCard() {
			mSaving = true;
			new Thread(this).start();
		}

		@Override
		public void run() {
			ontake_pic = getPictureName();
			if (ontake_pic.contains("_a")) {
				hisalbumPhoto = albumPhoto;
			}
			// 原图保存
			InputStream is = UploadPictureTool
					.getSmallInputStream(albumPhotoBitMap);
			File file = UploadPictureTool.getPicFile(mcApp, ontake_pic, false,
					false);
			FileUtility.copyStream(is, file);
			picturePath = file != null ? file.getPath() : null;

			// 缩略图保存
			is = UploadPictureTool.getSmallInputStream(albumPhotoBitMap);
			file = UploadPictureTool.getPicFile(mcApp, ontake_pic, true, false);
			FileUtility.copyStream(is, file);
			thumbnailPath = file != null ? file.getPath() : null;

			// 系统图片copy
			if (FileUtility.hasSdcard()) {
				is = UploadPictureTool.getSmallInputStream(albumPhotoBitMap);
				file = UploadPictureTool.getPicFile(mcApp, ontake_pic, true,
						true);
				FileUtility.copyStream(is, file);
				externalCopyPath = file != null ? file.getPath() : null;
			}
			if (CameraType == BACK) {

				if (oldCard.picb != null) {
					String backpath = CacheCardDetailApi.sub_getCutUrlBack(
							mcApp, oldCard);
					// 去缓存文件
					file = UploadPictureTool.getPicFile(mcApp, ontake_pic,
							false, false);
					String filepath = "file://"
							+ (file != null ? file.getPath() : null);

					DiskCacheUtils.removeFromCache(filepath, ImageLoader
							.getInstance().getDiskCache());
					MemoryCacheUtils.removeFromCache(filepath, ImageLoader
							.getInstance().getMemoryCache());

					DiskCacheUtils.removeFromCache(backpath, ImageLoader
							.getInstance().getDiskCache());
					MemoryCacheUtils.removeFromCache(backpath, ImageLoader
							.getInstance().getMemoryCache());

					// 去缓存文件
					String backpath1 = CacheCardDetailApi.sub_getUrlBack(mcApp,
							oldCard);
					DiskCacheUtils.removeFromCache(backpath1, ImageLoader
							.getInstance().getDiskCache());
					MemoryCacheUtils.removeFromCache(backpath1, ImageLoader
							.getInstance().getMemoryCache());

				}
			}

			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
			mSaving = false;
		}

	}

	/**
	 * Attachment version of saveAsync: it writes to attachment storage with no thumbnail, and the
	 * external copy comes from the raw bytes at 1024 with the chosen quality.
	 */
	private class saveAttachmentAsync implements Runnable {
		byte[] data;
		Bitmap saveBm = nowBm;

		public saveAttachmentAsync(byte[] data) {
			this.data = data;
			mSaving = true;
			new Thread(this).start();

		}

		public void run() {
			ontake_pic = getPictureName();

			int svQuality;
			if (UsefulApi.getNetAvailable(mcApp) == ConnectivityManager.TYPE_WIFI) {
				svQuality = 95;
			} else {
				svQuality = 80;
			}
			// 原图保存
			File file = UploadPictureTool.getAttachmentFile(mcApp, ontake_pic,
					false, false);
			picturePath = file.getPath();
			UploadPictureTool.setRotation(zrotation);
			UploadPictureTool.sub_saveBitmap(saveBm, file, svQuality);

			if (FileUtility.hasSdcard()) {
				file = UploadPictureTool.getAttachmentFile(mcApp, ontake_pic,
						true, true);

				UploadPictureTool.savepic(file, data, 1024, svQuality);
				externalCopyPath = file.getPath();
			}
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);

			mSaving = false;
		}

	}

	/**
	 * Gallery version of saveAttachmentAsync, writing the compressed bitmap stream.
	 */
	private class saveAttachmentAsyncAlbumCard implements Runnable {
		public saveAttachmentAsyncAlbumCard() {
			mSaving = true;
			new Thread(this).start();
		}

		@Override
		public void run() {
			ontake_pic = getPictureName();
			if (ontake_pic.contains("_a")) {
				hisalbumPhoto = albumPhoto;
			}
			// 原图保存
			InputStream is = UploadPictureTool
					.getSmallInputStream(albumPhotoBitMap);
			File file = UploadPictureTool.getAttachmentFile(mcApp, ontake_pic,
					false, false);
			FileUtility.copyStream(is, file);
			picturePath = file.getPath();

			// 系统图片copy
			if (FileUtility.hasSdcard()) {
				is = UploadPictureTool.getSmallInputStream(albumPhotoBitMap);
				file = UploadPictureTool.getAttachmentFile(mcApp, ontake_pic,
						true, true);
				FileUtility.copyStream(is, file);
				externalCopyPath = file != null ? file.getPath() : null;
			}

			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
			mSaving = false;
		}

	}

	/**
	 * Turns the visible side buttons from 0 to zrotation, giving each its own AnimationSet with
	 * fillAfter so it stays turned; a click request is instant and runs only when arotation is
	 * non-zero, otherwise the turn takes 500 ms and runs only when arotation differs from
	 * zrotation.
	 */
	public void ImageAnimation(Boolean isonclic) {
		RotateAnimation animation_rotate = new RotateAnimation(0, zrotation,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		RotateAnimation animation_rotate1 = new RotateAnimation(0, zrotation,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		RotateAnimation animation_rotate2 = new RotateAnimation(0, zrotation,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		RotateAnimation animation_rotate3 = new RotateAnimation(0, zrotation,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation_rotate.setRepeatCount(0);
		animation_rotate1.setRepeatCount(0);
		animation_rotate2.setRepeatCount(0);
		animation_rotate3.setRepeatCount(0);
		if (isonclic) {
			animation_rotate.setDuration(0);
			animation_rotate1.setDuration(0);
			animation_rotate2.setDuration(0);
			animation_rotate3.setDuration(0);
		} else {
			animation_rotate.setDuration(500);
			animation_rotate1.setDuration(500);
			animation_rotate2.setDuration(500);
			animation_rotate3.setDuration(500);
		}

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(animation_rotate);

		AnimationSet animationSet1 = new AnimationSet(true);
		animationSet1.setFillAfter(true);
		animationSet1.addAnimation(animation_rotate1);

		AnimationSet animationSet2 = new AnimationSet(true);
		animationSet2.setFillAfter(true);
		animationSet2.addAnimation(animation_rotate2);

		AnimationSet animationSet3 = new AnimationSet(true);
		animationSet3.setFillAfter(true);
		animationSet3.addAnimation(animation_rotate3);

		if (isonclic) {
			if (arotation != 0) {
				if (album_btn.isShown()) {
					album_btn.startAnimation(animationSet);
				}
				if (finish_btn.isShown()) {
					finish_btn.startAnimation(animationSet1);
				}
				if (close_btn.isShown()) {
					close_btn.startAnimation(animationSet2);
				}

				if (retake_btn.isShown()) {
					retake_btn.startAnimation(animationSet3);
				}
			}
		} else {
			if (arotation != zrotation) {
				if (album_btn.isShown()) {
					album_btn.startAnimation(animationSet);
				}
				if (finish_btn.isShown()) {
					finish_btn.startAnimation(animationSet1);
				}
				if (close_btn.isShown()) {
					close_btn.startAnimation(animationSet2);
				}

				if (retake_btn.isShown()) {
					retake_btn.startAnimation(animationSet3);
				}
			}
		}
	}

	/**
	 * Called on the save thread; it stamps ontake_time and chooses the id: a back side keeps the
	 * front's uuid so both sides share it, BACK reuses oldCard.cid when it has a createtime and
	 * non-empty cid, attachments always get a new uuid, and manual input uses oldCard.cid.
	 */
	public String getPictureName() {
		ontake_time = mcApp.netTime.getNetTime();
		switch (CameraType) {
		case COMMON:
		case HISTORY:
			if (!isVerso) {
				ontake_uuid = UUID.randomUUID().toString().toUpperCase();
			}
			break;
		case BACK:
			if (oldCard != null && oldCard.createtime != null && !oldCard.cid.equals("")) {
				ontake_uuid = oldCard.cid;
			}
			break;
		case PERSON:
			ontake_time = mcApp.netTime.getNetTime();
			if (!isVerso) {
				ontake_uuid = UUID.randomUUID().toString().toUpperCase();
			}
			break;
		case ATTACHMENT:
			ontake_time = mcApp.netTime.getNetTime();
			ontake_uuid = UUID.randomUUID().toString().toUpperCase();
			break;
		case MANUALINPUTFRONT:
		case MANUALINPUTBACK:
			ontake_time = mcApp.netTime.getNetTime();
			ontake_uuid = oldCard.cid;
			break;
		}
		ontake_pic = UploadPictureTool.getPicString(ontake_time, ontake_uuid,
				oldCard != null, isVerso, CameraType);
		return ontake_pic;
	}

	/**
	 * Rounds density-scaled values to the nearest int: 10 at density 2.75 gives 28.
	 */
	public int dip2px(double dipValue) {
		final float scale = getScreenScale();
		int r = (int) (dipValue * scale + 0.5);
		return r;
	}

	/**
	 * Falls back to scale 1 if the resources cannot be read.
	 */
	public float getScreenScale() {
		try {
			return getResources().getDisplayMetrics().density;
		} catch (Throwable ignored) {
		}
		return 1;
	}

	/**
	 * Confirming deletes the pending files and finishes without setting a result.
	 */
	public void showNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.check_network);
		builder.setMessage(R.string.up_no_network);
		builder.setPositiveButton(R.string.common_text_ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePic();
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Clears the "myinfo" preferences, then stores the sibling paths made by replacing the last
	 * character of picturePath, so ".../X_a" becomes ".../X_p" and ".../X_b"; each path is stored
	 * only if that file exists.
	 */
	public void saveXmlMyInfo() {
		if (picturePath != null && updata) {
			mySharedPreferences.edit().clear().apply();
			// 个人版名片
			String ismycardpath_p = picturePath.substring(0,
					picturePath.length() - 1) + "p";
			File cardpath_p = new File(ismycardpath_p);
			Log.i("savemycard", "ismycardpath_p==" + ismycardpath_p
					+ "cardpath_p.exists()==" + cardpath_p.exists());
			if (cardpath_p.exists()) {
				mySharedPreferences.edit()
						.putString("ismycardpath_p", ismycardpath_p).apply();
			}

			// 保存b版
			String ismycardpath_b = picturePath.substring(0,
					picturePath.length() - 1) + "b";
			File cardpath_b = new File(ismycardpath_b);
			Log.i("savemycard", "ismycardpath_b==" + ismycardpath_b
					+ "cardpath_b.exists()==" + cardpath_b.exists());
			if (cardpath_b.exists()) {
				mySharedPreferences.edit()
						.putString("ismycardpath_b", ismycardpath_b).apply();
			}

			// 保存相机拍摄最新的名片
			if (updata) {

				mySharedPreferences.edit()
						.putString("local_uuid", ontake_uuid)
						.apply();
				// 更新名片库名片
				DataItemDetail item = new DataItemDetail();
				RtMyInfo.saveLocalPreferences(mcApp, newCard, item);
			}

		}
	}

	/**
	 * Only for an old card whose pic ends in "_p"; it records the back path and, when something
	 * was uploaded, rebuilds the card with hisalbumPhoto for the local preferences.
	 */
	public void saveXmlBackMyInfo(ModCard oldCard) {
		Log.i("savemyinfo", "oldCard.pic==" + oldCard.pic + "picturePath=="
				+ picturePath);
		if (picturePath != null && oldCard != null) {
			if (oldCard.pic.endsWith("_p")) {
				// 保存b版
				String ismycardpath_b = picturePath.substring(0,
						picturePath.length() - 1) + "b";
				File cardpath_b = new File(ismycardpath_b);
				Log.i("savemyinfo", "cardpath_b.exists()==" + cardpath_b.exists());
				if (cardpath_b.exists()) {
					Log.i("savemyinfo", "ismycardpath_b==" + ismycardpath_b);
					mySharedPreferences
							.edit()
							.putString("ismycardpath_b", ismycardpath_b).apply();
				}
				if (updata) {

					mySharedPreferences
							.edit()
							.putString("local_uuid",
									ontake_uuid).apply();
					ModCard newCard = UploadPictureTool.buildNewCard(mcApp, ontake_uuid,
							ontake_pic, ontake_time, hisalbumPhoto);
					// 更新名片库名片
					DataItemDetail item = new DataItemDetail();
					RtMyInfo.saveLocalPreferences(mcApp, newCard, item);
				}
			}
		}
	}

	/**
	 * Clears picturePath and ontake_pic so finish sees no pending picture; thumbnailPath and
	 * externalCopyPath keep their values.
	 */
	private void deletePic() {
		if (picturePath != null && !picturePath.equals("")) {
			// 原图删除
			File picfile = new File(picturePath);
			if (picfile.exists()) {
				picfile.delete();
			}
		}
		if (thumbnailPath != null && !thumbnailPath.equals("")) {
			File thumbnailFile = new File(thumbnailPath);
			if (thumbnailFile.exists()) {
				thumbnailFile.delete();
			}
		}
		if (externalCopyPath != null && !externalCopyPath.equals("")) {
			File externalCopyFile = new File(externalCopyPath);
			if (externalCopyFile.exists()) {
				externalCopyFile.delete();
			}
		}

		picturePath = "";
		ontake_pic = "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRe = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A hidden take button means a shot is under review, so its files are deleted before
			// leaving; back returns false without calling super.
			if (!take_ib.isShown()) {
				deletePic();
			}
			exitCamera();

		} else {
			bRe = super.onKeyDown(keyCode, event);
		}
		return bRe;
	}

	public static final String DEL_CARD = "DEL_CARD";
	public static final String ATTACHMENT_LIST = "LIST";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOrEventListener != null) {
			mOrEventListener.disable();
		}
		mcApp.camLcUp.end();
	}

	protected void base_onCreate() {

	}

	@Override
	protected void onCatchException(Exception e) {
		super.onCatchException(e);
		LogUtil.print(e);
	}
}
