/*
 * A compound view that shows a card's front and optional back image in a PhotoViewPager, with two
 * indicator dots below it. Construction inflates the layout, wires the page listener and creates
 * the dots. setCard then creates a ShowCardImageAdapter, feeds it the card and selects a page. A
 * page change updates mIndex and the dots only when the card has a back, and always forwards the
 * raw page index to the registered callback.
 */
package cn.meldetro.app.weixinshare;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldetro.app.carddetail.view.PhotoViewPager;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

public class ShowCardImage extends LinearLayout {

	private Context mContext = null;
	private View mLayout = null;
	private LayoutInflater mInflater;
	public PhotoViewPager mPhotoViewPager = null;
	private ViewGroup mViewGroup;
	private ImageView[] mImageViews = null;
	private ImageView mImageView = null;
	private boolean hasBack = false;
	public int mIndex = 0;
	private CardPhotoPictureViewCallBack mCardPhotoPictureViewCallBack;

	public ShowCardImage(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public ShowCardImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {

		mInflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated layout becomes a child of this LinearLayout;
		// initPhotoView must follow, because it looks up views inside that layout.
		mLayout = mInflater.inflate(R.layout.card_detail_picture_item, this,
				true);
		initPhotoView();
	}

	/**
	 * 初始化PhotoView
	 */
	public void initPhotoView() {
		mViewGroup = (ViewGroup) findViewById(R.id.card_photoview_viewgroup);
		mPhotoViewPager = (PhotoViewPager) mLayout
				.findViewById(R.id.card_photoview_viewpager);
		mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int index) {

				if (hasBack) {
					// mIndex is kept modulo 2, so 0 means front and 1 means back.
					mIndex = index % 2;
					reFrushBottonNavigation(index);
				}
				if (mCardPhotoPictureViewCallBack != null) {
					mCardPhotoPictureViewCallBack.changeSource(index);
				}
			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1,
					final int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {
			}
		});
		// Two dots are always created; setCard hides the whole group when the card has no back.
		initBottomImage(2);
	}

	/**
	 * PhotoViewPager设置对象
	 */
	public void setCard(ModCard card, int index, int shareUid) {

		// The adapter is built only on the first call, so hasBack and shareUid are fixed by the
		// first card; later calls only replace the data source. A null card is replaced by an
		// empty ModCard.
		if (mCardDetailAdapter == null) {
			if (card == null) {
				card = new ModCard();
			}
			if (!card.picb.equals("")) {
				hasBack = true;
			}
			mCardDetailAdapter = new ShowCardImageAdapter(mContext, hasBack,
					shareUid);
		}
		mCardDetailAdapter.setDataSource(card);
		mPhotoViewPager.setAdapter(mCardDetailAdapter);
		if (hasBack) {
			// An argument of 2 reduces to dot 0 inside reFrushBottonNavigation.
			reFrushBottonNavigation(2);
		} else {
			mViewGroup.setVisibility(View.GONE);
		}
		mPhotoViewPager.setCurrentItem(index);
		mIndex = index;
		reFrushBottonNavigation(index);
	}

	/**
	 * 初始化ViewPager底部点
	 */
	private void initBottomImage(final int datacount) {

		// Old dots are cleared first, so a repeated call does not stack extra dots.
		mViewGroup.removeAllViews();
		mImageViews = new ImageView[datacount];
		for (int i = 0; i < datacount; i++) {
			mImageView = new ImageView(mContext);
			LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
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
	 * 更新图片正反面显示
	 */
	private void reFrushBottonNavigation(final int index) {
		// The page index is folded onto the two dots; for example, index 3 highlights dot 1.
		int currentItem = index % 2;
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setBackgroundResource(R.drawable.bigcard_button_h);
		}
		mImageViews[currentItem].setBackgroundResource(R.drawable.bigcard_button_b);
	}

	// PhotoViewPager适配器
	public ShowCardImageAdapter mCardDetailAdapter;

	/**
	 * 每当页面改变需要刷新新正反面名片
	 */
	public void setCallback(CardPhotoPictureViewCallBack CardPhotoPictureViewCallBack) {
		this.mCardPhotoPictureViewCallBack = CardPhotoPictureViewCallBack;
	}
	
	/**
	 * PhotoViewCallBack回调接口
	 */
	public interface CardPhotoPictureViewCallBack {
	     /**
	      * index is the pager's page position, passed on unchanged.
	      */
	     void changeSource( int index);
	}
}
