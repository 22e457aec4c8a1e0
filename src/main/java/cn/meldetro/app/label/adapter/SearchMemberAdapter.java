/*
 * Shows member cards in a RecyclerView, each with a name and a checkbox, and tracks each card's
 * checked state against its starting value so the caller can ask what changed. Cards in the
 * blacklist are drawn as already imported, with a cover and no checkbox. setDefaultList builds the
 * per-cid state map from the current list, so it must run before binding or clicks. After that,
 * onBindViewHolder reads the map, onClick writes the checkbox value into it, and peekDiff and
 * getModifiedList report entries whose value differs from the default.
 */
package cn.meldetro.app.label.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.app.label.presenter.LabelItem;
import cn.meldetro.app.label.presenter.LabelItemImpl;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchMemberAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context              mContext;
    private List<ModCard>        mList;
    private List<ModCard>        mBlackList;
    private List<ModCard>        mDefaultList;
    private ItemClickListener    mItemListener;
    /**
     * Maps each card cid to its starting and current checked state. It is null until
     * setDefaultList builds it.
     */
    private Map<String, ExplicitSet> mStateMap;
    private String               mKeyword;
    private LabelItem            mItem;

    public SearchMemberAdapter(Context context, List<ModCard> list) {
        this.mContext = context;
        this.mList = list;
        this.mItem = new LabelItemImpl();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_member_item, parent, false);
        RecyclerView.ViewHolder holder = new MemberViewHolder(view, mItemListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder mHolder = (MemberViewHolder) holder;

        mHolder.mCard = mList.get(position);

        String mStr = mList.get(position).name;
        mHolder.mName.setText(mStr);

        /*绑定点击数据tag*/
        mHolder.mCheck.setTag(R.id.checkbox, mList.get(position).cid);
        // The position tag goes on both the row and the checkbox so onClick can report the
        // position whichever one was tapped. The cid tag on the checkbox lets onClick find the
        // state entry.
        mHolder.mView.setTag(R.id.item, position);
        mHolder.mCheck.setTag(R.id.item, position);
        mHolder.mCheck.setOnClickListener(this);
        mHolder.mView.setOnClickListener(this);

        // The cover, the imported mark and the check state are set only when a blacklist has been
        // given.
        if (mBlackList != null) {
            // A blacklisted card, matched by cid, is shown as already imported and has no checkbox
            // to toggle.
            if (modCardContains(mBlackList, mList.get(position))) {
                mHolder.mCoverLay.setVisibility(View.VISIBLE);
                mHolder.mImported.setVisibility(View.VISIBLE);
                mHolder.mCheck.setVisibility(View.GONE);
            } else {
                mHolder.mCoverLay.setVisibility(View.GONE);
                mHolder.mImported.setVisibility(View.GONE);
                mHolder.mCheck.setVisibility(View.VISIBLE);

                ExplicitSet explicitSet = mStateMap.get(mHolder.mCard.cid);
                // A card toggled away from its default shows its new value. Otherwise it shows
                // whether it is in the default list, which is the same as its starting value.
                if (explicitSet.isModified()) {
                    mHolder.mCheck.setChecked(explicitSet.mNew);
                } else {
                    mHolder.mCheck.setChecked(modCardContains(mDefaultList, mHolder.mCard));
                }
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    @Override
    public void onClick(View v) {
        // For a checkbox click, v is the checkbox itself, and findViewById returns v because its
        // id matches. For a row click, it finds the child checkbox.
        CheckBox cb = (CheckBox) v.findViewById(R.id.search_add_member_label_check);
        switch (v.getId()) {
            // The checkbox toggles itself when tapped, so only a row tap needs a manual toggle,
            // and only while the checkbox is shown; a blacklisted row keeps its state.
            case R.id.smContentView:
                if (cb.getVisibility() == View.VISIBLE) cb.setChecked(!cb.isChecked());
                break;
            default:
                break;
        }
        String cid = (String) cb.getTag(R.id.checkbox);
        // Example: a card unchecked by default that is tapped once becomes modified, and after a
        // second tap it is back to unmodified.
        mStateMap.get(cid).mNew = cb.isChecked();
        if (null != mItemListener) {
            mItemListener.onItemClick(v, (Integer) v.getTag(R.id.item));
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout mView;
        private TextView mName;
        private CheckBox mCheck;
        private ModCard mCard;
        private View mCoverLay;
        private TextView mImported;
        private ItemClickListener mListener;

        public MemberViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            mView = (RelativeLayout) itemView.findViewById(R.id.smContentView);
            mName = (TextView) itemView.findViewById(R.id.member_name);
            mCheck = (CheckBox) itemView.findViewById(R.id.search_add_member_label_check);
            mCoverLay = itemView.findViewById(R.id.section_cover_lay);
            mImported = (TextView) itemView.findViewById(R.id.search_add_member_import_label);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    public void setBlacklist(List<ModCard> blacklist) {
        this.mBlackList = blacklist;
    }

    /**
     * Rebuilds every entry from mList, which discards earlier toggles. Cards with the same cid
     * share one entry.
     */
    public void setDefaultList(List<ModCard> list) {
        this.mDefaultList = list;

        mStateMap = new HashMap<>();
        for (ModCard one : mList) {
            boolean dft = modCardContains(mDefaultList, one);
            mStateMap.put(one.cid, new ExplicitSet(dft));
        }
    }

    /**
     * Linear scan that matches by cid only and returns false for an empty list. The list must not
     * be null.
     */
    public static boolean modCardContains(List<ModCard> list, ModCard modCard) {
        boolean found = false;
        for (ModCard card : list) {
            if (card.cid.equals(modCard.cid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /*记录选中状态的初始值与当前值*/
    private class ExplicitSet {
        /**
         * mOld is fixed when the entry is created, while mNew follows the checkbox.
         */
        private boolean mNew;
        private boolean mOld;

        public ExplicitSet(boolean old) {
            this.mNew = old;
            this.mOld = old;
        }

        public boolean isModified() {
            return mNew != mOld;
        }
    }

    /**
     * Returns true as soon as one card differs from its default, and false before setDefaultList
     * has run.
     */
    public boolean peekDiff() {
        if (null == mStateMap) {
            return false;
        }
        Iterator<String> iterator = mStateMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (mStateMap.get(key).isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cids whose current state differs from the default, in HashMap order. The result
     * is empty before setDefaultList has run.
     */
    public List<String> getModifiedList() {
        List<String> ret = new ArrayList<>();
        if (null == mStateMap) {
            return ret;
        }
        for (String key : mStateMap.keySet()) {
            if (mStateMap.get(key).isModified()) {
                ret.add(key);
            }
        }
        return ret;
    }
}
