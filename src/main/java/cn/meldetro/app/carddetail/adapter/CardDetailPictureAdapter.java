/*
 * A ViewPager adapter that shows one or two full-size pictures of a card, front at index 0 and
 * back at index 1. setDataSource must run before any page is built, because instantiateItem and
 * showImage read mCardImageData. Each page resolves its image to a local file, a cached download
 * or the remote URL, then either decodes own-card bitmaps named in the "myinfo" preferences or
 * hands the URI to the shared ImageLoader. Landscape bitmaps are turned 90 degrees to portrait,
 * and the hosting ActivityCardPicture is told whether each page loaded.
 */
package cn.meldetro.app.carddetail.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityCardPicture;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.carddetail.view.TouchImageView;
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
import java.util.ArrayList;
import java.util.List;

public class CardDetailPictureAdapter extends PagerAdapter
{
	private LayoutInflater mInflater;
	private Context mContext;
	
	private ModCard mCard;
	public List<String> mCardImageData = new ArrayList();   //名片图片资讯   两张图片时   第0个为正面  第1个为反面
	/**
	 * Every instantiated page's image view is recorded here, the front inserted at index 0 and any
	 * other appended; destroyItem does not take entries out.
	 */
	public List<TouchImageView> mCardImages = new ArrayList(2);
	private boolean tag  = false;  //为 true 时显示正反两页，否则只显示一页
	
	public CardDetailPictureAdapter(Context context,boolean stag)
	{
		// The context must be an MCBaseActivity; load callbacks below also cast it to
		// ActivityCardPicture.
		this.mInflater = ((MCBaseActivity)context).getLayoutInflater();
		this.mContext = context;
		this.tag = stag;
	}
	
	/**数据源
	 * 
	 * @param card 当前名片	 */
	public void setDataSource(ModCard card)
	{
		mCard = card;
		
		// The old list is emptied in place, so any holder of the earlier reference sees it empty,
		// and the field then points at the new list.
		mCardImageData.clear();
		mCardImageData = CardDetailUtility.getCardDetailPhoto(mContext, mCard,false);
	}
	
	@Override
	public int getCount()
	{
		// tag alone fixes the count, whatever the list holds.
		return tag ? 2 : 1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Maps page 0 to the front and page 1 to the back.
		int currentPosition = position % 2;
		
		View imageLayout = this.mInflater.inflate(R.layout.card_photoview_picture_detailinfo, container, false);
		
		TouchImageView imageview	= (TouchImageView)imageLayout.findViewById(R.id.card_photo_image);
		ImageView defaultimageview	= (ImageView)imageLayout.findViewById(R.id.card_photo_default_image);
		ProgressBar progressbar = (ProgressBar)imageLayout.findViewById(R.id.card_photoview_loading);
		
		
		String photourl = "";
		//保存正面和反面的图片控件  以方便操作
		if (currentPosition == 0)
			mCardImages.add(currentPosition, imageview);
		else 
			mCardImages.add(imageview);
		
		
		// If the list has no entry for this side, photourl stays empty and the page is hidden.
		if (currentPosition < mCardImageData.size())
		{
			//只显示一页时，有正面图显示正面，否则显示反面
			if(!tag){
				if(mCardImageData.get(0).equals("")){
					photourl = mCardImageData.get(1);
				}else{
					photourl = mCardImageData.get(0);
				}
			}else{
				photourl = mCardImageData.get(currentPosition);
			}
		}
		if (!TextUtils.isEmpty(photourl))
		{
			if(!tag){//好友和名片的时候 图片引用不同
				// The index must match the entry photourl came from: in one-page mode
				// currentPosition is always 0, so a card with an empty front passes 1 and shows
				// the back.
				showImage(true, imageview, defaultimageview, (mCardImageData.get(0).equals("")?1:0), progressbar);
			}else{
				showImage(true, imageview, defaultimageview, currentPosition, progressbar);
			}
		}
		else
		{
			// The false branch hides the picture, the default image and the progress bar.
			showImage(false, imageview, defaultimageview, currentPosition, progressbar);
		}
		
		container.addView(imageLayout);
		return imageLayout;
	}
	
	/**
	 * 显示图片
	 * @param isshow
	 * @param imageView
	 * @param defaultimageview
	 * @param position
	 */
	private void showImage(boolean isshow, final ImageView imageView, ImageView defaultimageview, final int position, final ProgressBar progressbar){
		if(isshow){
			progressbar.setVisibility(View.VISIBLE);
			String url = mCardImageData.get(position);
			String filepath = "";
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
			
			// An image URL without a card id (u= empty: the own card not yet on the server) means the
			// own-card bitmaps stored in the "myinfo" preferences; any other goes to the image loader.
			if(filepath.contains("&u=&")){//判断是否是本地地址
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
				String ismycardpath_p = mySharedPreferences.getString("ismycardpath_p", "");
				String ismycardpath_b = mySharedPreferences.getString("ismycardpath_b", "");
				// Index 0 reads the front path "ismycardpath_p" and index 1 the back path
				// "ismycardpath_b"; views change only when the file exists and decodes.
				if(position == 0){
					Bitmap mBitmap = BitmapUtil.getBitmapForPath(ismycardpath_p);
					File mmfile = new File(ismycardpath_p);
					if(mmfile.exists() && mBitmap != null){
						// A 1000x600 bitmap is wider than tall, so it is rotated 90 degrees into a
						// 600x1000 portrait before being stretched with FIT_XY.
						if(mBitmap.getHeight() < mBitmap.getWidth()){
							Bitmap bitmap = UsefulUtility.rotateBitmapByDegree(mBitmap, 90);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setImageBitmap(bitmap);
						}else{
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setImageBitmap(mBitmap);

						}
						imageView.setVisibility(View.VISIBLE);
						defaultimageview.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					}
				}else if(position == 1){
					Bitmap mBitmap = BitmapUtil.getBitmapForPath(ismycardpath_b);
					File mmfile = new File(ismycardpath_b);
					if(mmfile.exists() && mBitmap != null){
						if(mBitmap.getHeight() < mBitmap.getWidth()){
							Bitmap bitmap = UsefulUtility.rotateBitmapByDegree(mBitmap, 90);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setImageBitmap(bitmap);
						}else{
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setImageBitmap(mBitmap);
						}

						imageView.setVisibility(View.VISIBLE);
						defaultimageview.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					}
				}
			}else{
				ImageLoader.getInstance().displayImage(filepath, imageView, ImageLoaderUtil.getOptions(),
						new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String s, View view)
							{
							}
							
							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason){
								// On a failed load the fallback is the file cid plus "_a" or "_b"
								// under the pic folder, used only when the side's status is not 2
								// and the file exists.
								String photourl;
								int picStatus;
								if(position == 0){
									photourl = mCard.cid + "_a";
									picStatus = mCard.picstatus;
								}else{
									photourl = mCard.cid + "_b";
									picStatus = mCard.picbstatus;
								}
								File photofile = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator +photourl);
								if(picStatus != 2 && photofile.exists()){
									Bitmap bitmap = null;
									bitmap = BitmapUtil.getBitmapForPath(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + photourl);
									// An undecodable fallback shows the placeholder, hides the
									// save button and reports the failure to the activity before
									// handing it the touch view.
									if(bitmap == null){
										imageView.setImageResource(R.drawable.wufashibie);
										imageView.setVisibility(View.VISIBLE);
                                        ((ActivityCardPicture)mContext).getmSavePhoto().setVisibility(View.GONE);
										if(mContext!=null){
											((ActivityCardPicture)mContext).loadPicFail(position);
											((ActivityCardPicture)mContext).touchView(position);
										}
									}else{
										if(bitmap.getHeight() < bitmap.getWidth()){
											Bitmap bm = UsefulUtility.rotateBitmapByDegree(bitmap, 90);
											imageView.setScaleType(ImageView.ScaleType.FIT_XY);
											imageView.setImageBitmap(bm);
										}else{
											imageView.setScaleType(ImageView.ScaleType.FIT_XY);
											imageView.setImageBitmap(bitmap);
										}
									}

								}else{
									imageView.setImageResource(R.drawable.wufashibie);
									imageView.setVisibility(View.VISIBLE);
                                    ((ActivityCardPicture)mContext).getmSavePhoto().setVisibility(View.GONE);
									if(mContext!=null){
										((ActivityCardPicture)mContext).loadPicFail(position);
										((ActivityCardPicture)mContext).touchView(position);
									}
								}
								progressbar.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage)
							{
								// The same landscape-to-portrait rule applies to images from the
								// loader.
								if(loadedImage.getHeight() < loadedImage.getWidth()){
									Bitmap bitmap = UsefulUtility.rotateBitmapByDegree(loadedImage, 90);
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									imageView.setImageBitmap(bitmap);
								}else{
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									imageView.setImageBitmap(loadedImage);

								}

								imageView.setVisibility(View.VISIBLE);
								defaultimageview.setVisibility(View.GONE);
								progressbar.setVisibility(View.GONE);
								// After a success the card's logopic is fetched into the loader
								// caches if absent from the disk cache; its listener ignores every
								// event, so it only warms the cache. loadPicOK is reported only
								// when mCard is set.
								if(mCard != null){
									//头像不在磁盘缓存中时才下载
									File smalllogopic = ImageLoader.getInstance().getDiskCache().get(mCard.logopic);
									if(!smalllogopic.exists()){
										ImageLoader.getInstance().loadImage(mCard.logopic, ImageLoaderUtil.getOptions(), new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String s, View view) {

											}

											@Override
											public void onLoadingFailed(String s, View view, FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(String s, View view, Bitmap bitmap) {

											}

											@Override
											public void onLoadingCancelled(String s, View view) {

											}
										});
									}
								    if(mContext!=null){
								    	((ActivityCardPicture)mContext).loadPicOK(position);
										((ActivityCardPicture)mContext).touchView(position);
								    }
								}
							}
							
							@Override
							public void onLoadingCancelled(String s, View view)
							{
							}
						});
			}
		}
		else
		{
			// With nothing to show, all three views are hidden, so the page is blank.
			imageView.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
			defaultimageview.setVisibility(View.GONE);

		}
	}

	
	@Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page object handed to ViewPager is the inflated layout itself.
        return view.equals(object);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager discard and rebuild every page on notifyDataSetChanged, so
        // data from setDataSource reaches pages already shown.
        return POSITION_NONE;
    }
    
}
