/*
 * Shows the cards related to one business card as a horizontal strip of logo thumbnails with a
 * count, reading first from the local database and then from the server. setCard stores the card
 * and, on the UI thread, redraws from the local list through the handler, then sends a request.
 * When the server reports a newer update time than the one cached for the card id, the new id list
 * and time are saved and the strip is redrawn through the same handler path. Update times and a
 * per-card state live in the shared mcApp.other object, which is passed to preferences after each
 * change. The context must be an MCBaseActivity, and setCard must run before any click, since the
 * handler and listeners read mCard.cid.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.adapter.RelateBusinessCardAdapter;
import cn.meldetro.app.historycard.HistoryCardActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtRelateCard;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class RelateBusinessCardView extends LinearLayout
{
    /**
     * The constructors cast the context, so inflating this view in a context that is not an
     * MCBaseActivity throws ClassCastException.
     */
    private MCBaseActivity activity;
    private View           mLayout = null;
    private RelativeLayout mClick;
    private TextView       mNumber;
    private LayoutInflater mInflater;
    private LinearLayout   mListviewLayout, mMainLayout;
    private HorizontalScrollView mHorizontalScrollView;
    private RelateBusinessCardAdapter mAdapter;
    public interface RelateBusinessViewCallBack
    {
        void closeSpiltView(boolean show);
    }

    /**
     * The card whose related cards are shown. It is set by setCard or updateRelateCard and read by
     * the handler and every click listener.
     */
    private ModCard               mCard;
    /**
     * Optional listener told about the split line after each redraw; it stays null until
     * setCallBack.
     */
    private RelateBusinessViewCallBack mCallback;


    /**
     * Handler() with no Looper binds to the thread that builds the view, normally the main thread,
     * so redraws requested from the HTTP callback run there. Message 1 reloads the related ids of
     * the current mCard from the local database; any other what is ignored.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    DataItemResult data = activity.mcApp.localDB.getRelateCardList(mCard.cid);
                    setDataSource(data);
                    showNumbers(data);
                    break;
                default:
                    break;
            }
        }
    };


    public RelateBusinessCardView(Context context)
    {
        super(context);
        activity = (MCBaseActivity) context;
        initView(context);
    }

    public RelateBusinessCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activity = (MCBaseActivity) context;
        initView(context);
    }

    private void initView(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mLayout = mInflater.inflate(R.layout.view_carddetail_relate_card_ll, this, true);
        mNumber = (TextView) mLayout.findViewById(R.id.card_detail_relate_card_info_number);
        mClick = (RelativeLayout) mLayout.findViewById(R.id.card_detail_relate_card_ll);
        mListviewLayout = (LinearLayout) mLayout.findViewById(R.id.card_detail_relate_card_layout_horizontal);
        mHorizontalScrollView = (HorizontalScrollView) mLayout.findViewById(R.id.card_detail_relate_card_layout_horizontal_scrollview);
        mMainLayout = (LinearLayout) mLayout.findViewById(R.id.card_detail_relate_card_layout);
        // Tapping the strip area opens HistoryCardActivity with the shown card's id under
        // "cardid".
        mMainLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(activity, HistoryCardActivity.class);
                intent.putExtra("cardid", mCard.cid);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Does the same as the listener set in initView, for a view with id
     * card_detail_relate_card_layout; other ids do nothing.
     */
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            // 点击关联名片
            case R.id.card_detail_relate_card_layout:
                Intent intent = new Intent(activity, HistoryCardActivity.class);
                intent.putExtra("cardid", mCard.cid);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 添加控件赋值时候执行
     *
     * @param card
     */
    public void setCard(ModCard card)
    {
        mCard = card;
        // The local redraw is queued to the handler before the request starts, so cached data
        // appears without waiting for the network.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateRelateCard(mCard);
                requestRelateCard();
            }
        });
    }

    /**
     * 更新关联名片
     *
     * @param card
     */
    public void updateRelateCard(ModCard card)
    {
        mCard = card;
        // The redraw goes through the handler rather than running directly, so this may be called
        // from any thread; calling it twice queues two full rebuilds.
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);

    }

    private void requestRelateCard()
    {
        // A failed response (rt null or result not 0) changes nothing, leaving the locally cached
        // strip on screen.
        activity.mcApp.httpUtil.requestRelateCard(mCard.cid, new SameExecute.HttpBack<RtRelateCard>()
        {
            @Override
            public void onHttpBack(RtRelateCard rt, int code, String info)
            {
                boolean update;
                DataItemDetail timeDetail = activity.mcApp.other.relateCardTime;
                // update is decided here. With a cached time, only a strictly newer server time
                // counts: cached "1000" with server 1200 updates, while server 1000 does not. With
                // no cached time for this card, or no time map at all, any non-zero server time
                // updates and 0 does not.
                if (rt != null && rt.result == 0)
                {
                    Long serverTime = rt.updateTime;
                    if (timeDetail != null)
                    {
                        String cachedTimeText = timeDetail.getString(mCard.cid);
                        if (!TextUtils.isEmpty(cachedTimeText))
                        {
                            // The cached text was written by saveRelateCardTime as
                            // String.valueOf(Long). Text that is not a decimal number makes
                            // parseLong throw NumberFormatException.
                            Long cacheTime = Long.parseLong(timeDetail.getString(mCard.cid));
                            if (serverTime > cacheTime)
                            {
                                update = true;
                            }
                            else
                            {
                                update = false;
                            }
                        }
                        else
                        {
                            if (serverTime == 0)
                            {
                                update = false;
                            }
                            else
                            {
                                update = true;
                            }
                        }

                    }
                    else
                    {
                        if (serverTime == 0)
                        {
                            update = false;
                        }
                        else
                        {
                            update = true;
                        }
                    }
                    if (update)
                    {
                        String[] relationCards = rt.relationCardsCids;
                        // The list is saved before the time, so if saving the list throws, the
                        // time is not advanced and the next request tries again. updateRelateCard
                        // then rereads the saved list from the database.
                        activity.mcApp.localDB.saveRelateCardList(mCard.cid, relationCards);
                        saveRelateCardTime(mCard.cid, rt.updateTime);
                        saveRelateCardState(mCard.cid, "normal");
                        updateRelateCard(mCard);
                    }
                }
            }
        });
    }

    private void setDataSource(DataItemResult data)
    {
        // Every call rebuilds the strip from scratch, discarding thumbnails from an earlier call.
        mListviewLayout.removeAllViews();
        if (data.getDataCount() != 0)
        {
            for (int i = 0; i < data.getDataCount(); i++)
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.view_carddetail_relate_card_item, null);
                final ImageView mImageView = (ImageView) view.findViewById(R.id.carddetail_relate_card_item_imageview);
                final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.carddetail_relate_card_item_loading);
                View rightview = (View) view.findViewById(R.id.carddetail_relate_card_item_right_spilt_view);
                // The strip is made visible inside the loop, once per item, and is hidden only
                // when the list is empty.
                mHorizontalScrollView.setVisibility(View.VISIBLE);
                // Only the item at the last index hides its right-hand separator. With 3 ids,
                // items 0 and 1 keep it and item 2 drops it.
                if (i == data.getDataCount() - 1)
                {
                    rightview.setVisibility(View.GONE);

                }
                else
                {
                    rightview.setVisibility(View.VISIBLE);
                }
                DataItemDetail item = data.getItem(i);
                final ModCard card = activity.mcApp.localDB.uiFindCardById(item.getString("cardid"));
                // A related id with no local card is skipped. The items after it are still added
                // to the strip.
                if (card == null)
                {
                    continue;
                }
                String path = ModCard.getLogoUrl(card);
                boolean isLocalPath = false;
                // A non-empty logo path shorter than 10 characters, such as one of length 9, is
                // swapped for the path from UploadPictureTool.getLogoFileUri and marked local,
                // which later rotates the loaded bitmap. A path of 10 or more characters is loaded
                // as given.
                if (path != null && !path.equals("") && path.length() < 10)
                {
                    isLocalPath = true;
                    path = UploadPictureTool.getLogoFileUri(activity.mcApp, card);
                }
                // Copied into a final local so the anonymous listener can read it.
                final boolean finalIsLocalPath = isLocalPath;
                ImageLoader.getInstance()
                        .displayImage(path, mImageView, ImageLoaderUtil.getOptions(),
                                new ImageLoadingListener()
                                {
                                    @Override
                                    public void onLoadingStarted(String s, View view)
                                    {
                                        // The spinner is shown while loading and hidden when
                                        // it finishes.
                                        progressbar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason)
                                    {
                                        // On failure the logo path from UploadPictureTool is
                                        // checked as a file. If a file exists there it is loaded
                                        // again without a listener; otherwise the default
                                        // namecard2_icon is shown. Either way the spinner is
                                        // hidden and the thumbnail gets a click action.
                                        String path = UploadPictureTool.getLogoFileUri(activity.mcApp, card);
                                        if (new File(path).exists())
                                        {
                                            ImageLoader.getInstance()
                                                    .displayImage(path, mImageView, ImageLoaderUtil.getOptions());
                                        }
                                        else
                                        {
                                            mImageView.setImageResource(R.drawable.namecard2_icon);
                                        }
                                        progressbar.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.VISIBLE);
                                        // The thumbnail opens HistoryCardActivity with mCard.cid
                                        // under "cardid", the same target as the strip click.
                                        mImageView.setOnClickListener(new OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                Intent intent = new Intent(activity, HistoryCardActivity.class);
                                                intent.putExtra("cardid", mCard.cid);
                                                activity.startActivity(intent);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                    {
                                        // Local logos are turned by -90 degrees before the corners
                                        // are rounded.
                                        if (finalIsLocalPath)
                                        {
                                            loadedImage = UsefulUtility.rotateBitmapByDegree(loadedImage, -90);
                                        }
                                        // When the bitmap is null, the spinner stays visible and
                                        // no click action is added.
                                        if (loadedImage != null)
                                        {
                                            Bitmap bitmap = ImageLoaderUtil.createRoundConerImage(activity, loadedImage);
                                            mImageView.setImageBitmap(bitmap);
                                            mImageView.setVisibility(View.VISIBLE);
                                            mImageView.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    Intent intent = new Intent(activity, HistoryCardActivity.class);
                                                    intent.putExtra("cardid", mCard.cid);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                            progressbar.setVisibility(View.GONE);
                                        }

                                    }

                                    // A cancelled load leaves the spinner shown by
                                    // onLoadingStarted visible.
                                    @Override
                                    public void onLoadingCancelled(String s, View view)
                                    {
                                    }
                                });
                // Each row is added whether or not its image has loaded; the listener fills it in
                // later.
                mListviewLayout.addView(view);
            }
        }
        else
        {
            mHorizontalScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示关联名片个数
     *
     * @param items
     */
    private void showNumbers(DataItemResult items)
    {
        // The count is the number of stored related ids, including any skipped in setDataSource
        // for lacking a local card. For example, 3 ids with one missing card show "3" over two
        // thumbnails. The callback receives true in both branches.
        if (items.getDataCount() > 0)
        {
            mNumber.setText(String.valueOf(items.getDataCount()));
            mNumber.setVisibility(View.VISIBLE);
            if (mCallback != null)
            {
                mCallback.closeSpiltView(true);
            }
        }
        else
        {
            mNumber.setVisibility(View.GONE);
            if (mCallback != null)
            {
                mCallback.closeSpiltView(true);
            }
        }
    }

    private void saveRelateCardTime(String cardid, Long updateTime)
    {
        // The time map is created on first save, then the whole mcApp.other object is passed to
        // PreferencesManager.putEx.
        if (activity.mcApp.other.relateCardTime == null)
        {
            activity.mcApp.other.relateCardTime = new DataItemDetail();
        }
        // Stored as decimal text, the form requestRelateCard parses back with Long.parseLong.
        activity.mcApp.other.relateCardTime.setStringValue(cardid, String.valueOf(updateTime));
        PreferencesManager.putEx(activity, activity.mcApp.other);
    }

    private void saveRelateCardState(String cardid, String state)
    {
        // Uses the same lazy creation and persistence as saveRelateCardTime; requestRelateCard
        // only stores "normal" here.
        if (activity.mcApp.other.relateCardState == null)
        {
            activity.mcApp.other.relateCardState = new DataItemDetail();
        }
        activity.mcApp.other.relateCardState.setStringValue(cardid,state);
        PreferencesManager.putEx(activity, activity.mcApp.other);
    }

    /**
     * showNumbers reads the callback when each queued redraw is handled, so it only needs to be
     * set before the handler runs.
     */
    public void setCallBack(RelateBusinessViewCallBack mCallback)
    {
        this.mCallback = mCallback;
    }

}
