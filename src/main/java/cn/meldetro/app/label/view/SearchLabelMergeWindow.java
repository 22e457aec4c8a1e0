/*
 * Drives the in-page search list of the merge screen. initData supplies every tag, tagNameLike
 * filters them by name, and refresh puts the results into a SearchLabelMergeAdapter that shares
 * the check-state map given to the constructor. Each row tap compares the adapter's map with that
 * check state to show either OK or Cancel. The context must be a MergeLabelActivity, whose views
 * and main adapter are read directly. The two-argument refresh must run before tagNameLike, getMap
 * or getModifiedList, since these use the adapter without a null check.
 */
package cn.meldetro.app.label.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.label.adapter.SearchLabelMergeAdapter;
import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.view.DividerItemDecoration;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchLabelMergeWindow implements ItemClickListener {

    private List<ModTag> mAllTags;
    private SwipeMenuRecyclerView searchListView;
    private TextView mCancel, mOK;
    private HashMap<String, Integer> mCheckState;
    Context mContext;
    private LinearLayout mEmptyView;
    private List<ModTag> mSearchResult;
    private List<ModTag> mDefaultTags;
    private SearchLabelMergeAdapter mSearchLabelMergeAdapter;

    public SearchLabelMergeWindow(Context context, SwipeMenuRecyclerView listView,
                                  LinearLayout empty, HashMap<String, Integer> state) {
        mContext = context;
        searchListView = listView;
        mEmptyView = empty;
        // The cast fails for any other context; Cancel and OK are looked up in that activity's
        // search bar.
        MergeLabelActivity activity = (MergeLabelActivity) mContext;
        mCancel = (TextView) activity.findViewById(R.id.search_cancel);
        mOK = (TextView) activity.findViewById(R.id.search_ok);
        // Shared with the adapter as the baseline that onItemClick compares against.
        mCheckState = state;
        initViews();
    }

    public void setDefaultList(List<ModTag> list) {
        mDefaultTags = list;
    }

    public void search(String keywork) {

    }

    public List<ModTag> tagNameLike(String keywork) {
        List<ModTag> ret = new ArrayList<>();
        mSearchLabelMergeAdapter.setKeyword(keywork);
        // Needs initData first. The match ignores case, so "VIP" finds "vip clients".
        for (ModTag tag : mAllTags) {
            if (tag.tagname.toLowerCase().contains(keywork.toLowerCase())) {
                ret.add(tag);
            }
        }
        return ret;
    }

    public void refresh(List<ModTag> searchTags, List<ModTag> defaultTags) {

        // 对结果进行存一份，并显示没有
        List<ModTag> list;
        // The first call adopts the given list, or a new empty one for null, as mSearchResult;
        // later calls clear and refill that same list, which the adapter shows. Only a non-null
        // argument changes visibility.
        if (null == searchTags) list = new ArrayList<>();
        else list = searchTags;
        if (mSearchResult == null) {
            mSearchResult = list;
        } else {
            mSearchResult.clear();
            for (ModTag one : list) {
                mSearchResult.add(one);
            }
        }
        if (searchTags != null) {
            if (mSearchResult.size() == 0) {
                searchListView.setVisibility(View.GONE);
                // The empty view appears only if the main merge list has items, so a screen with
                // no labels at all does not also show the no-result state.
                if(((MergeLabelActivity) mContext).mAdapter.getItemCount()>0)
                {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            }
        }
        // The adapter is made once on mSearchResult; after that a notify is enough because the
        // list is updated in place.
        if (mSearchLabelMergeAdapter == null) {
            mSearchLabelMergeAdapter = new SearchLabelMergeAdapter(mContext, mSearchResult, mCheckState);
            mSearchLabelMergeAdapter.setOnItemClickListener(this);
            searchListView.setAdapter(mSearchLabelMergeAdapter);
        } else {
            mSearchLabelMergeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same bookkeeping and visibility as refresh, but the adapter is neither created nor notified.
     * An existing adapter still shares mSearchResult, so it shows the new contents at its next
     * redraw.
     */
    public void setEmptyView(List<ModTag> searchTags) {
        // 对结果进行存一份，并显示没有
        List<ModTag> list;
        if (null == searchTags) list = new ArrayList<>();
        else list = searchTags;
        if (mSearchResult == null) {
            mSearchResult = list;
        } else {
            mSearchResult.clear();
            for (ModTag one : list) {
                mSearchResult.add(one);
            }
        }
        if (searchTags != null) {
            if (mSearchResult.size() == 0) {
                searchListView.setVisibility(View.GONE);
                if(((MergeLabelActivity) mContext).mAdapter.getItemCount()>0)
                    mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refresh(List<ModTag> search) {
        // Does nothing until the two-argument refresh has created the adapter; a null argument
        // clears the results.
        if (mSearchLabelMergeAdapter != null) {
            mSearchResult.clear();
            if (search != null) mSearchResult.addAll(search);
            mSearchLabelMergeAdapter.notifyDataSetChanged();
        }
    }

    public void initViews() {
        searchListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        searchListView.setLayoutManager(layoutManager);
        searchListView.addItemDecoration(new DividerItemDecoration(mContext,
                0, AppUtil.dip2px(mContext.getResources(), 0.5), 0));
    }

    public void initData(List<ModTag> list) {
        mAllTags = list;
    }

    public boolean peekDiff() {
        // Without an adapter nothing can have changed, so the answer is false.
        if (mSearchLabelMergeAdapter != null) {
            return mSearchLabelMergeAdapter.peekDiff();
        }
        return false;
    }

    public SearchLabelMergeAdapter getAdapter() {
        return mSearchLabelMergeAdapter;
    }

    public List<ModTag> getModifiedList() {
        return mSearchLabelMergeAdapter.getModifiedList();
    }

    public HashMap<String, Integer> getMap() {
        return mSearchLabelMergeAdapter.getMap();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A map that differs from the baseline means a check changed, so OK replaces Cancel; once
        // they match again, Cancel comes back.
        HashMap<String, Integer> map = mSearchLabelMergeAdapter.mMap;
        HashMap<String, Integer> stateMap = mSearchLabelMergeAdapter.mCheckState;
        if (!map.equals(stateMap)) {
            mCancel.setVisibility(View.GONE);
            mOK.setVisibility(View.VISIBLE);
        } else {
            mOK.setVisibility(View.GONE);
            mCancel.setVisibility(View.VISIBLE);
        }
    }
}
