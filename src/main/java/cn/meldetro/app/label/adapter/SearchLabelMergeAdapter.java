/*
 * Lists tag search results with checkboxes for picking tags, highlighting the keyword in each name
 * the same way as the plain label search. mCheckState maps tag id to 1 for checked and 0
 * otherwise. It is the map passed in, so clicks write straight into the caller's map. mMap is a
 * copy taken when the state is supplied, and setInitState goes back to it. A click on a row or its
 * checkbox flips the state, then reports the bind-time position to mItemListener.
 */
package cn.meldetro.app.label.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SearchLabelMergeAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context mContext;
    private List<ModTag> mList;
    private List<ModTag> mCheckTags;
    private ItemClickListener mItemListener;
    /**
     * mCheckState is the live map, and mMap is the snapshot that setInitState restores.
     */
    public HashMap<String, Integer> mCheckState, mMap;
    public List<ModTag> mChangeTags;
    private List<ModTag> mBlackList;
    private List<ModTag> mDefaultList;  // default modTags list

    private String mKeyword;
    final String TEXT_SEPARATOR = String.valueOf((char) 0x10); // DLE control character, used as a temporary placeholder in the text

    private static final int UNCHECKED = 0;
    private static final int CHECKED = 1;

    public SearchLabelMergeAdapter(Context context, List<ModTag> list, HashMap<String, Integer> map) {
        this.mContext = context;
        this.mList = list;
        mCheckState = new HashMap<>();
        mChangeTags = new ArrayList<>();
        mCheckTags = new ArrayList<>();
        // This is a shallow clone, but keys and Integer values are immutable. So later puts to the
        // live map leave the snapshot unchanged.
        mMap = (HashMap<String, Integer>) map.clone();
        this.mCheckState = map;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_member_item, parent, false);
        RecyclerView.ViewHolder holder = new MemberViewHolder(view, mItemListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder mViewHolder = (MemberViewHolder) holder;
        mViewHolder.mTag = mList.get(position);
        String hyperText = mList.get(position).tagname;
        if (!TextUtils.isEmpty(mKeyword)) {
            String fmt = mContext.getResources().getString(R.string.search_label_keyword_hl);
            int start = hyperText.toLowerCase().indexOf(mKeyword.toLowerCase());
            int end = start + mKeyword.length();
            String originalSubString = hyperText.substring(start, end);

            hyperText = TextUtils.htmlEncode(hyperText.replaceFirst(Pattern.quote(originalSubString), TEXT_SEPARATOR));
            String highlightHTML = TextUtils.htmlEncode(originalSubString);
            highlightHTML = highlightHTML.replaceAll(Pattern.quote("\\"), TEXT_SEPARATOR);
            highlightHTML = highlightHTML.replaceAll(TEXT_SEPARATOR, "\\\\\\\\"); // double backslashes so the replaceFirst below keeps them literal
            highlightHTML = highlightHTML.replace("$", "\\$"); // escape dollar signs so the replaceFirst below keeps them literal
            hyperText = hyperText.replaceFirst(TEXT_SEPARATOR, String.format(fmt, highlightHTML));
            mViewHolder.mName.setText(Html.fromHtml(hyperText));
        } else {
            mViewHolder.mName.setText(hyperText);
        }

        // Keyed tags let one checkbox hold the ModTag and the position side by side. onClick reads
        // both back, and the row carries the position too.
        mViewHolder.mCheck.setTag(R.id.checkbox, mViewHolder.mTag);
        mViewHolder.mView.setTag(R.id.item, position);
        mViewHolder.mCheck.setTag(R.id.item, position);
        mViewHolder.mCheck.setOnClickListener(this);
        mViewHolder.mView.setOnClickListener(this);
        String tagid = mViewHolder.mTag.tagid;

        // Unboxing the stored Integer needs an entry for every listed tag id; setDefaultList
        // builds one per listed tag.
        if (mCheckState.get(tagid) == 1) {
            mViewHolder.mCheck.setChecked(true);
        } else {
            mViewHolder.mCheck.setChecked(false);
        }
    }

    /**
     * Stores the given list and starts a fresh, empty change list, which getModifiedList returns.
     */
    public void setCheckTags(List<ModTag> tags) {
        mChangeTags = new ArrayList<>();
        mCheckTags = tags;
    }

    public void setCheckState(HashMap<String, Integer> map) {
        mMap = (HashMap<String, Integer>) map.clone();
        this.mCheckState = map;
    }

    /**
     * Discards clicks made since the last setCheckState or construction by switching to a new copy
     * of the snapshot. Copying again keeps the snapshot intact for a later reset.
     */
    public void setInitState() {
        HashMap<String, Integer> map = (HashMap<String, Integer>) mMap.clone();
        this.mCheckState = map;
    }

    public void setOnItemClickListener(ItemClickListener ListItemClickListener) {
        mItemListener = ListItemClickListener;
    }

    public void setSearch(List<ModTag> mList) {
        this.mList = mList;
    }

    /**
     * Matches by tag id rather than object equality, so two ModTag objects with the same id count
     * as the same tag.
     */
    public static boolean ModTagContains(List<ModTag> list, ModTag ModTag1) {
        for (ModTag one : list) {
            if (one.tagid.equals(ModTag1.tagid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    @Override
    public void onClick(View v) {
        // The lookup works for both click sources: on the row it finds the checkbox inside it. On
        // the checkbox itself, findViewById returns that view because the id matches.
        CheckBox cb = (CheckBox) v.findViewById(R.id.search_add_member_label_check);
        switch (v.getId()) {
            case R.id.smContentView:
                // A row click toggles a visible checkbox by hand; a direct checkbox click has
                // already toggled itself.
                if (cb.getVisibility() == View.VISIBLE) {
                    cb.setChecked(!cb.isChecked());
                }
                break;
        }

        ModTag tag = (ModTag) cb.getTag(R.id.checkbox);
        // Flips the entry: 1 becomes 0, and anything else becomes 1.
        mCheckState.put(tag.tagid, mCheckState.get(tag.tagid) == 1 ? 0 : 1);

        if (mItemListener != null) {
            mItemListener.onItemClick(v, (int) v.getTag(R.id.item));
        }
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    /**
     * Replaces the state with a new map over the current results: a tag is 1 if the default list
     * contains it by equals, otherwise 0. Example: results A, B, C with default list [B] give A=0,
     * B=1, C=0.
     */
    public void setDefaultList(List<ModTag> list) {
        mCheckState = new HashMap<>();
        mDefaultList = list;
        for (ModTag one: mList) {
            if (list.contains(one)) {
                mCheckState.put(one.tagid, 1);
            } else {
                mCheckState.put(one.tagid, 0);
            }
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mName;
        private ModTag mTag;
        private ItemClickListener mListener;
        private CheckBox mCheck;
        private RelativeLayout mView;

        public MemberViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.mView = (RelativeLayout) itemView.findViewById(R.id.smContentView);
            mName = (TextView) itemView.findViewById(R.id.member_name);
            this.mCheck = (CheckBox) itemView.findViewById(R.id.search_add_member_label_check);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Returns true as soon as any tag in the live map is checked, whatever the starting state was.
     */
    public boolean peekDiff() {
        if (mCheckState != null && mCheckState.containsValue(1)) {
            return true;
        }
        return false;
    }

    public List<ModTag> getModifiedList() {
        return mChangeTags;
    }

    public HashMap<String, Integer> getMap() {
        return mCheckState;
    }
}
