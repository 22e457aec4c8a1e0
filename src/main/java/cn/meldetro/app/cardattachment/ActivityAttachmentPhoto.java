/*
 * Shows a card's photo attachments one at a time in a swipeable pager and lets the user delete the
 * current one. initData wires a page-change callback that tracks the current index and writes a
 * "current/total" title, then binds the card to the pager view. Deleting marks the attachment
 * "DEL" in the local DB, asks the server to delete it when the network is up, removes it from the
 * pager and evicts its files and image-loader cache entries. Each deleted index is kept in order,
 * and leaving always returns that list to the caller as a RESULT_OK extra.
 */
package cn.meldetro.app.cardattachment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.RtDeleteAttachment;
import cn.meldetro.module.widget.CommonTopView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityAttachmentPhoto extends MCBaseActivity implements View.OnClickListener {
    public static final String CID = "CID";

    private CommonTopView mTopView;
    ImageView logo_iv;
    AttachmentPhotoDetailView picture_iv;

    ModCard card = new ModCard();
    private AttachmentPhotoDetailView.AttachmentPhotoViewCallBack mAttachmentPhotoViewCallBack;
    /**
     * Attachment count shown as the title's denominator; starts from the "attachment_count" extra
     * (default 1) and is replaced by the count returned after each deletion.
     */
    private int mCapability = 0;
    /**
     * Indexes deleted in this session, in the order they happened; each index refers to the list
     * as it stood at that moment, after earlier deletions.
     */
    private List<Integer> mPositionForDelete = Collections.synchronizedList(new ArrayList<Integer>());
    public static final String ATTACHMENT_DELETE = "ATTACHMENT_DELETE";
	/**
	 * Index of the page currently shown; set from the "position" extra and then kept in step by
	 * the pager callback.
	 */
	private int mPosition;

    /**
     * Enables or disables both scrolling and sliding of the inner pager together; it does nothing
     * until initViews has found the pager view.
     */
    public void setFlip(boolean flip) {
        if (picture_iv != null) {
            picture_iv.mPhotoViewPager.setScrollable(flip);
            picture_iv.mPhotoViewPager.setSlipable(flip);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_photo);
    }

    @Override
    public void initViews() {
        logo_iv = (ImageView) findViewById(R.id.card_picture_logo_iv);
        picture_iv = (AttachmentPhotoDetailView) findViewById(R.id.card_picture_picture_iv);
        mTopView = (CommonTopView) findViewById(R.id.card_picture_topview);
        mTopView.setTitle(getString(R.string.card_attachment_picture_activity_show_picture));
        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);
        mTopView.getDeleteTextView().setVisibility(View.VISIBLE);
        mTopView.setDeleteTitle(R.string.card_attachment_picture_activity_delete); 
    }

    @Override
    public void initData() {
    	// The card extra may be absent; the null check at the end of this method then loads the
    	// card from the local DB instead.
    	mPosition = getIntent().getIntExtra("position", 0);
    	card = (ModCard) getIntent().getSerializableExtra("card");
        mCapability = getIntent().getIntExtra("attachment_count",1);
        picture_iv.setCapability(mCapability);
        // The pager calls this on each page change; it both records the new index and rebuilds the
        // title.
        mAttachmentPhotoViewCallBack = new AttachmentPhotoDetailView.AttachmentPhotoViewCallBack() {
            public void changeSource(int position) {
            	mPosition = position;
                // The index is zero-based and the text is one-based: position 0 with 3 attachments
                // gives "1/3", so the title reads "<title>(1/3)".
                String sb = String.format("%d/%d", position + 1, mCapability);
                String title = String.format("%s(%s)",getString(R.string.card_attachment_picture_activity_show_picture), sb); 
                mTopView.setTitle(title);
            }

        };
        // Called once by hand so the title shows the counter before any swipe.
        mAttachmentPhotoViewCallBack.changeSource(mPosition);
        mTopView.getDeleteTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The attachment is read by the current index from the adapter's list before
            	// anything is removed, so it is the one on screen.
            	final ModCardAttachment delAttachment = picture_iv.mAttachmentDetailAdapter.mAttachmentList.get(mPosition);
            	// The server request is only sent when the network is up; the local deletion below
            	// runs either way.
            	if (UsefulApi.isNetAvailable(mcApp)){
            		mcApp.httpUtil.requestDeleteAttachment(delAttachment, new SameExecute.HttpBack<RtDeleteAttachment>() {
						

						@Override
						public void onHttpBack(RtDeleteAttachment rt, int errcode, String errinfo) {		            	
		            	if (rt != null) {
		            			switch(rt.result) {
		            			case 0:
		            				Log.v("Delete attachment api", String.valueOf(rt.result));
		            				// This runs later on the same object that was marked
		            				// 2001/"DEL" below; it resets only _status to 0 and leaves
		            				// fields as "DEL".
		            				delAttachment._status = 0;
		            				AttachmentDetailUtility.updateAttachment(ActivityAttachmentPhoto.this, delAttachment);			            				
		            				break;
		            			case 1:
		            				Log.v("raf", String.format("Delete attachment error: %s, %s",rt.errcode, rt.errinfo));
		            				break;
		            			default:
		            				break;
		            			}
		            	}
					}
            		});
            	}
            
	            // Mark as deleted locally (_status=2001 and fields="DEL") regardless of the server result.
            	delAttachment._status = 2001;
            	delAttachment.fields = "DEL";
            	AttachmentDetailUtility.updateAttachment(ActivityAttachmentPhoto.this, delAttachment);
	            	
                // The index is recorded before the view drops the item, so it is the index in the
                // list as it stood before this deletion.
                mPositionForDelete.add(mPosition);
                Toast.makeText(ActivityAttachmentPhoto.this, "delete", Toast.LENGTH_LONG).show();
                // The returned value is used as the new attachment count; 0 means nothing is left,
                // and the viewer closes and returns its result.
                mCapability = picture_iv.deleteAttachment(mPosition);
                if (mCapability == 0) {
                    goBackButtonClick();
                } else {
                    // Keeps the index in range after removing the last page: with 3 attachments,
                    // deleting index 2 leaves 2, and since 2 <= 2 the index becomes 1 and the
                    // title shows "2/2".
                    if (mCapability <= mPosition) {
                    	mPosition = mCapability - 1;
                    }

                    mAttachmentPhotoViewCallBack.changeSource(mPosition);
                    picture_iv.refreshView();
                }
                

                // Two local files can exist for one attachment, one for each flag pair passed to
                // getAttachmentFile; both are handled the same way.
                File[] delFile = new File[2]; 
                delFile[0] = UploadPictureTool.getAttachmentFile(mcApp, delAttachment.aid, false, false);
                delFile[1] = UploadPictureTool.getAttachmentFile(mcApp, delAttachment.aid,true,true);
                
                for (int i = 0; i < delFile.length; i++) {
                    if (delFile[i] != null) {
                    	 DiskCacheUtils.removeFromCache("file://" + delFile[i].getAbsolutePath(), ImageLoader.getInstance().getDiskCache());
                    	 MemoryCacheUtils.removeFromCache("file://" + delFile[i].getAbsolutePath(),ImageLoader.getInstance().getMemoryCache());
                         if (delFile[i].exists())
                        	 delFile[i].delete();
                    }
                }
                
                // Remote images are cached under their URL, so the full image and the logo URL
                // entries are evicted as well when they are set.
                if(delAttachment.attachurl.length() > 0) {
                	DiskCacheUtils.removeFromCache(delAttachment.attachurl, ImageLoader.getInstance().getDiskCache());
                	MemoryCacheUtils.removeFromCache(delAttachment.attachurl,ImageLoader.getInstance().getMemoryCache());
                }
                
                if(delAttachment.attachlogourl.length() > 0) {
                	DiskCacheUtils.removeFromCache(delAttachment.attachlogourl, ImageLoader.getInstance().getDiskCache());
                	MemoryCacheUtils.removeFromCache(delAttachment.attachlogourl,ImageLoader.getInstance().getMemoryCache());
                }               
            }
        });

        picture_iv.setCallback(mAttachmentPhotoViewCallBack);
        // Without a serialized card, the card is looked up in the local DB by the id passed under
        // the CID extra.
        if (card == null) {
            String cid = this.getIntent().getStringExtra(CID);
            card = mcApp.localDB.uiFindCardById(cid);
        }
        showPic();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    public void onClick(View v) {
        v.getId();
    }


    private void showPic() {
        picture_iv.setCard(card,mPosition);
    }


    @Override
    protected void goBackButtonClick() {
        // The synchronized list is copied into a plain ArrayList because putIntegerArrayListExtra
        // takes an ArrayList.
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (int i = 0; i < mPositionForDelete.size(); i++) {
            tmp.add(mPositionForDelete.get(i));
        }
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra(ATTACHMENT_DELETE, tmp);
        setResult(RESULT_OK,intent);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed to goBackButtonClick, so the deleted-index list
        // is returned on every way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        goBackButtonClick();
    } 
}
