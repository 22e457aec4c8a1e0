/*
 * Wraps a PhotoViewPager of attachment photos in a LinearLayout inflated from a layout resource,
 * and creates one AttachmentPhotoDetailAdapter lazily on the first setCard. Page selections update
 * mIndex, reduced modulo mCapability, and pass the raw page number to an optional callback. The
 * owner sets mCapability through setCapability and it drops by one on each deleteAttachment. After
 * a deletion, refreshView must be called so the pager rebuilds its pages.
 */
package cn.meldetro.app.cardattachment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.meldetro.app.carddetail.view.PhotoViewPager;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

public class AttachmentPhotoDetailView extends LinearLayout
{
    public AttachmentPhotoDetailAdapter mAttachmentDetailAdapter;

    private AttachmentPhotoViewCallBack mCardPhotoPictureViewCallBack;
    private Context mContext = null;
    private View mLayout = null;
    private LayoutInflater mInflater;
    private ViewGroup mViewGroup;

    public PhotoViewPager mPhotoViewPager = null;
    public int mIndex = 0;
    /**
     * Starts at 1, so until setCapability runs, mIndex is always 0 after a page change (any page %
     * 1 is 0).
     */
    private int mCapability = 1;
    
    public AttachmentPhotoDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public AttachmentPhotoDetailView(Context context)
    {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mLayout = mInflater.inflate(R.layout.card_detail_picture_item, this, true);
        initPhotoView();
    }

    public void initPhotoView()
    {
        mViewGroup = (ViewGroup) findViewById(R.id.card_photoview_viewgroup);
        mPhotoViewPager = (PhotoViewPager) mLayout.findViewById(R.id.card_photoview_viewpager);
        mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int arg0)
            {
                // With mCapability 3, selecting page 4 gives mIndex 1, while the callback still
                // receives the unreduced 4.
                mIndex = arg0 % mCapability;
                if (mCardPhotoPictureViewCallBack != null)
                    mCardPhotoPictureViewCallBack.changeSource(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
    }

    /**
     * A null card is replaced by an empty ModCard only while no adapter exists yet; on later calls
     * it reaches setDataSource as given. mIndex is set directly because the adapter is attached
     * before the jump to index.
     */
    public void setCard(ModCard card,int index)
    {
        if (null == mAttachmentDetailAdapter)
        {
            if (null == card)
            {
                card = new ModCard();
            }
            mAttachmentDetailAdapter = new AttachmentPhotoDetailAdapter(mContext);
        }
        mAttachmentDetailAdapter.setDataSource(card);
        mPhotoViewPager.setAdapter(mAttachmentDetailAdapter);
        mViewGroup.setVisibility(View.GONE);
        mPhotoViewPager.setCurrentItem(index);
        mIndex = index;
    }

    public void setCallback(AttachmentPhotoViewCallBack cb)
    {
        mCardPhotoPictureViewCallBack = cb;
    }
    
    public void setCapability(int cap)
    {
        mCapability = cap;
    }
    
    /**
     * Lowers the modulus before deleting and returns the attachment count left in the adapter.
     */
    public int deleteAttachment(int position)
    {
        --mCapability;
       return mAttachmentDetailAdapter.deleteItem(position);
    }
    
    public interface AttachmentPhotoViewCallBack
    {
        public void changeSource(int position);
    }
    
    public void refreshView()
    {
        mAttachmentDetailAdapter.notifyDataSetChanged();
    }
}
