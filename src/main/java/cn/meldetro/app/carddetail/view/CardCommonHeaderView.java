/*
 * Displays a single card image in an inflated view_show_card layout. setCard first resolves the
 * image address. An address containing SDCARD_PATH becomes a file URI. Any other address is
 * swapped for an MD5-named cached file under "image" when that file exists, and otherwise stays as
 * the remote URL. The image is then loaded through ImageLoader. On success, portrait bitmaps are
 * rotated −90 degrees and set on the image view. On failure, a local photo named after the card id
 * is tried unless picstatus is 2. Each load path ends by making the image view visible.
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

public class CardCommonHeaderView extends LinearLayout{
	private LayoutInflater mInflater;
	private Context mContext = null;
	private View mLayout = null;
	private ImageView mCardImage = null;
    private final int MAX_FILESIZE = 7*1024;
	
	public CardCommonHeaderView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public CardCommonHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		mLayout = mInflater.inflate(R.layout.view_show_card, this, true);
		mCardImage = (ImageView)mLayout.findViewById(R.id.show_card_image);
		
	}
	public void setCard(MCApplication mc, final ModCard card, String imageurl){
		// A null card does nothing, not even changing the image view's visibility.
		if (card != null) {
            if(TextUtils.isEmpty(imageurl)){
                // An empty address only makes the view visible, without starting any load, so it
                // keeps whatever image it already held.
                mCardImage.setVisibility(View.VISIBLE);
            }else{
                // Paths under SDCARD_PATH are local files. The "file://" prefix makes the image
                // loader read them as file URIs.
                if(imageurl.contains(AppSettingStore.SDCARD_PATH)){
                    imageurl = "file://"+imageurl;
                }else {
                    // The cache file name is the MD5 of the URL. When no such file exists,
                    // imageurl is left unchanged and the loader fetches the remote address.
                    File file = FileApi.getFile(mContext, "image", MD5.encode(imageurl));
                    if(file.exists()){
                        imageurl = "file://"+file.getPath();
                    }
                }
                ImageLoader.getInstance().displayImage(imageurl, mCardImage,
                        ImageLoaderUtil.getOptions(), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                // When picstatus is 2, no fallback is tried, so the view is just
                                // made visible with its current content.
                                if (card.picstatus.intValue() != 2) {
                                    // For a card with cid 123, this looks for the file "123_a" in
                                    // the "pic" folder under MELDETRO_SDCARD_PATH.
                                    String photourl = card.cid + "_a";
                                    File photofile = new File(
                                            AppSettingStore.MELDETRO_SDCARD_PATH
                                                    + "pic" + File.separator + photourl);
                                    if (photofile.exists()) {
                                        Bitmap bitmap = BitmapUtil.getBitmapForPath(
                                                AppSettingStore.MELDETRO_SDCARD_PATH
                                                        + "pic" + File.separator
                                                        + photourl);
                                        // When the fallback file exists but cannot be decoded, the
                                        // wufashibie drawable is shown instead.
                                        if (bitmap == null) {
                                            mCardImage.setImageResource(R.drawable.wufashibie);
                                        } else if (bitmap.getWidth() < bitmap.getHeight()) {
                                            Bitmap rotatebm = UsefulUtility
                                                    .rotateBitmapByDegree(bitmap, -90);
                                            mCardImage.setImageBitmap(rotatebm);
                                        } else {
                                            mCardImage.setImageBitmap(bitmap);
                                        }

                                    }

                                }
                                // The view is made visible even when no fallback file exists,
                                // leaving any earlier image in place.
                                mCardImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // A null bitmap sets nothing, but the view is still made visible
                                // below.
                                if (loadedImage != null) {
                                    if (loadedImage.getWidth() < loadedImage.getHeight()) {
                                        Bitmap rotatebm = UsefulUtility
                                                .rotateBitmapByDegree(loadedImage, -90);
                                        mCardImage.setImageBitmap(rotatebm);
                                    } else {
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
	}

	

}
