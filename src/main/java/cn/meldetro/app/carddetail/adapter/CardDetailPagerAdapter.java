/*
 * A ViewPager adapter that shows the two photos of a business card, front and back, in an endless
 * alternating pager, and lets the user rotate or retake them. setDataSource loads the list of
 * photo URLs; instantiateItem maps each pager position to slot 0 or 1 and hands off to showImage,
 * which resolves a local or cached file, loads it through ImageLoader and wires the rotate, retake
 * and full-screen listeners. Rotating rewrites the cached files on a background thread and records
 * the URL for a later upload in saveEditPhoto. The mSaving flag is shared across these steps and
 * mirrored into the host activity by setSavetate, so a second rotation cannot start while a save
 * is still pending.
 */
package cn.meldetro.app.carddetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.ActivityCardPicture;
import cn.meldetro.app.carddetail.ActivityPersonalCardDetail;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.carddetail.view.TouchImageView;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.cardprocessing.ActivityPersonalCardProcessing;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.httpup.HttpBack;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;
import cn.meldetro.module.widget.BitmapUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDetailPagerAdapter extends PagerAdapter
{
	private ModCard mCard;

	/**
	 * Index 0 is the front slot, read together with picstatus and the "_a" suffix. Index 1 is the
	 * back slot, read with picbstatus and "_b". instantiateItem and showImage expect at least two
	 * entries.
	 */
	private List<String> mCardImageData = new ArrayList<String>();//图片和logo的url

	private LayoutInflater mInflater;
	
	private Context mContext;

	private boolean mIsmyinfo = false;//判断是否是自己的名片信息
	
	/**
	 * Holds the most recently rotated photo bitmap between decoding it and passing it to
	 * saveAsync.
	 */
	Bitmap xzbitmap=null;
	
	private String mType="a";
	private String mMode="1";
	
	/**
	 * Set when a rotation starts. It is cleared only on the main thread, by saveAsync's posted
	 * runnable or by againloadImage's callbacks. While it is true, further rotate clicks are
	 * ignored and saveEditPhoto skips uploads.
	 */
	private boolean mSaving=false;//保存图片标识
	private boolean mRotating = false;//旋转图片标识
	int i=0;
	
	/**
	 * Slot (0 or 1) that rotatePhoto and saveAsync act on. It is set through setImageCurrentItem
	 * rather than taken from the page that was clicked.
	 */
	private int currentItem=0;
	public List<String> mUploadEditImageData = new ArrayList<String>();//修改过的图片的url数据源
	public List<TouchImageView> mCardImages=new ArrayList<TouchImageView>(2);
	Map<String,Integer> xmap=new HashMap<String,Integer>();
	public List<String> ListTypeMode=null;
	/**
	 * Maps each edited photo URL to its [type, mode] pair from setTypeMode, so saveEditPhoto can
	 * upload each photo with the values captured at rotation time.
	 */
	public Map<String, List<String>> mapTypeMode=new HashMap<String, List<String>>();
	
	/**
	 * The context must be an MCBaseActivity, because the constructor and most callbacks cast it.
	 */
	public CardDetailPagerAdapter(Context context)
	{
		mInflater = ((MCBaseActivity)context).getLayoutInflater();
		mContext = context;
	}
	
	/**
	 * For the user's own card, the passed card is replaced by the locally stored one before the
	 * photo URLs are derived, so the argument only matters for other people's cards.
	 */
	public void setDataSource(ModCard card, boolean ismyinfo)
	{
		mCard = card;
		mCardImageData.clear();
		mIsmyinfo = ismyinfo;
		if (mIsmyinfo)
		{
			mCard = RtMyInfo.getCardFromLocal(mContext);
		}
		mCardImageData = CardDetailUtility.getCardDetailPhoto(mContext, mCard, ismyinfo);
	}
	
	@Override
	public int getCount()
	{
	    // A large fixed count makes the pager appear endless; instantiateItem folds every position
	    // onto the two photo slots.
	    return 10000;
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup view, int position)
	{
		// Folds the pager position onto a slot. For example, position 5 gives 5 % 2 = 1, the back
		// photo; position 4 gives 0, the front.
		int currentpostion=position%2;
		View imageLayout = mInflater.inflate(R.layout.card_photoview_card_detailinfo, view, false);
		final TouchImageView imageview = (TouchImageView) imageLayout.findViewById(R.id.card_photo_image);
		final ImageView defaultimageview = (ImageView)imageLayout.findViewById(R.id.card_photo_default_image);
		final ProgressBar progressbar = (ProgressBar)imageLayout.findViewById(R.id.card_photoview_loading);
		final ImageView rotateimage=(ImageView)imageLayout.findViewById(R.id.rotate_image);
		//重拍
		final ImageView backimage=(ImageView)imageLayout.findViewById(R.id.repate_backimage);
		
		String photourl=mCardImageData.get(currentpostion);

		//有图片地址时加载图片，否则显示默认图片
		if(!TextUtils.isEmpty(photourl))
		{
			showImage(true,imageview,rotateimage,backimage,defaultimageview,currentpostion,progressbar);
		}
		else
		{
			showImage(false,imageview,rotateimage,backimage,defaultimageview,currentpostion,progressbar);
		}

		view.addView(imageLayout);

		return imageLayout;
	}
	@SuppressWarnings("static-access")
	private void showImage(boolean isshow,final TouchImageView imageView,final ImageView rotateimage,final ImageView backimage,
			final ImageView defaultimageview,final int position,final ProgressBar progressbar)
	{
		if(isshow)
		{
			progressbar.setVisibility(View.VISIBLE);
			String url=mCardImageData.get(position);
			Log.i("personcard","url=="+url);
			
			String filepath;
			if(url.contains(AppSettingStore.SDCARD_PATH))
			{
				filepath="file://"+url;
			}
			else
			{
				File file = FileApi.getFile(mContext, "image",
						MD5.encode(url));
				
				if(file.exists())
				{
					filepath="file://"+file.getPath();
				}
				else 
				{
					filepath=mCardImageData.get(position);
				}
			}
			
			rotateimage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// mSaving acts as a guard: a rotation runs only when no save is pending. It is
					// reset to 1x zoom first so that the rotated bitmap is shown unscaled.
					if(!mSaving)
					{
						mSaving=true;
						mRotating = true;
						imageView.setZoom(1);
						rotatePhoto(imageView);
						setSavetate();
					}
				}
			});
			
			backimage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The retake button always opens the camera for the back side (iscardback
					// true), whichever slot it sits on.
					showCamera((MCBaseActivity)mContext,mCard,true,mIsmyinfo,true);
				}
			});
			Log.i("personcard", "filepath=="+filepath);
			ImageLoader.getInstance().displayImage(filepath,imageView, ImageLoaderUtil.getCardDetailOptions(), new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String s, View view)
				{
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason)
				{
					rotateimage.setVisibility(View.GONE);
					backimage.setVisibility(View.GONE);
					
					String photourl;
					int pic_status;
						
					// When the remote load fails, the photo falls back to the local copy under
					// MELDETRO_SDCARD_PATH/pic named cid plus "_a" or "_b", matching the slot.
					if(position==0)
					{
						photourl=mCard.cid+"_a";
						pic_status=mCard.picstatus;
					}
					else
					{
						photourl=mCard.cid+"_b";
						pic_status=mCard.picbstatus;
					}
					File photofile=new File(AppSettingStore.MELDETRO_SDCARD_PATH+"pic"+File.separator+photourl);
					//状态为2或本地文件不存在时显示无法识别的图片
					if(pic_status!=2&&photofile.exists())
					{
						Bitmap bitmap=BitmapUtil.getBitmapForPath(AppSettingStore.MELDETRO_SDCARD_PATH+"pic"+File.separator+photourl);
						if(bitmap!=null)
						{
							// A portrait bitmap is turned -90 degrees so it lies landscape. For
							// example, 600x1000 becomes 1000x600.
							if(bitmap.getWidth()<bitmap.getHeight())
							{
								Bitmap postbitmap=UsefulUtility.rotateBitmapByDegree(bitmap,-90);
								imageView.setImageBitmap(postbitmap);
							}
							else
							{
								imageView.setImageBitmap(bitmap);
							}
						}
						else 
						{
							imageView.setImageResource(R.drawable.wufashibie);
							imageView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						imageView.setImageResource(R.drawable.wufashibie);
						imageView.setVisibility(View.VISIBLE);
					}
					imageView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							toCardPictureActivity(position);
						}
					});
					progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					int cardstate=((MCBaseActivity)mContext).mcApp.uidata.getCardDetailState(mCard);
					// Card state 4 only hides rotation; the retake button keeps its current
					// visibility.
					if(cardstate == 4)
					{
						rotateimage.setVisibility(View.GONE);
						setScaleImageBitmap(loadedImage,imageView);
					}
					else if(imageUri.contains("/meldetro/pic/"))
					{
						rotateimage.setVisibility(View.GONE);
						backimage.setVisibility(View.GONE);
						
						if(loadedImage.getWidth()<loadedImage.getHeight())
						{
							Bitmap postbitmap=UsefulUtility.rotateBitmapByDegree(loadedImage,-90);
							setScaleImageBitmap(postbitmap,imageView);
						}
						else
						{
							setScaleImageBitmap(loadedImage,imageView);
						}
					}
					else
					{
						// Rotation is offered when the back status is 1 or 2, or when the card has
						// a non-empty pic. Otherwise both buttons are hidden.
						if ((mCard.picbstatus != 1 && mCard.picbstatus != 2))
						{
							if (mCard.pic.equals(""))
							{
								rotateimage.setVisibility(View.GONE);
								backimage.setVisibility(View.GONE);
							}
							else 
							{
								rotateimage.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							rotateimage.setVisibility(View.VISIBLE);
						}
						
						setScaleImageBitmap(loadedImage, imageView);
					}
					
					if (mContext instanceof ActivityCardDetail)
					{
						ActivityCardDetail instance = (ActivityCardDetail) mContext;
						instance.getIntent().getExtras().getBoolean("ismyinfo");
					}
					
					// The tap listener is attached only after a load finishes, whether it
					// succeeded or failed, so a photo that is still loading cannot open the
					// full-screen view.
					imageView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							toCardPictureActivity(position);
						}
					});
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
            if(position==0)
            {
            	// The front slot with no URL shows the front_button placeholder for the user's own
            	// card or for cardtype 500. Other cards show the beihou drawable in the main image
            	// view instead.
            	if (mIsmyinfo||mCard.cardtype==500)
                {
                    defaultimageview.setImageResource(R.drawable.front_button);
                    defaultimageview.setVisibility(View.VISIBLE);
                }
                else
                {
                	imageView.setImageResource(R.drawable.beihou);
                    imageView.setVisibility(View.VISIBLE);
                }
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
                    boolean iscardback =false;
                    // Odd slots are the back side, so tapping the placeholder there starts the
                    // back-side camera.
                    if(position%2==1)
                    {
                    	iscardback=true;
                    }
                    showCamera((MCBaseActivity)mContext,mCard,iscardback,mIsmyinfo,false);
                }
            });
		}
	}
	
	/**
	 * Opens ActivityCardPicture with the card, its cid, the own-card flag and the tapped slot
	 * index.
	 */
	private void toCardPictureActivity(int position) 
	{
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("CID", mCard.cid);
		bundle.putBoolean("ismyinfo", mIsmyinfo);
		bundle.putSerializable("card", mCard);
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		intent.setClass(mContext, ActivityCardPicture.class);
		mContext.startActivity(intent);
	}

	/**
	 * The camera opens only when getCameraType() is false. When it is true, the method only checks
	 * the SD card and shows a toast if it is missing. The camera is started with request code 10,
	 * so the caller's onActivityResult must handle that code.
	 */
	public static void showCamera(MCBaseActivity activity,ModCard delCard,boolean iscardback,boolean ismyinfo,boolean istakebackimage)
    {
    	/**
    	 * CameraType:
    	 * 0 正面识别
    	 * 1 反面识别
    	 * 2 自己名片正面扫描
    	 */
    	if (activity.mcApp.uidata.getCameraType())
        {
           //检查SDcard是否已经安装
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
           
           if(ismyinfo)
           {
        	   SharedPreferences mySharedPreferences = activity.mcApp.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        	   // The stored local_uuid replaces the card id when the id is empty, or when
        	   // local_uuid is non-empty and differs from it. For example, cid "" with local_uuid
        	   // "u1" gives cid "u1" and pic "u1_p".
        	   if (delCard.cid.equals("") || !mySharedPreferences.getString("local_uuid", "").equals(delCard.cid) && !mySharedPreferences.getString("local_uuid", "").equals(""))
        	   {
        		   delCard.cid = mySharedPreferences.getString("local_uuid", "");
        		   delCard.pic = delCard.cid + "_p";
        	   }
               if(iscardback)
               {
            	   // Capturing the back of the user's own card requires a network connection.
            	   // Without one, the method calls UsefulApi.setNetwork and returns without
            	   // starting the camera.
            	   if (!UsefulApi.isNetAvailable(activity))
            	   {
            		   UsefulApi.setNetwork(activity);
            		   return;
            	   }
            	   else 
            	   {
            		   bundle.putInt("CameraType",ActivityCamera.BACK);
            	   }
               }
               else
               {
            	   bundle.putInt("CameraType",ActivityCamera.PERSON);
            	   
               }
           }
           else 
           {
        	   if(iscardback)
        	   {
        		   bundle.putInt("CameraType",ActivityCamera.BACK);
        	   }
        	   else 
        	   {
        		   // For other people's cards, the front of a cardtype 500 card uses
        		   // MANUALINPUTFRONT; every other front uses COMMON.
        		   if(delCard.cardtype==500)
        		   {
        			   bundle.putInt("CameraType",ActivityCamera.MANUALINPUTFRONT);
        		   }
        		   else
        		   {
        			   bundle.putInt("CameraType",ActivityCamera.COMMON);
        		   }
        	   }
           }
           intent.putExtras(bundle);
           activity.startActivityForResult(intent, 10);
        }
    }
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
	    return view.equals(object);
	}
	
	//添加下面的方法，就可以更新item的数据变化了
    @Override
    public int  getItemPosition(Object   object)
    {
        // Returning POSITION_NONE makes the pager destroy and recreate every page on
        // notifyDataSetChanged, so new photo data is always shown.
        return   PagerAdapter.POSITION_NONE;
    }
    /**
     * Rotates the photo in slot currentItem by -90 degrees, using the disk-cached file of its URL.
     * For front or own-card photos, the cached logo image is rotated too. The logopic URL gets
     * "&errpic=0" appended at most once, and that changed string is the cache key from then on.
     */
    public void rotatePhoto(final ImageView v)
    {
    	File mPicFile =ImageLoader.getInstance().getDiskCache().get(mCardImageData.get(currentItem));
    	if(!mCard.logopic.contains("&errpic=0"))
    	{
    		mCard.logopic=mCard.logopic+"&errpic=0";
    	}
    	Log.i("logobitmap","mCard.logopic=="+mCard.logopic+"mCardImageData.get(currentItem)=="+mCardImageData.get(currentItem));
    	File mLogoFile=ImageLoader.getInstance().getDiskCache().get(mCard.logopic);
    	Bitmap xzlogobitmap=null;
    	xzbitmap=BitmapFactory.decodeFile(mPicFile.getAbsolutePath());
    	
		if(xzbitmap!=null)
		{
			setTypeMode(currentItem);
			if(mType.equals("a")||mType.equals("p"))
			{		
				xzlogobitmap=BitmapFactory.decodeFile(mLogoFile.getAbsolutePath());
				Log.i("logobitmap","xzlogobitmap=="+xzlogobitmap+"xzbitmap=="+xzbitmap);
				if(xzlogobitmap!=null&&xzbitmap!=null)
				{
					xzlogobitmap=UsefulUtility.rotateBitmapByDegree(xzlogobitmap, -90);
					xzbitmap=UsefulUtility.rotateBitmapByDegree(xzbitmap, -90);
				}
				else
				{
					// When the logo is not in the disk cache, it is fetched again; againloadImage
					// rotates it and writes it back. mSaving stays true until that callback or
					// saveAsync finishes.
					mSaving=true;
					againloadImage(mCard.logopic);
					xzbitmap=UsefulUtility.rotateBitmapByDegree(xzbitmap, -90);
				}
			}
			else 
			{
				xzbitmap=UsefulUtility.rotateBitmapByDegree(xzbitmap, -90);
			}
			setScaleImageBitmap(xzbitmap,v);
			// Constructing saveAsync starts its background thread at once; the object needs no
			// further reference.
			new saveAsync(xzbitmap, xzlogobitmap, mPicFile, mLogoFile);
		}
		else
		{
			againloadImage(mCardImageData.get(currentItem));
			againloadImage(mCard.logopic);
		}
        // Each URL is recorded once, with the type and mode current at its first rotation. The
        // check searches the list's string form, for example "[url1, url2]".
        if(!mUploadEditImageData.toString().contains(mCardImageData.get(currentItem)))
        {
        	setTypeMode(currentItem);
        	ListTypeMode=new ArrayList<String>();
        	ListTypeMode.add(mType);
        	ListTypeMode.add(mMode);
        	mapTypeMode.put(mCardImageData.get(currentItem), ListTypeMode);
        	mUploadEditImageData.add(mCardImageData.get(currentItem));
        }
    }
    //for保存更新
    public void saveEditPhoto()
    {
    	// Uploads each edited photo from its disk-cache file with its recorded type and mode, and
    	// evicts it (and, for types a or p, the logo) from the memory cache so the next display
    	// reads the rotated file. All edit tracking is cleared afterwards.
    	for(int i=0;i<mUploadEditImageData.size();i++)
    	{
    		File mPicFile =ImageLoader.getInstance().getDiskCache().get(mUploadEditImageData.get(i));
    		mType=mapTypeMode.get(mUploadEditImageData.get(i)).get(0);
    		mMode=mapTypeMode.get(mUploadEditImageData.get(i)).get(1);
    		if(mPicFile.exists())
    		{
    			if(!mSaving)
    			{
    					((MCBaseActivity)mContext).mcApp.httpUtil.requestUploadEditCard(mCard.cid,mCard.source,mPicFile,mType,mMode,"",httpBack);
    			}
    		}
    		
    		MemoryCacheUtils.removeFromCache(mUploadEditImageData.get(i),
    				 ImageLoader.getInstance().getMemoryCache());
    		if(mType.equals("a")||mType.equals("p"))
    		{
    			Log.i("removeFromCache", "mCard.logopic=="+mCard.logopic);
    			MemoryCacheUtils.removeFromCache(mCard.logopic,
   					 ImageLoader.getInstance().getMemoryCache());
    		}
    	}
    	mRotating=false;
    	xmap.clear();
    	mapTypeMode.clear();
    	
    	mCardImages.clear();
    	mUploadEditImageData.clear();
    }
    public void setSavetate()
    {
    	// Copies the flag into whichever of the four host activity types is the context, so the
    	// host can see whether a save is in progress.
    	if(mContext instanceof ActivityCardDetail)
    	{
    		((ActivityCardDetail)mContext).mSaving=mSaving;
    	}
    	if(mContext instanceof ActivityCardProcessing)
    	{
    		((ActivityCardProcessing)mContext).mSaving=mSaving;
    	}
    	if(mContext instanceof ActivityPersonalCardProcessing)
    	{
    		((ActivityPersonalCardProcessing)mContext).mSaving=mSaving;
    	}
    	if(mContext instanceof ActivityPersonalCardDetail)
    	{
    		((ActivityPersonalCardDetail)mContext).mSaving=mSaving;
    	}
    }
    /**
     * Call this on page change before any rotation; position % 2 maps a pager position onto the
     * same slot that instantiateItem uses.
     */
    public void setImageCurrentItem(int index)
    {
    	mRotating = false;
    	currentItem=index%2;
    }
	/**
	 * a:名片第一张
	 * b:名片第二张
	 * p:自己名片
	 */
    private void setTypeMode(int position)
    {
    	// Slot 0 gets type "p" for the user's own card and "a" otherwise; slot 1 gets "b". Mode is
    	// "3" when that side's status is 2, otherwise "1".
    	if (position == 0)
    	{
    		//区分自己名片
    		if(mIsmyinfo)
    		{
    			mType="p";
    		}
    		else
    		{
    			mType="a";
    		}
    		
    		if (mCard.picstatus != 2)
        	{
        		mMode="1";
        	}
        	else 
        	{
        		mMode="3";
        	}
        }
    	else
        {
    		mType="b";
        	if (mCard.picbstatus != 2)
        	{
        		mMode="1";
        	}
        	else
        	{
        		mMode="3";
        	}
        }
    }
    public void setScaleImageBitmap(Bitmap mBitmap,ImageView v)
    {
    	if(mBitmap!=null&&v!=null)
    	{
	    	// Portrait bitmaps keep their aspect ratio with FIT_CENTER. Landscape or square ones
	    	// are stretched with FIT_XY to fill the card frame. A null bitmap or view leaves the
	    	// view unchanged.
	    	if(mBitmap.getHeight()>mBitmap.getWidth())
	    	{
	    		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	}
	    	else
	    	{
	    		v.setScaleType(ImageView.ScaleType.FIT_XY);
	    	}
	    	v.setImageBitmap(mBitmap);
    	}
    }
    /**
     * Writes the rotated photo, and the logo when there is one, over their disk-cache files at
     * quality 100 on a new thread. It then evicts the stale memory-cache entries and clears
     * mSaving on the main thread through the application handler.
     */
    private class saveAsync implements Runnable
    {
    	Bitmap xbitmap=null;
    	Bitmap xLogobitmap=null;
    	File mFile=null;
    	File mLogoFile=null;
    	String mKey=null;
    	String mPicType=null;
    	public saveAsync(Bitmap xzbitmap,Bitmap xzlogobitmap,File mPicFile,File mlogoFile)
		{
    		mKey=mCardImageData.get(currentItem);
    		mPicType=mType;
    		xbitmap=xzbitmap;
    		mFile=mPicFile;
			mLogoFile=mlogoFile;
			xLogobitmap=xzlogobitmap;
    		new Thread(this).start();
		}
		@Override
		public void run() 
		{
			// The logo file is written only when a rotated logo bitmap was supplied; otherwise
			// againloadImage handles it.
			UploadPictureTool.saveFile(xbitmap,mFile,100);
			if(xLogobitmap!=null)
			{
				UploadPictureTool.saveFile(xLogobitmap,mLogoFile, 100);
			}
			// The url and type are captured when the save is started, not when the thread runs.
			MemoryCacheUtils.removeFromCache(mKey,
					 ImageLoader.getInstance().getMemoryCache());
    		if(mPicType.equals("a")||mPicType.equals("p"))
    		{
    			MemoryCacheUtils.removeFromCache(mCard.logopic,
   					 ImageLoader.getInstance().getMemoryCache());
    		}
			((MCBaseActivity) mContext).mcApp.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mSaving=false;
					setSavetate();
				}
			});
		}
    }
    /**
     * Loads the URL into memory, rotates the result -90 degrees and writes it over the URL's
     * disk-cache file. Success and failure both clear mSaving; a cancelled load leaves it set.
     */
    public void againloadImage(String url)
    {
    	ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() 
		{
			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				mSaving=false;
				setSavetate();
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap)
			{
				bitmap=UsefulUtility.rotateBitmapByDegree(bitmap,-90);
				
				UploadPictureTool.saveFile(bitmap,ImageLoader.getInstance().getDiskCache().get(s).getAbsoluteFile(),100);
				mSaving=false;
				setSavetate();
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
    }
    
    /**
     * The upload callback ignores the response, so upload results have no effect on the pager.
     */
    HttpBack<RpBase> httpBack=new HttpBack<RpBase>()
    {

		@Override
		public void onHttpBack(RpBase rt, int code, String info)
		{
		}
	};
}
