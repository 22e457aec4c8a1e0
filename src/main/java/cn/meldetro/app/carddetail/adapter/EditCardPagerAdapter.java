/*
 * A ViewPager adapter for editing a card that alternates front and back pictures over a very large
 * page count using position modulo 2. A side with a picture is loaded through ImageLoader with a
 * pic-folder file fallback; a side without one shows a front or back button that opens the camera
 * through showCamera. The first container seen is kept in mViewGroup so setDataSource can clear
 * its views before pages are rebuilt. showCamera picks a camera mode from the hosting activity,
 * the side and the card type, and starts ActivityCamera for a result.
 */
package cn.meldetro.app.carddetail.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.carddetail.ActivityPersonalCardEdit;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.carddetail.view.TouchImageView;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;
import cn.meldetro.module.widget.BitmapUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditCardPagerAdapter extends PagerAdapter
{

	/**
	 * Set by the first instantiateItem call and emptied by setDataSource.
	 */
	public ViewGroup mViewGroup;
	private LayoutInflater mInflater;
	private Context mContext;
	
	private ModCard mCard;
	private List<String> mCardImageData = new ArrayList<String>();   //名片图片资讯   两张图片时   第0个为正面  第1个为反面
	
	public EditCardPagerAdapter(Context context)
	{
		// The context must be an MCBaseActivity; the camera button casts it the same way.
		this.mInflater = ((MCBaseActivity)context).getLayoutInflater();
		this.mContext = context;
	}
	
	/**
	 * 数据源
	 * @param card
	 */
	public void setDataSource(ModCard card)
	{
		mCard = card;
		mCardImageData.clear();
		mCardImageData = CardDetailUtility.getCardDetailPhoto(mContext, mCard,false);
		// Indexes 0 and 1 are read here and by instantiateItem, so the list is expected to hold
		// both sides.
		LogUtil.print("robin test end"+mCardImageData.get(0)+"###"+mCardImageData.get(1));
		if (mViewGroup != null)
		{
			// Clearing the container together with POSITION_NONE makes every page rebuild from the
			// new list.
			mViewGroup.removeAllViews();
		}
	}
	
	@Override
	public int getCount()
	{
		//页数取大值，配合 position % 2 循环显示正反两面
		return 10000;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		int currentPosition = position % 2;
		View imageLayout = this.mInflater.inflate(R.layout.editcard_photoview_card_detailinfo, container, false);
		
		TouchImageView imageview	= (TouchImageView)imageLayout.findViewById(R.id.card_photo_image);
		ImageView defaultimageview	= (ImageView)imageLayout.findViewById(R.id.card_photo_default_image);
		ProgressBar progressbar = (ProgressBar)imageLayout.findViewById(R.id.card_photoview_loading);
		
		// The false branch of showImage hides this bar again.
		progressbar.setVisibility(View.VISIBLE);
		
		String photourl = mCardImageData.get(currentPosition);
		if (!TextUtils.isEmpty(photourl))
		{
			showImage(true, imageview, defaultimageview, currentPosition, progressbar);
		}
		else
		{
			showImage(false, imageview, defaultimageview, currentPosition, progressbar);
		}
		container.addView(imageLayout);
		
		// Only the first container is kept; later calls leave it unchanged.
		if (mViewGroup == null)
		{
			mViewGroup = container;
		}
		
		return imageLayout;
	}
	
	/**
	 * 显示图片
	 * @param isshow
	 * @param imageView
	 * @param defaultimageview
	 * @param position
	 */
	private void showImage(boolean isshow, final TouchImageView imageView, ImageView defaultimageview, final int position, final ProgressBar progressbar)
	{
		if (isshow)
		{
			progressbar.setVisibility(View.VISIBLE);
			String url = mCardImageData.get(position);
			String filepath = "";
			// Same resolution as the viewer: an SD card path becomes a file URI, else the
			// MD5-named cached file if present, else the raw URL.
			if(url.contains(AppSettingStore.SDCARD_PATH)){
				filepath = "file://" + url;
			}else{
				File file = FileApi.getFile(mContext, "image", MD5.encode(url));
				if (file.exists()) {
					filepath = "file://" + file.getPath();
				}else{
					filepath = mCardImageData.get(position);
				}
			}
			
			ImageLoader.getInstance().displayImage(filepath, imageView, ImageLoaderUtil.getCardDetailOptions(),
					new ImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String s, View view)
						{	
						}
						
						@Override
						public void onLoadingFailed(String s, View view,FailReason failReason)
						{
							Log.i("editadapter", "onLoadingFailed");
							String photourl;
							// A side whose status is 2 shows the placeholder at once and returns,
							// skipping the file lookup; otherwise the fallback file is cid plus
							// "_a" or "_b".
							if(position == 0){
								if(mCard.picstatus != 2){
									photourl = mCard.cid + "_a";
								}else{
									imageView.setImageResource(R.drawable.wufashibie);
									imageView.setVisibility(View.VISIBLE);
									progressbar.setVisibility(View.GONE);
									return;
								}
							}else{
								if(mCard.picbstatus != 2){
									photourl = mCard.cid + "_b";
								}else{
									imageView.setImageResource(R.drawable.wufashibie);
									imageView.setVisibility(View.VISIBLE);
									progressbar.setVisibility(View.GONE);
									return;
								}
							}
							File photofile = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator +photourl);
							if(photofile.exists()){
								Bitmap bitmap = BitmapUtil.getBitmapForPath(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + photourl);
								if(bitmap == null){
									imageView.setImageResource(R.drawable.wufashibie);
									imageView.setVisibility(View.VISIBLE);
								}else if(bitmap.getWidth() < bitmap.getHeight()){
									Bitmap bm = UsefulUtility.rotateBitmapByDegree(bitmap, -90);
									setScaleImageBitmap(bm, imageView);
								}else{
									setScaleImageBitmap(bitmap, imageView);
								}
							}else{
								imageView.setImageResource(R.drawable.wufashibie);
								imageView.setVisibility(View.VISIBLE);
							}
							progressbar.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
						{
							// Only images loaded from the /meldetro/pic/ directory are rotated.
							// Others are shown as loaded.
							if(imageUri.contains("/meldetro/pic/")){
								if(loadedImage.getWidth() < loadedImage.getHeight()){
									Bitmap bm = UsefulUtility.rotateBitmapByDegree(loadedImage, -90);
									setScaleImageBitmap(bm, imageView);
								}else{
									setScaleImageBitmap(loadedImage, imageView);
								}
							}else{
								setScaleImageBitmap(loadedImage, imageView);
							}
							imageView.setVisibility(View.VISIBLE);
							defaultimageview.setVisibility(View.GONE);
							progressbar.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String s, View view)
						{
						}
					});
		}
		else
		{
			imageView.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
			
			// The placeholder button tells the user which side is missing.
			if (position == 0)
			{
				defaultimageview.setImageResource(R.drawable.front_button);
			}
			else
			{
				defaultimageview.setImageResource(R.drawable.back_button);
			}
			defaultimageview.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// position is already 0 or 1 here, so 1 means the back.
					boolean iscardback = position % 2 == 1 ? true : false;
					showCamera((MCBaseActivity)mContext, mCard, iscardback);
				}
			});
			defaultimageview.setVisibility(View.VISIBLE);
		}
	}


	public static void showCamera(MCBaseActivity activity, ModCard delCard, boolean iscardback)
	{	
		// When getCameraType() is true only the SD card check runs and no camera activity is
		// started.
		if(activity.mcApp.uidata.getCameraType()){
			if (!Api.checkSDCard())
			{
				activity.showShortToast(R.string.no_sdcard);
			}
		}
		else
		{
			Intent intent = new Intent(activity, ActivityCamera.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("DEL_CARD", delCard);
			
			if(activity instanceof ActivityPersonalCardEdit){
				// The network check only decides whether the dialog appears; the intent at the end
				// of this branch is started either way.
				if (UsefulApi.isNetAvailable(activity.mcApp))
				{
					SharedPreferences mySharedPreferences = activity.mcApp.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
					// Rewrites the passed card in place: an empty cid, or one differing from a
					// non-empty stored local_uuid, becomes local_uuid, and pic becomes cid plus
					// "_p"; with cid "abc" and local_uuid "xyz", cid becomes "xyz" and pic
					// "xyz_p".
					if(delCard.cid.equals("") || (!mySharedPreferences.getString("local_uuid", "").equals(delCard.cid) && !mySharedPreferences.getString("local_uuid", "").equals(""))){
						delCard.cid = mySharedPreferences.getString("local_uuid", "");
						delCard.pic = delCard.cid + "_p";
					}
						if(iscardback){
							bundle.putInt("CameraType", ActivityCamera.BACK);
						}else{
							// A front shot sets CameraType only for card type 500; other types
							// send no CameraType.
							if(delCard.cardtype == 500){
								bundle.putInt("CameraType", ActivityCamera.PERSON);
							}
						}

				}
				else
				{
					new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.check_network)).setMessage(activity.getString(R.string.no_network)).
                    setPositiveButton(activity.getString(R.string.common_text_ok), null).show();
				}
			}else{
				// Outside the personal edit screen, side and card type 500 choose one of four
				// camera modes.
				if(iscardback){//反面
					if(delCard.cardtype == 500){
						bundle.putInt("CameraType", ActivityCamera.MANUALINPUTBACK);
					}else{
						bundle.putInt("CameraType", ActivityCamera.BACK);
					}
				}else{//正面
					if(delCard.cardtype == 500){
						bundle.putInt("CameraType", ActivityCamera.MANUALINPUTFRONT);
					}else{
						bundle.putInt("CameraType", ActivityCamera.PERSON);
					}
				}
			}
			intent.putExtras(bundle);
			// The camera's result comes back to the activity under request code 10.
			activity.startActivityForResult(intent, 10);
		}
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view.equals(object);
    }
    
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    /**
     * Portrait bitmaps keep their proportions with FIT_CENTER, others are stretched with FIT_XY; a
     * null bitmap or view leaves everything unchanged.
     */
    public void setScaleImageBitmap(Bitmap mBitmap,ImageView v){
		if(mBitmap != null && v != null){
			if(mBitmap.getHeight() > mBitmap.getWidth()){
				v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}else{
				v.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			v.setImageBitmap(mBitmap);
		}
	}
}
