/*
 * Shows member cards grouped under section titles in one flat RecyclerView list, where each group
 * contributes a title row followed by its cards, and lets the user tick cards. getItemViewType and
 * onBindViewHolder both map a flat position to a group and item through getDoublePosition, with
 * item -1 meaning the group's title row. Check state lives in mCheckData, keyed by card cid and
 * seeded as unchecked for every member card at construction. Row clicks and mergeCheckData flip
 * entries and then tell the hosting AddMemberActivity whether any card is checked. getMember and
 * getDefaultList turn the checked cids back into cards from the local database.
 */
package cn.meldetro.app.label.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.view.AddMemberActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter itself is the click listener for every enabled row and checkbox, so onClick has to
 * work from the clicked view's tag alone.
 */
public class AddMemberAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int CHECKED = 1;
    private static final int UNCHECKED = 0;

    private Context mContext;
    private MCApplication mcApp;
    private List<List<ModCard>> mCards;
    private List<String> mSections;
    /**
     * Values are only CHECKED or UNCHECKED, and keys are card cids rather than positions, so check
     * state survives rows being rebound or recycled.
     */
    private Map<String, Integer> mCheckData;
    private DisplayImageOptions homeUseOption;
    /**
     * Equals 7168 bytes; a cached logo file of this size or larger is ignored and the logo URL is
     * used instead.
     */
    private final int MAX_FILESIZE = 1024*7;
    /**
     * Stays null until setGrayList is called, and null means no row is grayed out.
     */
    private List<ModCard> mGrayList;

    /**
     * The context is cast to MCBaseActivity here, and onClick later casts it to AddMemberActivity.
     * The group lists and section titles are read once from uidata. getDoublePosition indexes
     * mCards for every section index, so mCards needs a list for each section.
     */
    public AddMemberAdapter(Context context) {
        mContext = context;
        mcApp = ((MCBaseActivity) context).mcApp;
        mCards = mcApp.uidata.getMemberArrays();
        mSections = mcApp.uidata.getMemberSections();
        mCheckData = new HashMap<>();
        List<ModCard> allCards = mcApp.uidata.getMemberCards();
        for (ModCard one : allCards) {
            mCheckData.put(one.cid, UNCHECKED);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.home_group_cardlist_company, parent, false);
            holder = new ViewHolder1(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_add_member_layout, parent, false);
            holder = new ViewHolder2(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DoublePosition dp = getDoublePosition(position);
        if (dp.item < 0) {
            ViewHolder1 viewHolder = (ViewHolder1) holder;
            // The title text comes from lookMemberGroup with the group index, not from the strings
            // in mSections.
            viewHolder.companyTitleTV.setText(mcApp.uidata.lookMemberGroup(dp.group));
        } else {
            ModCard card = mCards.get(dp.group).get(dp.item);
            ViewHolder2 viewHolder = (ViewHolder2) holder;
            boolean checked = mCheckData.get(card.cid) == CHECKED;
            viewHolder.check.setChecked(checked);
            int state = card.getState();
            viewHolder.modCard = card;
            viewHolder.nameTV.setText(getName(card, state));
            // When the card has a company but no duty, the company moves up into the position line
            // and the company line is cleared. Otherwise duty sits above company. The network time
            // is passed so that state 0 can build its waiting text.
            if (TextUtils.isEmpty(card.duty) && !TextUtils.isEmpty(card.coname)) {
                viewHolder.positionTV.setText(getCompany(card, state, mcApp.netTime.getNetTime()));
                viewHolder.companyTV.setText("");
            } else {
                viewHolder.positionTV.setText(getDuty(card, state, mcApp.netTime.getNetTime()));
                viewHolder.companyTV.setText(getCompany(card, state, mcApp.netTime.getNetTime()));
            }
            setLogoImage(card, viewHolder);
            // The map carries the cid and the adapter position at bind time. The row and its
            // checkbox share it, so either one can be clicked with the same result.
            Map<String, Object> cheekItem = new HashMap<>();
            cheekItem.put("cid", card.cid);
            cheekItem.put("position", position);
            viewHolder.check.setTag(cheekItem);
            viewHolder.view.setTag(cheekItem);
            // A grayed row shows its cover, disables its checkbox and drops both click listeners,
            // so its check state cannot be toggled from this row.
            if (mGrayList != null && SearchMemberAdapter.modCardContains(mGrayList, card)) {
                viewHolder.mGrayLay.setVisibility(View.VISIBLE);
                viewHolder.check.setEnabled(false);
                viewHolder.check.setOnClickListener(null);
                viewHolder.view.setOnClickListener(null);
            } else {
                viewHolder.mGrayLay.setVisibility(View.GONE);
                viewHolder.check.setEnabled(true);
                viewHolder.check.setOnClickListener(this);
                viewHolder.view.setOnClickListener(this);
                if (checked) {
                    viewHolder.view.setBackgroundResource(R.color.grey_ecf6fa);
                } else {
                    viewHolder.view.setBackgroundResource(R.color.white);
                }
            }
        }
    }

    /**
     * Walks the groups, taking one title row plus that group's cards from the position each time.
     * Example with group sizes 3 and 2: position 4 skips group 0 (4 rows), leaving 0 in group 1,
     * so item = -1, which is group 1's title. Position 5 gives group 1, item 0.
     */
    private DoublePosition getDoublePosition(int position) {
        int count;
        DoublePosition dp = new DoublePosition();
        int titleCount = getGroupCount();
        // If the position lies past every row, the loop never breaks and group stays equal to the
        // section count.
        dp.group = titleCount;
        for(int i = 0; i < titleCount; i++) {
            count = getGroupItemCount(i) + 1;
            if (position < count) {
                dp.group = i;
                break;
            } else {
                position -= count;
            }
        }
        // Subtracts one for the group's title row, so the title gets -1 and the first card gets 0.
        dp.item = position - 1;
        return dp;
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> item = (HashMap<String, Object>)v.getTag();
        String cid = (String)item.get("cid");
        int position = (int)item.get("position");
        // Flips the stored state for this cid.
        mCheckData.put(cid, mCheckData.get(cid) == CHECKED ? UNCHECKED : CHECKED);
        // Only this row is rebound, which redraws its checkbox and background.
        notifyItemChanged(position);
        // containsValue scans the whole map, so the right button stays enabled while any card in
        // any group is checked.
        if (mCheckData.containsValue(CHECKED)) {
            ((AddMemberActivity)mContext).setRightBtn(true);
        } else {
            ((AddMemberActivity)mContext).setRightBtn(false);
        }
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * The order follows HashMap iteration, not the on-screen order. Each card comes from
     * localDB.uiFindCardById as that call returns it.
     */
    public List<ModCard> getMember() {
        List<ModCard> cards = new ArrayList<>();
        for (String key : mCheckData.keySet()) {
            if (mCheckData.get(key) == CHECKED) {
                cards.add(mcApp.localDB.uiFindCardById(key));
            }
        }
        return cards;
    }

    public List<List<ModCard>> getCards() {
        return mCards;
    }

    /**
     * One row per card plus one title row per section. Example: groups of 3 and 2 cards under 2
     * sections give 7 rows.
     */
    private int getCount() {
        int count = 0;
        for (List<ModCard> list : mCards) {
            count += list.size();
        }
        return count + mSections.size();
    }

    private int getGroupCount() {
        return mSections.size();
    }

    private int getGroupItemCount(int group) {
        return mCards.get(group).size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same mapping as onBindViewHolder, which is what keeps the holder casts there
        // matching the holder class created for each type.
        DoublePosition dp = getDoublePosition(position);
        return dp.item < 0 ? TYPE_TITLE : TYPE_ITEM;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {
        private TextView companyTitleTV;

        private ViewHolder1(View mView) {
            super(mView);
            companyTitleTV = (TextView)mView.findViewById(R.id.home_group_item_company_title);
        }
    }

    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView logoIV;
        private TextView nameTV;
        private TextView positionTV;
        private TextView companyTV;
        private CheckBox check;
        private RelativeLayout view;
        private LinearLayout allTextLayout;
        private ModCard modCard;
        private View mGrayLay;

        public ModCard getModCard() {
            return modCard;
        }

        private ViewHolder2(View mView) {
            super(mView);
            view = (RelativeLayout)mView.findViewById(R.id.add_member_item_view);
            check = (CheckBox)mView.findViewById(R.id.add_member_label_check);
            logoIV = (ImageView)mView.findViewById(R.id.add_member_item_logo_iv);
            nameTV = (TextView)mView.findViewById(R.id.add_member_item_name);
            positionTV = (TextView)mView.findViewById(R.id.add_member_item_position);
            companyTV = (TextView)mView.findViewById(R.id.add_member_item_company);
            allTextLayout = (LinearLayout) mView.findViewById(R.id.add_member_item_layout);
            mGrayLay = mView.findViewById(R.id.section_cover_lay);
        }
    }

    /**
     * Holds a group index and an item index inside that group, where the title row has item -1.
     */
    public class DoublePosition {
        int group;
        int item;
    }

    /**
     * Prefers a cached file under "image", named by the MD5 of logopic, when that file exists and
     * is smaller than MAX_FILESIZE. Otherwise it uses ModCard.getLogoUrl. A resulting path shorter
     * than 10 characters is swapped for getLogoFileUri and flagged, and only flagged loads are
     * rotated by -90 degrees when they finish.
     */
    private void setLogoImage(final ModCard card, final ViewHolder2 viewHolder) {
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
        // The display options are built lazily once and then reused for every row and for the
        // failure fallback.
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
                // The fallback load has no listener, so its image is never rotated and a second
                // failure has no further fallback.
                String logoPath = UploadPictureTool.getLogoFileUri(mcApp, card);
                ImageLoader.getInstance().displayImage(logoPath, viewHolder.logoIV, homeUseOption);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Rotation is applied only when the URI came from the short-path branch above.
                // Images from the cache or the URL are shown as loaded.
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
     * Hiding the logo widens the text's left padding from 12dp to 18dp.
     */
    private void setLogoState(ViewHolder2 viewHolder) {
        if (mcApp.uidata.getShowLogo()) {
            viewHolder.logoIV.setVisibility(View.VISIBLE);
            viewHolder.allTextLayout.setPadding(AppUtil.dip2px(mContext, 12), 0, 0, 0);
        } else {
            viewHolder.logoIV.setVisibility(View.GONE);
            viewHolder.allTextLayout.setPadding(AppUtil.dip2px(mContext, 18), 0, 0, 0);
        }
    }

    /**
     * States -1, 0, 1 and 4 each show fixed status text in place of the name, and any other state
     * shows card.name.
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
     * Uses the same states as getName. State 0 defers to getUploadingCompany, state 1 is blank,
     * and any other state shows coname.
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
     * The waiting text appears only when now minus updatetime is greater than 20. A difference of
     * exactly 20 or less gives an empty string.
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
     * Only stores the reference. Rows already shown change only when they are rebound.
     */
    public void setGrayList(List<ModCard> list) {
        mGrayList = list;
    }

    /**
     * Produces the same list as getMember: every checked cid looked up in localDB, in map
     * iteration order.
     */
    public List<ModCard> getDefaultList() {
        List<ModCard> ret = new ArrayList<>();
        for (String key : mCheckData.keySet()) {
            if (mCheckData.get(key) == CHECKED) {
                ModCard card = mcApp.localDB.uiFindCardById(key);
                ret.add(card);
            }
        }
        return ret;
    }

    /**
     * Each listed cid is flipped rather than set to checked, so a cid listed twice ends where it
     * started. No rows are rebound here; only the activity's right button is updated.
     */
    public void mergeCheckData(List<String> list) {
        for (String cid : list) {
            Integer checkStatus = mCheckData.get(cid);
            mCheckData.put(cid, checkStatus == CHECKED ? UNCHECKED : CHECKED);
        }
        if (mCheckData.containsValue(CHECKED)) {
            ((AddMemberActivity) mContext).setRightBtn(true);
        } else {
            ((AddMemberActivity) mContext).setRightBtn(false);
        }
    }
}
