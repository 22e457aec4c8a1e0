/*
 * Lists the cards of a label being edited and lets the user remove them, either by a left swipe
 * arriving through LabelMoveListener or by tapping a row's delete view. Each removal marks the
 * card with operation 2, toggles it in mChangeMember, drops it from mCards, and updates the
 * hosting EditLabelActivity's swipe menu and member count. Row text and logo follow the same
 * state-based rules and image-source choice as the add-member list. Callers read the remaining
 * cards, the tags and the changed members back through the getters.
 */
package cn.meldetro.app.label.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.presenter.LabelMoveListener;
import cn.meldetro.app.label.view.EditLabelActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditLabelAdapter extends RecyclerView.Adapter implements View.OnClickListener, LabelMoveListener{

    private Context mContext;
    private MCApplication mcApp;
    private List<ModTag> mTags;
    private List<ModCard> mCards;
    private DisplayImageOptions homeUseOption;
    private final int MAX_FILESIZE = 1024*7;
    /**
     * Collects the cards removed in this session. Membership is toggled, so a card passed to
     * onItemLeftMove twice leaves the list again.
     */
    private List<ModCard> mChangeMember = new ArrayList<>();

    /**
     * The tag and card lists are kept by reference, so removals in onItemLeftMove also shrink the
     * caller's list. The context must be an MCBaseActivity, and it must be an EditLabelActivity
     * once a removal happens.
     */
    public EditLabelAdapter(Context context, List<ModTag> tags, List<ModCard> cards) {
        mContext = context;
        mcApp = ((MCBaseActivity) context).mcApp;
        mTags = tags;
        mCards = cards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_edit_label, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is one view type, so every holder is this class.
        ViewHolder viewHolder = (ViewHolder) holder;
        ModCard card = mCards.get(position);
        int state = card.getState();
        viewHolder.nameTV.setText(getName(card, state));
        if (TextUtils.isEmpty(card.duty) && !TextUtils.isEmpty(card.coname)) {
            viewHolder.positionTV.setText(getCompany(card, state, mcApp.netTime.getNetTime()));
            viewHolder.companyTV.setText("");
        } else {
            viewHolder.positionTV.setText(getDuty(card, state, mcApp.netTime.getNetTime()));
            viewHolder.companyTV.setText(getCompany(card, state, mcApp.netTime.getNetTime()));
        }
        setLogoImage(card, viewHolder);
        // The tag is the position at bind time and goes stale once an earlier row is removed,
        // which is why onClick rebinds the remaining rows.
        viewHolder.delete.setTag(position);
        viewHolder.delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The integer was set as the tag in onBindViewHolder.
        int position = (Integer) v.getTag();
        onItemLeftMove(position);
        // Rebinding rows 0 to size refreshes every delete tag. Example: removing row 1 of 4 moves
        // the old row 3 to position 2, and this rebind gives it tag 2.
        notifyItemRangeChanged(0, mCards.size());
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public void onItemLeftMove(int position) {
        ((EditLabelActivity)mContext).mListView.closeMenu();
        ModCard card = mCards.get(position);
        // The card is marked with operation 2 before its membership toggle, so it carries that
        // mark whether it is added to or removed from mChangeMember.
        card.operation = 2;
        // contains and remove rely on ModCard's equals to find the card.
        if (!mChangeMember.contains(card)) {
            mChangeMember.add(card);
        } else {
            mChangeMember.remove(card);
        }
        // The card is read before removal so the same instance is recorded. notifyItemRemoved lets
        // only this row animate out.
        mCards.remove(position);
        // The count text that follows is reformatted from label_manage_have_member using the new
        // list size.
        notifyItemRemoved(position);
        ((EditLabelActivity)mContext).mLabelNum.setText(String.format(mContext.getResources().getString(R.string.label_manage_have_member), String.valueOf(mCards.size())));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoIV;
        private TextView nameTV;
        private TextView positionTV;
        private TextView companyTV;
        private LinearLayout allTextLayout;
        private TextView delete;


        private ViewHolder(View mView) {
            super(mView);
            logoIV = (ImageView)mView.findViewById(R.id.edit_label_item_logo_iv);
            nameTV = (TextView)mView.findViewById(R.id.edit_label_item_name);
            positionTV = (TextView)mView.findViewById(R.id.edit_label_item_position);
            companyTV = (TextView)mView.findViewById(R.id.edit_label_item_company);
            allTextLayout = (LinearLayout) mView.findViewById(R.id.edit_label_item_layout);
            delete = (TextView) itemView.findViewById(R.id.item_delete);
        }
    }

    /**
     * Uses the same source choice as the add-member list: a cached file under "image" named by the
     * MD5 of logopic if it exists and is under 7168 bytes, otherwise getLogoUrl. A path shorter
     * than 10 characters becomes getLogoFileUri and is rotated -90 degrees once loaded.
     */
    private void setLogoImage(final ModCard card, final ViewHolder viewHolder) {
        setLogoState(viewHolder);
        String logoPath = null;
        String url = card.logopic;
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            file = FileApi.getFile(mContext, "image", MD5.encode(url));
        }
        if (file != null && file.exists() && file.length() < MAX_FILESIZE) {
            logoPath = "file://" + file.getPath();
        } else {
            logoPath = ModCard.getLogoUrl(card);
        }
        if (homeUseOption == null) {
            homeUseOption = ImageLoaderUtil.getListOptions();
        }

        boolean isLocalPath = false;
        if (logoPath != null && logoPath.length() < 10) {
            isLocalPath = true;
            logoPath = UploadPictureTool.getLogoFileUri(mcApp, card);
        }

        final boolean finalIsLocalPath = isLocalPath;
        ImageLoader.getInstance().displayImage(logoPath, viewHolder.logoIV, homeUseOption, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String logoPath = UploadPictureTool.getLogoFileUri(mcApp, card);
                // The fallback has no listener, so it is neither rotated nor retried.
                ImageLoader.getInstance().displayImage(logoPath, viewHolder.logoIV, homeUseOption);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (finalIsLocalPath) {
                    Bitmap bitmap = UsefulUtility.rotateBitmapByDegree(loadedImage, -90);
                    viewHolder.logoIV.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * The text gets 12dp of left padding beside a logo and 18dp without one.
     */
    private void setLogoState(ViewHolder viewHolder) {
        if (mcApp.uidata.getShowLogo()) {
            viewHolder.logoIV.setVisibility(View.VISIBLE);
            viewHolder.allTextLayout.setPadding(AppUtil.dip2px(mContext, 12), 0, 0, 0);
        } else {
            viewHolder.logoIV.setVisibility(View.GONE);
            viewHolder.allTextLayout.setPadding(AppUtil.dip2px(mContext, 18), 0, 0, 0);
        }
    }

    /**
     * Only replaces the reference and sends no change notification, so a separate notify call is
     * needed to redraw.
     */
    public void refresh(List<ModCard> cards) {
        mCards = cards;
    }

    public List<ModTag> getTags() {
        return mTags;
    }

    public List<ModCard> getCards() {
        return mCards;
    }

    /**
     * Returns the live list, so later removals keep changing what the caller holds.
     */
    public List<ModCard> getChangeMember() {
        return mChangeMember;
    }

    /**
     * States -1, 0, 1 and 4 map to fixed status text, and every other state shows card.name.
     */
    private static String getName(ModCard card, int state) {
        String name;
        switch (state) {
            case -1:
                name = "上传失败";
                break;
            case 0:
                name = "准备识别中...";
                break;
            case 1:
                name = "名片处理中...";
                break;
            case 4:
                name = "无法识别";
                break;
            default:
                name = card.name;
                break;
        }
        return name;
    }

    /**
     * State 0 builds its text from the elapsed time, state 1 is blank, and unlisted states show
     * coname.
     */
    private String getCompany(ModCard card,  int state,  long timeNow) {
        String company;

        switch (state) {
            case -1:
                company = "网络连接后自动上传名片";
                break;
            case 0:
                company = getUploadingCompany(card, timeNow);
                break;
            case 1:
                company = "";
                break;
            case 4:
                company = "名片模糊或不是名片";
                break;
            default:
                company = card.coname;
                break;
        }
        return company;
    }

    /**
     * Mirrors getCompany case by case but falls back to card.duty.
     */
    private String getDuty(ModCard card,  int state,  long timeNow) {
        String duty;

        switch (state) {
            case -1:
                duty = "网络连接后自动上传名片";
                break;
            case 0:
                duty = getUploadingCompany(card, timeNow);
                break;
            case 1:
                duty = "";
                break;
            case 4:
                duty = "名片模糊或不是名片";
                break;
            default:
                duty = card.duty;
                break;
        }
        return duty;
    }

    /**
     * Text is shown only when the difference from updatetime is greater than 20, so a difference
     * of 21 gives text and 20 gives an empty string.
     */
    private String getUploadingCompany(ModCard card, long now) {
        String company = "";
        long time = now - card.updatetime;
        if (time > 20) {
            company = "网络不稳定，请稍等...";
        }
        return company;
    }

    /**
     * Returns the same list as getCards.
     */
    public List<ModCard> getData() {
        return mCards;
    }
}
