/*
 * Shows one card image in an inflated layout and resolves where the image comes from before
 * handing it to Universal Image Loader. setCard uses a local file URI when the URL already lies
 * under the SD card path. Otherwise it uses a cached file named by the MD5 of the URL if that file
 * exists, or else the URL itself. The loading listener turns portrait bitmaps by -90 degrees so
 * the card shows landscape. When loading fails, it falls back to a per-card picture file on the SD
 * card.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;
import cn.meldetro.module.widget.BitmapUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class CardHeaderView extends LinearLayout  {
	private Context mContext = null;
	private View mLayout = null;
	private ImageView mCardImage = null;
	private LayoutInflater mInflater;
	
	private final int MAX_FILESIZE = 7*1024;
	
	public CardHeaderView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	public CardHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		mLayout = mInflater.inflate(R.layout.view_show_card, this, true);
		mCardImage = (ImageView) mLayout.findViewById(R.id.show_card_image);
	}
	
	/**
	 * Does nothing for a null card or an empty URL, so the image view keeps whatever it showed
	 * before.
	 */
	public void setCard(final MCApplication mc, final ModCard card, final String imageurl) {
		if(card == null || TextUtils.isEmpty(imageurl)) 
			return;
		
		String sdcardPath = AppSettingStore.SDCARD_PATH;

		String filepath = "";
		
		
		// A URL that already contains the SD card path is a local file, so it only needs the file
		// scheme added.
		if(imageurl.contains(sdcardPath)) {
			filepath = "file://" + imageurl;
		}else {
			// Files in the "image" cache are named by the MD5 of the URL, so a cached copy is used
			// without going to the network.
			File file = FileApi.getFile(mContext, "image", MD5.encode(imageurl));
			if(file.exists()) {
				filepath = "file://" + file.getPath();
			}else {
				filepath = imageurl;
			}
		}

		
		if (TextUtils.isEmpty(imageurl)) {
			mCardImage.setVisibility(View.GONE);
			return;
		}

		ImageLoader.getInstance().displayImage(filepath, mCardImage, ImageLoaderUtil.getOptions(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
				// Cards with picstatus 2 get no fallback. For others the file name is the card id
				// plus "_a" under the pic folder; a cid of 42 gives "pic/42_a".
				if (card.picstatus != 2) {
					String photourl = card.cid + "_a";
					File photofile = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic"+ File.separator + photourl);
					
					if (photofile.exists()) {
						Bitmap bitmap = BitmapUtil.getBitmapForPath(AppSettingStore.MELDETRO_SDCARD_PATH + "pic"+ File.separator + photourl);
						// A fallback file that exists but cannot be decoded shows the placeholder
						// drawable instead.
						if (bitmap == null) {
							mCardImage.setImageResource(R.drawable.wufashibie);
						} else if (bitmap.getWidth() < bitmap.getHeight()) {
							Bitmap bitmap2 = UsefulUtility.rotateBitmapByDegree(bitmap, -90);
							mCardImage.setImageBitmap(bitmap2);
						}else {
							mCardImage.setImageBitmap(bitmap);
						}
					}
					
					
				}
				// The view is made visible even when no fallback file exists, so it keeps the
				// loader's failure image.
				mCardImage.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(loadedImage != null){
					// A bitmap 600 wide and 1000 high counts as portrait and is turned by -90
					// degrees. A 1000 by 600 one is shown as it is.
					if(loadedImage.getWidth() < loadedImage.getHeight()) {
						Bitmap bitmap = UsefulUtility.rotateBitmapByDegree(loadedImage, -90);
						mCardImage.setImageBitmap(bitmap);
					}else {
						mCardImage.setImageBitmap(loadedImage);
					}
				}
				
				mCardImage.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
}
