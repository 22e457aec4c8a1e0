/*
 * Lets the user adjust the four corners of a card photo (front or back, chosen by the "index"
 * extra) and submit them. initData loads the cached image, scales it to fit the EditAnimationView
 * area and centres it on a white background. It then asks the upload server, or the GD endpoint
 * when the ping fails, for detected corners, while GetSourceBitmapTask learns the original's pixel
 * size. Server callbacks and load failures only post numbered messages to EditPhotoHandler, which
 * places the corners and enables the buttons. Corners travel in source-image pixels and are mapped
 * to screen positions and back through the scale and margins stored in mEditPhoto.
 */
package cn.meldetro.app.carddetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.CameraPoint;
import cn.meldetro.app.carddetail.view.EditAnimationView;
import cn.meldetro.app.carddetail.view.EditPhoto;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.BitmapApi;
import cn.meldetro.ctrl.api.UploadPictureOnce;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.httpup.HttpBack;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditPhotoActivity extends MCBaseActivity implements View.OnClickListener
{

	private EditAnimationView mAnimationView;// 定义动画显示的View
	private ProgressDialog mEditPhotoProgress;// 请稍后....

	private TextView mCancelTextView, mFinishedTextView;
	private ImageView mShowImageView;
	private ProgressBar mProgressBar;

	protected Bitmap bm = null;

	/**
	 * Corner points. After getPoints they hold source-image pixels until pointToScreen maps them.
	 * Handler case 2 writes screen coordinates into them directly, and onClick replaces them with
	 * source-pixel copies of the view's corners.
	 */
	private CameraPoint mLeftTopCameraPoint = new CameraPoint();// 左上锚点
	private CameraPoint mLeftBottomCameraPoint = new CameraPoint();// 左下锚点
	private CameraPoint mRightTopCameraPoint = new CameraPoint();// 右上锚点
	private CameraPoint mRightBottomCameraPoint = new CameraPoint();// 右下锚点

	private String mEditPhotoPath = "";
	private String mEditPhotoCutPath = "";// A面利用裁边后的图片
	/**
	 * Shared geometry: the displayed bitmap size, the equal margins that centre it in the edit
	 * area, the area size, and the original's size that GetSourceBitmapTask fills in later. A
	 * source size of 0 means it is not yet known.
	 */
	private EditPhoto mEditPhoto = new EditPhoto();
	private ModCard card = new ModCard();
	private int mIndex = 0;
	/**
	 * Set to "a" or "b" only after the image has loaded; while it is empty the finish button does
	 * nothing.
	 */
	private String mType = "";
	private Boolean mIsMyInfo = false;

	@Override
	public void initViews()
	{
		mAnimationView = (EditAnimationView) findViewById(R.id.editphoto_point_view);// 动画区域
		mAnimationView.setVisibility(View.GONE);
		mCancelTextView = (TextView) findViewById(R.id.editphoto_close_btn);
		mCancelTextView.setOnClickListener(this);
		mFinishedTextView = (TextView) findViewById(R.id.editphoto_finish);
		mFinishedTextView.setOnClickListener(this);
		// Both buttons stay disabled until handler message 4 is posted, either on load failure or
		// when the corner request answers.
		mCancelTextView.setEnabled(false);
		mFinishedTextView.setEnabled(false);

		mShowImageView = (ImageView) findViewById(R.id.editphoto_showimage_iv);// 识别图片
		mProgressBar = (ProgressBar) findViewById(R.id.editcard_loading);

	}

	@Override
	public void initData()
	{
		// The extras "index", "ismyinfo" and "card" are read unconditionally. Index 0 selects the
		// first-face URLs; any other value selects the second face.
		mIndex = getIntent().getExtras().getInt("index");
		mIsMyInfo = getIntent().getExtras().getBoolean("ismyinfo");
		card = (ModCard) getIntent().getExtras().getSerializable("card");
		if (mIndex==0)
		{
			mEditPhotoPath = CacheCardDetailApi.sub_getUrl(mcApp, card);
			mEditPhotoCutPath = CacheCardDetailApi.sub_getQUrl(mcApp, card);
		} else
		{
			mEditPhotoPath = CacheCardDetailApi.sub_getUrlBack(mcApp, card);
			mEditPhotoCutPath = CacheCardDetailApi.sub_getCutUrlBack(mcApp, card);
		}

		LogUtil.print("jdoe index=" + mIndex + ";cid=" + card.cid + ";mEditPhotoPath=" + mEditPhotoPath);

		// Later steps read the file back from the loader's disk cache under this same path: both
		// uploads and GetSourceBitmapTask.
		ImageLoader.getInstance().displayImage(mEditPhotoPath, mShowImageView, ImageLoaderUtil.getOptions(), new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String s, View view)
			{

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason)
			{
				// On failure a placeholder is shown and the buttons are enabled. mType stays
				// empty, so finish has no effect and only close works.
				mShowImageView.setImageResource(R.drawable.wufashibie);
				mShowImageView.setVisibility(View.VISIBLE);
				sendMessageNum(4);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				if (loadedImage!=null)
				{
					mShowImageView.setImageBitmap(loadedImage);
					// Worked example: on a 1080x1920 area, a 2000x1200 photo becomes 1080x648.
					// That leaves a horizontal space of 0, and each vertical margin is
					// (1920-648)/2 = 636.
					Bitmap newbitmap = checkShowImage(loadedImage);
					mEditPhoto.setHeight(newbitmap.getHeight());
					mEditPhoto.setWidth(newbitmap.getWidth());
					float horizontal_space = mAnimationView.getScreenPixelsWidth()-newbitmap.getWidth();
					mEditPhoto.setLeft_space(horizontal_space/2);
					mEditPhoto.setRight_space(horizontal_space/2);
					float vertical_space = mAnimationView.getScreenPixelsHeight()-newbitmap.getHeight();
					mEditPhoto.setTop_space(vertical_space/2);
					mEditPhoto.setBottom_space(vertical_space/2);
					mEditPhoto.setEditphoto_area_width(mAnimationView.getScreenPixelsWidth());// 编辑区域宽度
					mEditPhoto.setEditphoto_area_height(mAnimationView.getScreenPixelsHeight());// 编辑区域高
					LogUtil.print("jdoe EditPhotoActivity mAnimationView getScreenPixelsHeight="+mAnimationView.getScreenPixelsHeight());
					LogUtil.print("jdoe EditPhotoActivity  mEditPhoto.getEditphoto_area_width()="+mEditPhoto.getEditphoto_area_width()+";mEditPhoto.getEditphoto_area_height()="+mEditPhoto.getEditphoto_area_height());
					// The whole edit area is filled white and the scaled photo is drawn at its
					// margins. The animation view therefore draws corners in the same coordinates
					// pointToScreen produces.
					Bitmap bitmap = Bitmap.createBitmap((int)mEditPhoto.getEditphoto_area_width(), (int)mEditPhoto.getEditphoto_area_height(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(newbitmap, mEditPhoto.getLeft_space(), mEditPhoto.getTop_space(), null);
					mAnimationView.setBackgroudBitmap(bitmap);
					LogUtil.print("jdoe EditPhotoActivity mEditPhoto=" + CardDetailUtility.getPropertyString(mEditPhoto));
					if (mIndex==0)
					{
						mType = "a";
					} else
					{
						mType = "b";
					}

					// The first request sends type "5" with an empty position, and its reply is
					// parsed by getPoints for detected corners.
					UploadPictureTool.safePing(mcApp, new UploadPictureTool.PingListener(){
						@Override
						public void onPingBack(UploadPictureOnce.PingType pType, String m)
						{
							boolean isToGD = pType == UploadPictureOnce.PingType.FAIL;
							File mPicFile = ImageLoader.getInstance().getDiskCache().get(mEditPhotoPath);
							if (isToGD)
							{
								mcApp.httpUtil.requestGDUploadEditCard((card.cid), card.source, mPicFile, mType, "5", "", new HttpBack<RpBase>(){
									@Override
									public void onHttpBack(RpBase data, int code, String info)
									{
										getPoints(data, code);

									}
								});

							} else
							{
								mcApp.httpUtil.requestUploadEditCard((card.cid), card.source, mPicFile, mType, "5", "", new HttpBack<RpBase>(){
									@Override
									public void onHttpBack(RpBase data, int code, String info)
									{
										getPoints(data, code);

									}
								});

							}

						}
					});
					// Runs alongside the ping, so the source size may arrive before or after the
					// corners; handler case 1 falls back to defaults if it arrives later.
					new GetSourceBitmapTask().execute(mEditPhotoPath);

				}
			}

			@Override
			public void onLoadingCancelled(String s, View view)
			{

			}
		});
		setStatusbarColor(Color.parseColor("#000000"));
	}

	/**
	 * 确保需要编辑的图片小于屏幕的长宽
	 * 
	 * @param bitmap
	 * @return 缩放后的图片
	 */
	private Bitmap checkShowImage(Bitmap bitmap)
	{
		Bitmap newbitmap = null;
		if (bitmap!=null)
		{
			// If the width-fitted height still fits, the image is fitted to the width: 2000x1200
			// on 1080x1920 gives 1080 x 1080*1200/2000 = 648. Otherwise a too-tall image is fitted
			// to the height: 800x2400 gives 1920*800/2400 = 640 x 1920. Smaller images are
			// returned unchanged. Integer division truncates.
			if (bitmap.getWidth()>mAnimationView.getScreenPixelsWidth()&&(mAnimationView.getScreenPixelsWidth()*bitmap.getHeight())/bitmap.getWidth()<=mAnimationView.getScreenPixelsHeight())
			{
				int newwidth = mAnimationView.getScreenPixelsWidth();
				int newheight = (mAnimationView.getScreenPixelsWidth()*bitmap.getHeight())/bitmap.getWidth();
				newbitmap = CardDetailUtility.zoomImg(bitmap, newwidth, newheight);
			} else if (bitmap.getHeight()>mAnimationView.getScreenPixelsHeight())
			{
				int newwidth = (mAnimationView.getScreenPixelsHeight()*bitmap.getWidth())/bitmap.getHeight();
				int newheight = mAnimationView.getScreenPixelsHeight();
				newbitmap = CardDetailUtility.zoomImg(bitmap, newwidth, newheight);
			} else
			{
				newbitmap = bitmap;
			}
		}
		return newbitmap;

	}

	/**
	 * On success with a position, expects at least eight "_"-separated numbers ordered left-top,
	 * right-top, left-bottom, right-bottom (x then y), and posts 1. A nonzero code posts 2 for
	 * default corners, and an empty position posts neither. Message 4 is always posted to end
	 * loading.
	 */
	private void getPoints(RpBase rteditsourcecard, int code)
	{
		if (code==0)
		{
			String position = rteditsourcecard.data.position;
			if (!TextUtils.isEmpty(position))
			{
				List<String> points = new ArrayList<String>();
				Collections.addAll(points, position.split("_"));
				mLeftTopCameraPoint.setX(CardDetailUtility.getFloat(points.get(0)));
				mLeftTopCameraPoint.setY(CardDetailUtility.getFloat(points.get(1)));
				mRightTopCameraPoint.setX(CardDetailUtility.getFloat(points.get(2)));
				mRightTopCameraPoint.setY(CardDetailUtility.getFloat(points.get(3)));
				mLeftBottomCameraPoint.setX(CardDetailUtility.getFloat(points.get(4)));
				mLeftBottomCameraPoint.setY(CardDetailUtility.getFloat(points.get(5)));
				mRightBottomCameraPoint.setX(CardDetailUtility.getFloat(points.get(6)));
				mRightBottomCameraPoint.setY(CardDetailUtility.getFloat(points.get(7)));
				sendMessageNum(1);
			}
		} else
		{
			sendMessageNum(2);
		}
		sendMessageNum(4);
	}

	private void sendMessageNum(int num)
	{
		Message msg = new Message();
		msg.what = num;
		EditPhotoHandler.sendMessage(msg);
	}

	// 1: 显示识别出的锚点 2: 显示默认锚点 3: 隐藏提示框 4: 加载结束
	Handler EditPhotoHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// Detected corners are in source pixels and cannot be scaled without the
					// original's size, which is still 0 until GetSourceBitmapTask finishes, so
					// default corners are used instead.
					if (mEditPhoto.getSource_width()<=0||mEditPhoto.getSource_height()<=0)
					{
						sendMessageNum(2);
						break;
					}
					mAnimationView.setDrawRectCameraPoint(pointToScreen(mLeftTopCameraPoint), pointToScreen(mRightTopCameraPoint), pointToScreen(mRightBottomCameraPoint), pointToScreen(mLeftBottomCameraPoint));
					mAnimationView.setVisibility(View.VISIBLE);
					break;
				case 2:
					// The default frame is inset one eighth of the displayed photo on each side.
					// For 1080x648 with a top margin of 636, left-top becomes (135, 717) and
					// right-bottom becomes (945, 1203).
					float offset_x = mEditPhoto.getWidth()/8.0F;
					float offset_y = mEditPhoto.getHeight()/8.0F;
					mLeftTopCameraPoint.setX(mEditPhoto.getLeft_space()+offset_x);
					mLeftTopCameraPoint.setY(mEditPhoto.getTop_space()+offset_y);

					mLeftBottomCameraPoint.setX(mEditPhoto.getLeft_space()+offset_x);
					mLeftBottomCameraPoint.setY(mEditPhoto.getTop_space()+mEditPhoto.getHeight()-offset_y);

					mRightTopCameraPoint.setX(mEditPhoto.getLeft_space()+mEditPhoto.getWidth()-offset_x);
					mRightTopCameraPoint.setY(mEditPhoto.getTop_space()+offset_y);

					mRightBottomCameraPoint.setX(mEditPhoto.getLeft_space()+mEditPhoto.getWidth()-offset_x);
					mRightBottomCameraPoint.setY(mEditPhoto.getTop_space()+mEditPhoto.getHeight()-offset_y);
					mAnimationView.setDrawRectCameraPoint(mLeftTopCameraPoint, mRightTopCameraPoint, mRightBottomCameraPoint, mLeftBottomCameraPoint);
					mAnimationView.setVisibility(View.VISIBLE);
					break;
				case 3:
					hideTips();
					break;
				case 4:
					mProgressBar.setVisibility(View.GONE);
					mCancelTextView.setEnabled(true);
					mFinishedTextView.setEnabled(true);
					break;
			}
		}
	};

	/**
	 * Scales a source-pixel point to the displayed size, then adds the margins. With a 2000x1200
	 * source shown at 1080x648 and a top margin of 636, (1000, 600) becomes (540, 324 + 636 =
	 * 960).
	 */
	private CameraPoint pointToScreen(CameraPoint point)
	{
		CameraPoint camerapoint = new CameraPoint();
		float offset_x = mEditPhoto.getLeft_space();
		float offset_y = mEditPhoto.getTop_space();
		LogUtil.print("jdoe EditPhotoActivity offset_y="+offset_y+";jdoe EditPhotoActivity="+mEditPhoto.getTop_space());
		LogUtil.print("jdoe EditPhotoActivity point.getX()="+point.getX()+";point.getY()="+point.getY());
		camerapoint.setX(point.getX()*mEditPhoto.getWidth()/mEditPhoto.getSource_width()+offset_x);
		camerapoint.setY(point.getY()*mEditPhoto.getHeight()/mEditPhoto.getSource_height()+offset_y);
		LogUtil.print("jdoe EditPhotoActivity camerapoint.getX()="+camerapoint.getX()+";camerapoint.getY()="+camerapoint.getY());
		return camerapoint;
	}

	/**
	 * Inverse of pointToScreen: subtracts the margins, then scales by source over displayed size,
	 * so (540, 960) returns to (1000, 600).
	 */
	private CameraPoint screenToPoint(CameraPoint point)
	{
		CameraPoint camerapoint = new CameraPoint();
		float offset_x = mEditPhoto.getLeft_space();
		float offset_y = mEditPhoto.getTop_space();
		camerapoint.setX((point.getX()-offset_x)*mEditPhoto.getSource_width()/mEditPhoto.getWidth());
		camerapoint.setY((point.getY()-offset_y)*mEditPhoto.getSource_height()/mEditPhoto.getHeight());
		return camerapoint;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.editphoto_close_btn:
				finish();
				break;
			case R.id.editphoto_finish:
				// Finish needs a loaded image (mType set) and a known source size; otherwise the
				// click is ignored.
				if (TextUtils.isEmpty(mType)||mEditPhoto.getSource_width()<=0||mEditPhoto.getSource_height()<=0)
					break;
				if (UsefulApi.isNetAvailable(mcApp))
				{
					// The view's corners are screen positions and are converted back to source
					// pixels before sending.
					mLeftTopCameraPoint = screenToPoint(mAnimationView.getmLeftTopCameraPoint());
					mLeftBottomCameraPoint = screenToPoint(mAnimationView.getmLeftBottomCameraPoint());
					mRightTopCameraPoint = screenToPoint(mAnimationView.getmRightTopCameraPoint());
					mRightBottomCameraPoint = screenToPoint(mAnimationView.getmRightBottomCameraPoint());

					// Uses the same order getPoints parses: left-top, right-top, left-bottom,
					// right-bottom, x before y, joined by "_".
					String position = mLeftTopCameraPoint.getX()+"_"+mLeftTopCameraPoint.getY()+"_"+mRightTopCameraPoint.getX()+"_"+mRightTopCameraPoint.getY()+"_"+mLeftBottomCameraPoint.getX()+"_"+mLeftBottomCameraPoint.getY()+"_"+mRightBottomCameraPoint.getX()+"_"+mRightBottomCameraPoint.getY();
					LogUtil.print("jdoe EditPhotoActivity position="+position);
					final String positionvalue = position;
					showTips(getString(R.string.editcard_activity_upload_file));
					// 此处启用了线程回调，每张照片上传前都需要先请求是否可以使用公司服务器上传，如果可以则走公司服务器，如果不可以走
					// GD服务器
					UploadPictureTool.safePing(mcApp, new UploadPictureTool.PingListener(){
						@Override
						public void onPingBack(UploadPictureOnce.PingType pType, String m)
						{
							boolean isToGD = pType == UploadPictureOnce.PingType.FAIL;
							File mPicFile = ImageLoader.getInstance().getDiskCache().get(mEditPhotoPath);
							if (isToGD)
							{
								// The submit sends type "7" with the edited position, and both
								// routes end in dealSubmitCard.
								mcApp.httpUtil.requestGDUploadEditCard((card.cid), card.source, mPicFile, mType, "7", positionvalue, new HttpBack<RpBase>(){
									@Override
									public void onHttpBack(RpBase data, int code, String info)
									{
										dealSubmitCard(code);
									}
								});
							} else
							{
								mcApp.httpUtil.requestUploadEditCard((card.cid), card.source, mPicFile, mType, "7", positionvalue, new HttpBack<RpBase>(){
									@Override
									public void onHttpBack(RpBase data, int code, String info)
									{
										dealSubmitCard(code);
									}
								});
							}

						}
					});
				} else
				{
					new AlertDialog.Builder(this).setTitle(getString(R.string.check_network)).setMessage(getString(R.string.no_network)).setPositiveButton(getString(R.string.common_text_ok), null).show();
				}
				break;
		}
	}

	/**
	 * On success, removes the cut image and card.logopic from ImageLoader's disk and memory caches
	 * so they are fetched again. It then broadcasts "editcard.finish", sets the refresh flag for
	 * the front of the user's own card, and closes. On failure, default corners are shown again.
	 * The progress dialog is hidden in both cases.
	 */
	private void dealSubmitCard(int code)
	{
		if (code==0)
		{
			DiskCacheUtils.removeFromCache(mEditPhotoCutPath, ImageLoader.getInstance().getDiskCache());
			MemoryCacheUtils.removeFromCache(mEditPhotoCutPath, ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(card.logopic, ImageLoader.getInstance().getDiskCache());
			MemoryCacheUtils.removeFromCache(card.logopic, ImageLoader.getInstance().getMemoryCache());
			Intent intent = new Intent();
			intent.setAction("editcard.finish");
			sendBroadcast(intent);
			if (mIndex==0&&mIsMyInfo)
				CardDetailUtility.setOldCardInfo(mcApp, AppSettingStore.EDITCARD_REFRESH_LOGOPIC);
			finish();
		} else
		{
			sendMessageNum(2);
		}
		sendMessageNum(3);
	}

	/**
	 * Decodes the disk-cached original only to record its pixel size in mEditPhoto, then recycles
	 * it. If decoding yields null, the size stays 0, corner mapping falls back to defaults and
	 * finish is ignored.
	 */
	public class GetSourceBitmapTask extends SilentTask
	{
		private Bitmap mSourceBitmap = null;

		@Override
		protected DataItemResult doInBackground(String... params)
		{
			File mPicFile = ImageLoader.getInstance().getDiskCache().get(params[0]);
			mSourceBitmap = BitmapApi.funGetPic(mPicFile, 0, 0, 0, 0);
			return null;
		}

		@Override
		protected void onTaskFinished(DataItemResult result)
		{
			if (mSourceBitmap!=null)
			{
				mEditPhoto.setSource_height(mSourceBitmap.getHeight());
				mEditPhoto.setSource_width(mSourceBitmap.getWidth());
				recycle(mSourceBitmap);
			}
			LogUtil.print("jdoe EditPhotoActivity mEditPhoto1="+CardDetailUtility.getPropertyString(mEditPhoto));
		}
	}

	static void recycle(Bitmap bm)
	{
		if (bm!=null)
			bm.recycle();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mAnimationView.closeTimer();
	}

	private void showTips(String tipmsg)
	{
		// One dialog is created lazily and reused for every message; hideTips dismisses it only if
		// it exists.
		if (mEditPhotoProgress==null)
		{
			mEditPhotoProgress = new ProgressDialog(this);
		}
		mEditPhotoProgress.setMessage(tipmsg);
		mEditPhotoProgress.setCanceledOnTouchOutside(false);
		mEditPhotoProgress.show();
	}

	private void hideTips()
	{
		if (mEditPhotoProgress!=null)
			mEditPhotoProgress.dismiss();
	}
}
