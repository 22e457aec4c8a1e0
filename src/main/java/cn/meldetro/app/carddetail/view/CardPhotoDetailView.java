/*
 * Shows card pictures in a swipeable pager with a two-dot indicator below it. setCard creates a
 * CardDetailPictureAdapter on its first call only. The adapter is told whether the card has both a
 * front and a back picture (`tag`). The page listener reduces the page position modulo 2 to pick
 * the dot when `tag` is set, and it passes the raw position to the registered callback. The dots
 * are built during construction, so later dot refreshes rely on that array already existing.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldetro.app.carddetail.adapter.CardDetailPictureAdapter;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

public class CardPhotoDetailView extends LinearLayout {
	private Context mContext = null;
	private View mLayout = null;
	public PhotoViewPager mPhotoViewPager = null;	
	public CardDetailPictureAdapter mCardDetailAdapter;	
	private LayoutInflater mInflater;
	private ViewGroup mViewGroup;
	private CardPhotoPictureViewCallBack mCardPhotoPictureViewCallBack;
	private ImageView[] mImageViews = null;
	private ImageView mImageView = null;
	/**
	 * True only when the first card given to setCard has both pic and picb set. It is never reset
	 * because the adapter is built only once.
	 */
	private boolean tag = false;
	public int mIndex = 0;
	
	public CardPhotoDetailView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	public CardPhotoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		mLayout = mInflater.inflate(R.layout.card_detail_picture_item, this, true);
		initPhotoView();
	}
	
	public void initPhotoView() {
		mViewGroup = (ViewGroup) findViewById(R.id.card_photoview_viewgroup);
		mPhotoViewPager = (PhotoViewPager) mLayout.findViewById(R.id.card_photoview_viewpager);
		mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (tag) {
					// The adapter pages alternate between two pictures, so position 5 maps to dot
					// 1 and position 4 maps to dot 0.
					mIndex = arg0%2;
					reFrushBottonNavigation(arg0);
				}
				
				if (mCardPhotoPictureViewCallBack != null) {
					// The callback gets the unreduced page position, for example 5 rather than 1.
					mCardPhotoPictureViewCallBack.changeSource(arg0);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		initBottomImage(2);
	}
	
	/**
	 * Later calls only swap the data source, so `tag` and the adapter's two-picture mode keep the
	 * value from the first card.
	 */
	public void setCard(ModCard card, int index) {
		if(mCardDetailAdapter == null) {
			if(card == null)
				card = new ModCard();
			
			// Each field is called with equals, so both pic and picb must be non-null here.
			if(!card.picb.equals("") && !card.pic.equals("")) {
				tag = true;
			}
			
			mCardDetailAdapter = new CardDetailPictureAdapter(mContext, tag);
		}
		
		mCardDetailAdapter.setDataSource(card);
		mPhotoViewPager.setAdapter(mCardDetailAdapter);
		
		if (tag) {
			reFrushBottonNavigation(2);
		}else {
			// With a single picture the indicator is hidden. Its dots are still repainted below,
			// but they are not seen.
			mViewGroup.setVisibility(View.GONE);
		}
	
		mPhotoViewPager.setCurrentItem(index);
		// The raw index is stored here, while the page listener stores it modulo 2.
		mIndex = index;
		
		reFrushBottonNavigation(index);
	}
	
	/**
	 * Builds `datacount` wrap-content dots with 5-pixel side margins. The first dot starts with
	 * bigcard_button_h and the others with bigcard_button_b.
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
	
	private void reFrushBottonNavigation(int index) {
		// Index 5 selects dot 1. Every dot is reset to bigcard_button_h, and then only the
		// selected one gets bigcard_button_b.
		int indexl = index%2;
		
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setBackgroundResource(R.drawable.bigcard_button_h);
		}
		
		mImageViews[indexl].setBackgroundResource(R.drawable.bigcard_button_b);
	}
	
	public void setCallback(CardPhotoPictureViewCallBack callback) {
		mCardPhotoPictureViewCallBack = callback;
	}
	
	/**
	 * Implemented by the host to react when the user swipes to another picture.
	 */
	public interface CardPhotoPictureViewCallBack{
		void changeSource(int index);
	}
}
