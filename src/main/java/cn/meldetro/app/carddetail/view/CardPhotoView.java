/*
 * Header pager for the card detail and card edit screens. It switches between
 * CardDetailPagerAdapter for type "card" and EditCardPagerAdapter for type "editcard", and keeps
 * two-dot indicators in step with the selected page. Much depends on the hosting Context. The edit
 * indicator is built, and the edit callback fired, only inside ActivityCardEdit or
 * ActivityPersonalCardEdit. setCard casts the context to MCBaseActivity and asks the host detail
 * or processing activity whether it is saving. The first setCard jumps to page 5000; later calls
 * and refreshPhoto return to the last selected page held in mIndex.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.ActivityCardEdit;
import cn.meldetro.app.carddetail.ActivityPersonalCardDetail;
import cn.meldetro.app.carddetail.ActivityPersonalCardEdit;
import cn.meldetro.app.carddetail.adapter.CardDetailPagerAdapter;
import cn.meldetro.app.carddetail.adapter.EditCardPagerAdapter;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.cardprocessing.ActivityPersonalCardProcessing;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.models.ModCard;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CardPhotoView extends LinearLayout {
	private Context mContext = null;
	private View mLayout = null;
	public PhotoViewPager mPhotoViewPager = null;	
	public EditCardPagerAdapter mCardEditPagerAdapter;
	private CardDetailPagerAdapter mCardDetailAdapter;
	private ModCard mCard = new ModCard();
	private LayoutInflater mInflater;
	private CardPhotoViewCallBack mCardPhotoViewCallBack;
	public ViewGroup mViewGroup;
	public ViewGroup mViewGroupEditCard;
	private ImageView[] mImageViews = null;
	private ImageView mImageView = null;
	private ImageView[] mEditCardImageViews = null;
	private ImageView mEditCardImageView = null;
	public int mIndex = 0;
	/**
	 * Stays true until the first setCard, which then starts the pager at 5000 instead of at
	 * mIndex.
	 */
	private boolean mIsCreate = true;
	/**
	 * Set from outside. The edit callback fires only while this is true.
	 */
	public boolean mIsEditCard = false;
	
	public CardPhotoView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	public CardPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		mLayout = mInflater.inflate(R.layout.card_detail_header_item, this, true);
		initPhotoView();
	}
	
	public void initPhotoView() {
		mViewGroup = (ViewGroup) findViewById(R.id.card_photoview_viewgroup);
		mViewGroupEditCard = (ViewGroup) findViewById(R.id.card_photoview_editcard_viewgroup);
		mPhotoViewPager = (PhotoViewPager) mLayout.findViewById(R.id.card_photoview_viewpager);
		mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Stores the raw position so that later setCard or refreshPhoto calls can restore
				// the same page.
				mIndex = arg0;
				
				reFrushBottonNavigation(arg0);
				
				if (mCardDetailAdapter != null) {
					// Keeps the detail adapter informed of the visible page.
					mCardDetailAdapter.setImageCurrentItem(arg0);
				}
				
				if (mCardPhotoViewCallBack != null && mIsEditCard) {
					// Position 5001 gives 1 and position 5000 gives 0. This is the reduced side
					// index passed to editcardchange.
					int index = arg0%2;
					
					// Both the callback and the edit indicator are limited to edit screens,
					// because the edit dots array is only built under the same check.
					if (mContext instanceof ActivityCardEdit || mContext instanceof ActivityPersonalCardEdit) {
						mCardPhotoViewCallBack.editcardchange(index);
						reFrushEditCardBottonNavigation(arg0);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		initBottomImage(2);
		
		// Outside the edit activities, mEditCardImageViews stays null, so
		// reFrushEditCardBottonNavigation must not be called there.
		if (mContext instanceof ActivityCardEdit || mContext instanceof ActivityPersonalCardEdit) {
			initEditCardBottomImage(2);
		}
	}
	
	public void showCardBottomImage(boolean isshow) {
		if(isshow)
			mViewGroup.setVisibility(View.VISIBLE);
		else 
			mViewGroup.setVisibility(View.GONE);
	}
	
	/**
	 * Works like setCard but always returns to mIndex and never checks the host's saving state.
	 * Paging is locked or unlocked only when both ismyinfo and ischeck are true. A type other than
	 * "card" or "editcard" leaves the current adapter in place.
	 */
	public void refreshPhoto(final ModCard card, final String type, boolean ismyinfo, boolean ischeck) {
		
		if (ismyinfo && ischeck) {
			setIsScroll(card);
		}
		
		// `type` must be non-null because equals is called on it.
		if(type.equals("card")) {
			if(mCardDetailAdapter == null)
				mCardDetailAdapter = new CardDetailPagerAdapter(mContext);
			
			mCardDetailAdapter.setDataSource(card, ismyinfo);
			mPhotoViewPager.setAdapter(mCardDetailAdapter);
		}else if(type.equals("editcard")) {
			if(mCardEditPagerAdapter == null)
				mCardEditPagerAdapter = new EditCardPagerAdapter(mContext);
			
			mCardEditPagerAdapter.setDataSource(card);
			mPhotoViewPager.setAdapter(mCardEditPagerAdapter);
		}
		
		mPhotoViewPager.setCurrentItem(mIndex);
	}
	
	/**
	 * Without a front picture there is nothing to swipe to, so paging is disabled and the dots are
	 * hidden. Otherwise both are enabled again.
	 */
	private void setIsScroll(final ModCard card) {
		if (TextUtils.isEmpty(card.pic)) {
			mPhotoViewPager.setSlipable(false);
			mViewGroup.setVisibility(View.GONE);
		}else {
			mPhotoViewPager.setSlipable(true);
			mViewGroup.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same as setIsScroll, but it decides from the back picture (picb) instead of the front.
	 */
	public void cardProceeingSetIsScroll(final ModCard card) {
		if (TextUtils.isEmpty(card.picb)) {
			mPhotoViewPager.setSlipable(false);
			mViewGroup.setVisibility(View.GONE);
		}else {
			mPhotoViewPager.setSlipable(true);
			mViewGroup.setVisibility(View.VISIBLE);
		}
	}
	
	public void setCard(final ModCard card, final String type, boolean ismyinfo) {
		if (ismyinfo) {
			setIsScroll(card);
		}
		
		if(type.equals("card")) {
			
			// Inside a host that reports it is saving, an existing detail adapter is left
			// untouched, so the pages already shown are not rebuilt mid-save. The cast requires
			// the context to be an MCBaseActivity whenever type is "card".
			if (!isHostSaving(card, ((MCBaseActivity) mContext).mcApp) || mCardDetailAdapter == null) {
				if(mCardDetailAdapter == null)
					mCardDetailAdapter = new CardDetailPagerAdapter(mContext);
				
				mCardDetailAdapter.setDataSource(card, ismyinfo);
				mPhotoViewPager.setAdapter(mCardDetailAdapter);
			}
		}else if(type.equals("editcard")) {
			if(mCardEditPagerAdapter == null)
				mCardEditPagerAdapter = new EditCardPagerAdapter(mContext);
			
			mCardEditPagerAdapter.setDataSource(card);
			mPhotoViewPager.setAdapter(mCardEditPagerAdapter);
		}
		
		if(mIsCreate) {
			// 5000 is even, so it maps to dot 0, which matches the reFrushBottonNavigation(0) call
			// below.
			mPhotoViewPager.setCurrentItem(5000);
			mIsCreate = false;
			reFrushBottonNavigation(0);
		} else {
			mPhotoViewPager.setCurrentItem(mIndex);
			reFrushBottonNavigation(mIndex);
		}
	}
	
	
	/**
	 * Creates the main indicator's `datacount` dots with 5-pixel side margins. The first dot
	 * starts as bigcard_button_h and the rest as bigcard_button_b.
	 */
	private void initBottomImage(int datacount) {
		mViewGroup.removeAllViews();
		mImageViews = new ImageView[datacount];
		
		for (int i = 0; i < datacount; i++) {
			mImageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置缩放类型
			mImageView.setLayoutParams(params);

			mImageViews[i] = mImageView;
			
			if (i == 0) {	
				mImageViews[i].setBackgroundResource(R.drawable.bigcard_button_h);
			} else {							
				mImageViews[i].setBackgroundResource(R.drawable.bigcard_button_b);
			}
			
			mViewGroup.addView(mImageViews[i]);
		}
	}
	
	/**
	 * Builds the edit indicator the same way, then repaints it so dot 0 gets bigcard_button_b.
	 */
	private void initEditCardBottomImage(int datacount) {
		mViewGroupEditCard.removeAllViews();
		mEditCardImageViews = new ImageView[datacount];
		
		for (int i = 0; i < datacount; i++) {
			mEditCardImageView = new ImageView(mContext);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			mEditCardImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置缩放类型
			mEditCardImageView.setLayoutParams(params);

			mEditCardImageViews[i] = mEditCardImageView;
			
			if (i == 0) {	
				mEditCardImageViews[i].setBackgroundResource(R.drawable.bigcard_button_h);
			} else {							
				mEditCardImageViews[i].setBackgroundResource(R.drawable.bigcard_button_b);
			}
			
			mViewGroupEditCard.addView(mEditCardImageViews[i]);
		}
		
		reFrushEditCardBottonNavigation(0);
	}

	
	/**
	 * Every dot is reset to bigcard_button_h, then the dot at index modulo 2 gets
	 * bigcard_button_b. Index 5000 marks dot 0 and 5001 marks dot 1.
	 */
	public void reFrushBottonNavigation(int index) {
		int indexl = index%2;
		for (int i = 0; i < mImageViews.length; i++) {
			
			
			mImageViews[i].setBackgroundResource(R.drawable.bigcard_button_h);
		}
		
		mImageViews[indexl].setBackgroundResource(R.drawable.bigcard_button_b);
		
	}
	
	/**
	 * Same scheme as reFrushBottonNavigation, applied to the edit indicator's dots.
	 */
	public void reFrushEditCardBottonNavigation(int index) {
		int indexl = index%2;
		
		for (int i = 0; i < mEditCardImageViews.length; i++) {
			mEditCardImageViews[i].setBackgroundResource(R.drawable.bigcard_button_h);
		}
		
		mEditCardImageViews[indexl].setBackgroundResource(R.drawable.bigcard_button_b);
		
	}
	
	/**
	 * Only the detail adapter saves photos. In "editcard" mode, or before any "card" data arrives,
	 * nothing happens.
	 */
	public void saveEditPhoto() {
		if(mCardDetailAdapter != null)
			mCardDetailAdapter.saveEditPhoto();
	}
	
	public void setCallback(CardPhotoViewCallBack callback) {
		mCardPhotoViewCallBack = callback;
	}
	
	public interface CardPhotoViewCallBack{
		public void editcardchange(int index);
	}
	
	/**
	 * Looks up disk-cache files for the front image (the Q URL when picstatus is 2, otherwise the
	 * normal URL). It does the same for the back image (the back URL when picbstatus is 2,
	 * otherwise the cut back URL). The returned value comes only from the host activity's mSaving
	 * flag.
	 */
	public boolean isHostSaving(ModCard card, MCApplication mcApp) {
		String url = "";
		File mPicFile;
		
		if(card.picstatus == 2) {
			url = CacheCardDetailApi.sub_getQUrl(mcApp, card);
			mPicFile = ImageLoader.getInstance().getDiskCache().get(url);
			mPicFile.exists();
		}else {
			url = CacheCardDetailApi.sub_getUrl(mcApp, card);
			mPicFile = ImageLoader.getInstance().getDiskCache().get(url);
			mPicFile.exists();
		}
		
		if(card.picbstatus == 2) {
			url = CacheCardDetailApi.sub_getUrlBack(mcApp, card);
			mPicFile = ImageLoader.getInstance().getDiskCache().get(url);
			mPicFile.exists();
		}else {
			url = CacheCardDetailApi.sub_getCutUrlBack(mcApp, card);
			mPicFile = ImageLoader.getInstance().getDiskCache().get(url);
			mPicFile.exists();
		}
		
		// Only these four activity types expose mSaving. Any other host yields false, so setCard
		// always reloads the detail adapter there.
		if (mContext instanceof ActivityCardDetail) {
			return ((ActivityCardDetail) mContext).mSaving;
		}else if(mContext instanceof ActivityCardProcessing){
			return ((ActivityCardProcessing) mContext).mSaving;
		}else if(mContext instanceof ActivityPersonalCardProcessing){
			return ((ActivityPersonalCardProcessing) mContext).mSaving;
		}else if(mContext instanceof ActivityPersonalCardDetail){
			return ((ActivityPersonalCardDetail) mContext).mSaving;
		}

		return false;
	}
}
