/*
 * Backs a RecyclerView of cards related to the activity's current card. Each row's cardid is
 * looked up in the local database, and the row's logo, name, duty, company and date are filled
 * from that card's recognition state. Tapping a row opens ActivityCardProcessing for its
 * relatecardid. Tapping delete while online sends ids from localDB.getRelateCardId to the server
 * through saveRelateCard. On result 0, a DeleteTask removes the local relation, drops the row,
 * refreshes the activity's ids and empty view, saves the server update time and broadcasts
 * "carddetail_relatedcard.finish"; any other reply goes through mHandler to an error toast.
 */
package cn.meldetro.app.historycard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtRelateCard;
import cn.meldetro.ctrl.util.NetTime;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.utils.NetworkManager;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HistoryCardAdapter extends
        RecyclerView.Adapter implements onMoveAndSwipedListener {
    /**
     * The same DataItemResult object the activity passed in, so removals made here change the
     * activity's list too; rows are read by the keys "cardid", "relatecardid", "cid", "carddate"
     * and "createtime".
     */
    private DataItemResult mRelateCardData;
    private HistoryCardActivity mActivity;
    /**
     * Created on the first setPicture call and then reused for every row's logo load.
     */
    private DisplayImageOptions option;

    public HistoryCardAdapter(HistoryCardActivity activity, DataItemResult dataItemResult) {
        mActivity = activity;
        mRelateCardData = dataItemResult;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_card_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        // Rows are read by position from the shared list, and the card itself is then resolved
        // from localDB on each bind.
        final DataItemDetail item = mRelateCardData.getItem(position);


        final ModCard card = mActivity.mcApp.localDB.uiFindCardById(item.getString("cardid"));
        if (card != null) {
            int state = card.getState();
            setPicture(mHolder.logo, item);
            mHolder.name.setText(getName(card, state));

            // carddate is shown as stored when present; otherwise createtime is parsed as a long
            // and formatted, so an empty or non-numeric createtime makes parseLong throw.
            String createdate = item.getString("carddate");
            if (TextUtils.isEmpty(createdate)) {
                mHolder.date.setText(NetTime.Time2String2(Long.parseLong(item.getString("createtime"))));
            } else {
                mHolder.date.setText(createdate);
            }


            // The test uses the raw duty and coname, not the state-mapped text: a card with a
            // company but no duty shows the company in the position view and a single space in the
            // company view.
            if (TextUtils.isEmpty(card.duty) && !TextUtils.isEmpty(card.coname)) {
                mHolder.position.setText(getCompany(card, state, mActivity.mcApp.netTime.getNetTime()));
                mHolder.company.setText(" ");
            } else {
                mHolder.position.setText(getDuty(card, state));
                mHolder.company.setText(getCompany(card, state, mActivity.mcApp.netTime.getNetTime()));
            }


            mHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps never reach the server; the swipe menu is closed so the row
                    // returns to its normal look.
                    if (NetworkManager.networkIsConnected(mActivity.mcApp)) {
                        String[] relateid = mActivity.mcApp.localDB.getRelateCardId(mActivity.cardid, item.getString("relatecardid"));
                        submit(relateid, item, mHolder);
                    } else {
                        mActivity.mListView.closeMenu();
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_by_net), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ActivityCardProcessing.class);
                    intent.putExtra("CID", item.getString("relatecardid"));
                    mActivity.startActivity(intent);
                }
            });
        } else {
            // With no card found, a recycled holder would otherwise keep the previous row's logo
            // load, text and click listeners, so all of them are cleared here.
            ImageLoader.getInstance().cancelDisplayTask(mHolder.logo);
            mHolder.logo.setImageDrawable(null);
            mHolder.name.setText("");
            mHolder.position.setText("");
            mHolder.company.setText("");
            mHolder.date.setText("");
            mHolder.delete.setOnClickListener(null);
            mHolder.view.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        return mRelateCardData.getDataCount();
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        View view;

        ImageView logo;
        TextView name, position, company, date, delete;


        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            logo = (ImageView) itemView.findViewById(R.id.item_logo);
            name = (TextView) itemView.findViewById(R.id.item_name);
            position = (TextView) itemView.findViewById(R.id.item_position);
            company = (TextView) itemView.findViewById(R.id.item_company);
            date = (TextView) itemView.findViewById(R.id.item_date);
            delete = (TextView) itemView.findViewById(R.id.item_delete);
        }
    }

    @Override
    public void onItemDrag(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemLeftMove(int position) {
        mRelateCardData.removeByIndex(position);
        notifyItemRemoved(position);
    }

    private void setPicture(final ImageView imageView, DataItemDetail relateCard) {
        // The card is fetched again by cardid; a missing card becomes an empty ModCard so
        // getLogoUrl and getLogoFileUri still get an object.
        ModCard card = mActivity.mcApp.localDB.uiFindCardById(relateCard.getString("cardid"));
        if (card == null) {
            card = new ModCard();
        }
        if (option == null)
            option = ImageLoaderUtil.getListOptions();
        String path = ModCard.getLogoUrl(card);
        boolean isLocalPath = false;
        final ModCard finalCard = card;
        // A logo URL shorter than 10 characters is not loaded as given; it is replaced by the
        // local image path from getLogoFileUri, and the row is marked as local so the loaded bitmap
        // gets rotated.
        if (path != null && path.length() < 10) {
            isLocalPath = true;
            path = UploadPictureTool.getLogoFileUri(mActivity.mcApp, finalCard);
        }
        final boolean finalIsLocalPath = isLocalPath;
        ImageLoader.getInstance().displayImage(path, imageView, option, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // On any load failure, the local logo file from getLogoFileUri is shown with the
            // default options and without rotation.
            @Override
            public void onLoadingFailed(String s, View view, FailReason spinner) {
                String path = UploadPictureTool.getLogoFileUri(mActivity.mcApp, finalCard);
                ImageLoader.getInstance().displayImage(path, imageView, ImageLoaderUtil.getOptions());
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Only loads that took the short-URL branch are rotated by -90 degrees, and the
                // rotated copy replaces the bitmap the loader set.
                if (finalIsLocalPath) {
                    Bitmap bitmap1 = UsefulUtility.rotateBitmapByDegree(bitmap, -90);
                    imageView.setImageBitmap(bitmap1);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * relateid comes from the delete click; a null reply or any result other than 0 counts as
     * failure and sends message 0 to mHandler.
     */
    private void submit(String[] relateid, final DataItemDetail item, final ViewHolder holder) {
        mActivity.mcApp.httpUtil.saveRelateCard(mActivity.cardid, relateid, new SameExecute.HttpBack<RtRelateCard>() {
            @Override
            public void onHttpBack(RtRelateCard rt, int i, String s) {
                if (rt != null && rt.result == 0) {
                    new DeleteTask(item, holder, rt).execute();
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Carries the row data, its holder and the server reply, so the local delete and the list
     * update can use the reply's updateTime.
     */
    private class DeleteTask extends SilentTask {

        private DataItemDetail item;
        private ViewHolder holder;
        private RtRelateCard rt;


        public DeleteTask(DataItemDetail item, ViewHolder holder, RtRelateCard rt) {
            this.item = item;
            this.holder = holder;
            this.rt = rt;
        }

        @Override
        protected DataItemResult doInBackground(String... strings) {
            // Removes the relation from the local database using the row's relatecardid and cid;
            // the returned data is null and is not read by onTaskFinished.
            mActivity.mcApp.localDB.deleteRelateCard(item.getString("relatecardid"), item.getString("cid"));
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult data) {
            mActivity.mListView.closeMenu();
            // The holder's current position is used instead of the one it was bound with, because
            // earlier deletes may have shifted rows; NO_POSITION means the holder no longer maps
            // to a row, and then nothing is removed.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemLeftMove(position);
                // Rebinds every remaining row so each one's position-dependent state matches the
                // shortened list.
                notifyItemRangeChanged(0, mRelateCardData.getDataCount());
            }
            // Runs even when no row was removed, so the activity always gets the list as it stands
            // after the delete.
            mActivity.updateAllId(mRelateCardData);
            // When the last row is gone, the list is hidden and the empty view shown.
            if (mRelateCardData.getDataCount() == 0) {
                mActivity.mListView.setVisibility(View.GONE);
                mActivity.mEmptyView.setVisibility(View.VISIBLE);
            }

            // Stores the server's updateTime against the current card id.
            mActivity.saveRelateCardTime(mActivity.cardid, rt.updateTime);
            //delete relate card
            Intent intent = new Intent("carddetail_relatedcard.finish");
            mActivity.sendBroadcast(intent);

        }
    }

    /**
     * The message content is ignored; the Handler belongs to the looper of the thread that builds
     * the adapter, so the menu close and toast run there whatever thread the HTTP callback uses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mActivity.mListView.closeMenu();
            Toast.makeText(mActivity, mActivity.getString(R.string.relate_card_delete_fail), Toast.LENGTH_SHORT).show();
        }
    };

    // card states: -1 upload failed, 0 waiting for recognition, 1 recognizing, 4 unrecognizable
    private static String getName(ModCard card, int state) {
        // Any state other than -1, 0, 1 or 4 shows the card's own name; for example, state 2
        // returns card.name.
        switch (state) {
            case -1:
                return "上传失败";
            case 0:
                return "准备识别";
            case 1:
                return "正在识别";
            case 4:
                return "无法识别";
            default:
                return card.name;
        }
    }

    private static String getCompany(ModCard card, int state, long timeNow) {
        // State 0 defers to getUploadingCompany, which compares against the current network time;
        // states -1 and 1 give an empty company line.
        switch (state) {
            case -1:
                return "";
            case 0:
                return getUploadingCompany(card, timeNow);
            case 1:
                return "";
            case 4:
                return "名片模糊或不是名片";
            default:
                return card.coname;
        }
    }

    private static String getDuty(ModCard card, int state) {
        // Mirrors getName and getCompany: the four special states give fixed texts in place of the
        // card's duty.
        switch (state) {
            case -1:
                return "网络连接后自动上传名片";
            case 0:
                return "准备识别，请稍等...";
            case 1:
                return "正在识别，请稍候...";
            case 4:
                return "无法识别";
            default:
                return card.duty;
        }
    }

    private static String getUploadingCompany(ModCard card, long timeNow) {
        // The difference is taken in whatever unit netTime and updatetime share. For example,
        // timeNow 1000 and updatetime 975 give 25, which is over 20 and shows the waiting text,
        // while a difference of exactly 20 gives an empty string.
        if (timeNow - card.updatetime > 20) {
            return "网络不稳定，请稍等...";
        } else {
            return "";
        }
    }
}
