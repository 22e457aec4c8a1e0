/*
 * Builds vCard 3.0 text from a card, turns it into a QR image stored on external storage, and
 * shows it in a centered popup with the card's header, name and duty. The constructor inflates the
 * layout and builds the popup once. setCard fills the content and should run before showWindow. If
 * an image file for the same text already exists it is reused; otherwise a background thread
 * writes it and the display step is posted back to the UI thread. The matte's visibility and the
 * callback's setTitleBarColor are kept in step: true when shown, false when dismissed or when the
 * matte is clicked.
 */
package cn.meldetro.app.carddetail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.BaseDetailActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.Md5Util;
import cn.meldetro.module.util.QRCodeUtil;
import cn.meldetro.module.widget.BitmapUtil;

import java.io.File;

/**
 * Popup showing the card's header, name, duty and a QR code of its vCard. mMatte is shown while
 * the popup is open, and clicking it closes the popup.
 */
public class CardQrCodePopupWindow implements OnClickListener {

	/**
	 * Created once in initPopWindow and reused for every show and dismiss.
	 */
	private PopupWindow mPopupWindow = null;

	private InputMethodManager mInput = null;

	private CardHeaderView mCardHeaderView;
	private TextView mName;
	private TextView mPosition;
	private ImageView mQRImageView;

	private View mLayout = null;

	private Context mContext = null;

	private View mMatte = null;

	private CardQrCodeCallBack mCardQrCodeCallBack = null;

	private ModCard mCard;

	/**
	 * The context is cast to MCBaseActivity in setCard and to BaseDetailActivity when an image
	 * must be generated, so it must be an activity of both kinds.
	 */
	public CardQrCodePopupWindow(Context mContext, View matte) {
		this.mContext = mContext;
		this.mMatte = matte;

		initView();
	}

	/**
	 * A null card leaves the previous content and image in place.
	 */
	public void setCard(ModCard card) {
		this.mCard = card;
		if (mCard != null) {
			MCApplication mcApplication = ((MCBaseActivity) mContext).mcApp;
			mCardHeaderView.setCard(mcApplication, mCard, mCard.logopic);
			mName.setText(mCard.name);
			mPosition.setText(mCard.duty);

			// Each property is prefixed with a newline, so the text starts with a blank line and
			// ends with END:VCARD.
			StringBuffer sb = new StringBuffer();
			sb.append("\nBEGIN:VCARD");
			sb.append("\nVERSION:3.0");
			sb.append("\nFN:" + mCard.name);// 姓名

			sb.append("\nORG:" + mCard.coname); // 单位名称

			sb.append("\nTITLE:" + mCard.duty); // 职位

			/** 公司电话 */
			sb.append("\nTEL;TYPE=WORK,VOICE:" + mCard.tel1);

			/** 手机号码 */
			sb.append("\nTEL;TYPE=CELL,VOICE:" + mCard.mobile1);

			/** 单位地址 */
			sb.append("\nADR;TYPE=WORK:;;" + mCard.coaddr);

			/** 邮箱 */
			sb.append("\nEMAIL;TYPE=PREF,INTERNET:" + mCard.email1);

			/** 公司主页 */
			String[] cowebarray = mCard.cowebs.split(",");
			// Only the first comma-separated site is used: "a.com,b.com" gives URL:a.com. A value
			// of only commas splits to an empty array, so the length check leaves the URL empty.
			String cowebstring = "";
			if (cowebarray.length > 0) {
				cowebstring = cowebarray[0];
			}

			sb.append("\nURL:" + cowebstring);
			sb.append("\nEND:VCARD");
			setCodeImage(sb.toString());
		}
	}

	/**
	 * Inflated without a parent; the popup wraps the layout's own size.
	 */
	private void initView() {
		mLayout = LayoutInflater.from(mContext).inflate(
				R.layout.view_card_qrcode_dialog_layout, null);

		mCardHeaderView = (CardHeaderView) mLayout
				.findViewById(R.id.card_qrcode_contact_header_layout);
		mName = (TextView) mLayout.findViewById(R.id.card_qrcode_contact_name);
		mPosition = (TextView) mLayout
				.findViewById(R.id.card_qrcode_contact_position);
		mQRImageView = (ImageView) mLayout
				.findViewById(R.id.card_qrcode_contact_qr_imageview);

		initPopWindow();
	}

	private void setCodeImage(final String vcard) {

		// The file name is the MD5 of the whole vCard text, so any change to a field gives a new
		// file, and identical text reuses the old one.
		final String filePath = Environment.getExternalStorageDirectory()
				+ File.separator + "meldetro" + File.separator + "carddetails"
				+ File.separator + Md5Util.generate(vcard);

		// The folder must exist before the existence check and before the QR writer saves into it.
		checkdir();
		if (isFileExist(filePath)) {
			setImageView(filePath);
		} else {
			// Generation runs off the UI thread at 178dp square, converted to pixels for this
			// device.
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean isCreateSuccess = QRCodeUtil.createQRImage(
							vcard,
							AppUtil.dip2px(mContext, 178),
							AppUtil.dip2px(mContext, 178),
							filePath);
					// If creation fails, nothing is posted and the image view keeps its old
					// content; a later setCard tries again.
					if (isCreateSuccess) {

						((BaseDetailActivity) mContext)
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										setImageView(filePath);
									}
								});
					}
				}
			}).start();
		}
	}

	/**
	 * Decodes the saved file each time instead of keeping a bitmap in a field.
	 */
	private void setImageView(final String filePath) {

		BitmapUtil bitmapUtil = new BitmapUtil();
		Bitmap bitmap = bitmapUtil.getBitmapForPath(filePath);
		mQRImageView.setImageBitmap(bitmap);
	}

	private void initPopWindow() {
		// A background drawable is set so that touches outside the popup can dismiss it.
		mPopupWindow = new PopupWindow(mLayout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Runs on every dismissal, including outside touches and the back key, so the matte and
		// title bar are always reset.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mMatte.setVisibility(View.GONE);
				if (null != mCardQrCodeCallBack) {
					mCardQrCodeCallBack.setTitleBarColor(false);
				}
			}
		});

		// The matte sits behind the popup while it is open; clicking it closes the popup the same
		// way.
		mMatte.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMatte.setVisibility(View.GONE);
				mPopupWindow.dismiss();
				if (null != mCardQrCodeCallBack) {
					mCardQrCodeCallBack.setTitleBarColor(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The popup is shown before the matte, and the callback is asked to color the title bar.
	 */
	public void showWindow() {
		mPopupWindow.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
		mMatte.setVisibility(View.VISIBLE);
		if (null != mCardQrCodeCallBack) {
			mCardQrCodeCallBack.setTitleBarColor(true);
		}
	}

	/**
	 * Takes the top of the visible display frame; if that is 0 (for example before layout), it
	 * reads the platform's status_bar_height dimension by reflection. Any failure there leaves the
	 * result at 0.
	 */
	public static int getStatusHeight(Activity paramActivity) {
		int statusHeight = 0;
		Rect localRect = new Rect();
		paramActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		statusHeight = localRect.top;
		if (0 == statusHeight) {
			Class<?> localClass;
			try {
				localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int resId = Integer.parseInt(localClass
						.getField("status_bar_height").get(localObject)
						.toString());
				statusHeight = paramActivity.getResources()
						.getDimensionPixelSize(resId);
			} catch (Exception e) {
			}
		}
		return statusHeight;
	}

	/**
	 * PopupWindow.dismiss also fires the dismiss listener, so the callback is reset here too.
	 */
	public void dismiss() {
		mPopupWindow.dismiss();
		mMatte.setVisibility(View.GONE);
	}

	private boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Same folder as in setCodeImage; mkdirs also creates missing parent folders.
	 */
	private void checkdir() {
		String filePathdir = Environment.getExternalStorageDirectory()
				+ File.separator + "meldetro" + File.separator + "carddetails";
		File file = new File(filePathdir);
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
	}

	public void setCallBack(CardQrCodeCallBack cardQrCodeCallBack) {
		this.mCardQrCodeCallBack = cardQrCodeCallBack;
	}

	/**
	 * Called with true when the popup opens and with false when it closes.
	 */
	public interface CardQrCodeCallBack {
		public void setTitleBarColor(boolean isSetColor);
	}

}
