/*
 * A pager adapter that shows one or two card images, front and optionally back, loaded by URL
 * through Universal Image Loader. setDataSource builds the URL list for the card and removes those
 * URLs from the loader's disk and memory caches, so the next display fetches them again.
 * instantiateItem inflates one page per position, records its TouchImageView in mCardImages and
 * starts the load. getItemPosition returns POSITION_NONE so that notifyDataSetChanged rebuilds
 * every page.
 */
package cn.meldetro.app.weixinshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.TouchImageView;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowCardImageAdapter extends PagerAdapter {

	public List<String> mCardImageData = new ArrayList<String>();
	public List<TouchImageView> mCardImages = new ArrayList<TouchImageView>(2);
	private ModCard mCard;
	private Context mContext;
	private boolean hasBack = false;
	String filepath = null;
	String backpath = null;
	private int shareUid;
	private LayoutInflater mInflater;

	public ShowCardImageAdapter(Context context, boolean hasBack, int uid) {
		// The context must be an MCBaseActivity, because it is cast for both the inflater and
		// mcApp.
		mInflater = ((MCBaseActivity) context).getLayoutInflater();

		this.mContext = context;
		this.hasBack = hasBack;
		this.shareUid = uid;
	}

	public void setDataSource(ModCard card) {
		mCard = card;
		// The list is rebuilt on each call, front first and then back; if pic is null but picb is
		// set, the back URL lands at index 0.
		mCardImageData.clear();
		if (mCard.pic != null) {
			if (mCard.picstatus == 2) {
				filepath = CacheCardDetailApi.sub_getShareQUrl(
						((MCBaseActivity) mContext).mcApp, mCard, shareUid);
			} else {
				filepath = CacheCardDetailApi.sub_getShareUrl(((MCBaseActivity) mContext).mcApp,
						mCard, shareUid);
			}
			mCardImageData.add(filepath);
			// Removing the URL from both caches forces a fresh download the next time it is
			// displayed.
			DiskCacheUtils.removeFromCache(filepath, ImageLoader.getInstance()
					.getDiskCache());
			MemoryCacheUtils.removeFromCache(filepath, ImageLoader
					.getInstance().getMemoryCache());

		}
		if (mCard.picb != null) {
			// A picbstatus of 2 selects the cut back-image URL; other values select the plain back
			// URL.
			if (mCard.picbstatus == 2) {
				backpath = CacheCardDetailApi.sub_getShareCutUrlBack(
						((MCBaseActivity) mContext).mcApp, mCard, shareUid);
			} else {
				backpath = CacheCardDetailApi.sub_getShareUrlBack(
						((MCBaseActivity) mContext).mcApp, mCard, shareUid);
			}
			mCardImageData.add(backpath);
			DiskCacheUtils.removeFromCache(backpath, ImageLoader.getInstance()
					.getDiskCache());
			MemoryCacheUtils.removeFromCache(backpath, ImageLoader
					.getInstance().getMemoryCache());
		}
	}

	public int getCount() {
		// The page count comes from hasBack, fixed at construction, and not from the size of
		// mCardImageData.
		return hasBack ? 2 : 1;
	}

	public void destroyItem(final ViewGroup container, final int position,
			final Object view) {
		container.removeView((View) view);
	}

	public Object instantiateItem(final ViewGroup view, final int position) {
		// The position is folded to 0 or 1 so that it indexes mCardImageData.
		int currentpostion = position % 2;
		View imageLayout = mInflater.inflate(
				R.layout.card_photoview_picture_detailinfo, view, false);
		final TouchImageView imageview = (TouchImageView) imageLayout
				.findViewById(R.id.card_photo_image);
		final ImageView defaultimageview = (ImageView) imageLayout
				.findViewById(R.id.card_photo_default_image);
		final ProgressBar progressbar = (ProgressBar) imageLayout
				.findViewById(R.id.card_photoview_loading);
		String photourl = "";

		if (currentpostion == 0) {
			// The front view is inserted at the head of the list and any other view is appended,
			// so the list grows each time pages are recreated.
			mCardImages.add(currentpostion, imageview);
		} else {
			mCardImages.add(imageview);
		}

		// A missing entry leaves photourl empty; showImage(false) then does nothing, and the page
		// keeps its layout defaults.
		if (currentpostion < mCardImageData.size()) {
			photourl = mCardImageData.get(currentpostion);
		}
		if (!TextUtils.isEmpty(photourl)) {
			showImage(true, imageview, defaultimageview, currentpostion,
					progressbar);
		} else {
			showImage(false, imageview, defaultimageview, currentpostion,
					progressbar);
		}
		view.addView(imageLayout);
		return imageLayout;
	}

	private void showImage(final boolean isshow, final ImageView imageView,
			final ImageView defaultimageview, final int position,
			final ProgressBar progressbar) {
		if (isshow) {
			progressbar.setVisibility(View.VISIBLE);
			String url = mCardImageData.get(position);
			if (url != null) {
				ImageLoader.getInstance().displayImage(url, imageView,
						ImageLoaderUtil.getOptions(), new ImageLoadingListener() {
							public void onLoadingStarted(final String imageUri,
									final View view) {
							}

							public void onLoadingFailed(final String imageUri,
									final View view, final FailReason failReason) {
								// On failure the bundled fallback image is shown, and the spinner
								// and placeholder are hidden.
								imageView.setImageResource(R.drawable.wufashibie);
								imageView.setVisibility(View.VISIBLE);
								progressbar.setVisibility(View.GONE);
								defaultimageview.setVisibility(View.GONE);
							}

							public void onLoadingComplete(
									final String imageUri, final View view,
									final Bitmap loadedImage) {
								// Portrait images keep the view's scale type; landscape or square
								// images switch to FIT_XY, which stretches them to the view
								// bounds.
								if (loadedImage.getHeight() > loadedImage
										.getWidth()) {
									imageView.setImageBitmap(loadedImage);
								} else {
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									imageView.setImageBitmap(loadedImage);
								}
								imageView.setVisibility(View.VISIBLE);
								defaultimageview.setVisibility(View.GONE);
								progressbar.setVisibility(View.GONE);
							}

							public void onLoadingCancelled(final String imageUri,
									final View view) {
							}
						});
			}

		}
	}



	public boolean isViewFromObject(final View view, final Object object) {
		// Each page object is the inflated layout itself, so an equality check on the view is
		// enough.
		return view.equals(object);
	}


	public int getItemPosition(final Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// new card data always shows.
		return POSITION_NONE;
	}

}
