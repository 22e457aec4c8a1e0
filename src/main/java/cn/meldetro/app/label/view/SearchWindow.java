/*
 * Filters a full list of cards by name and shows the matches in a swipe-menu recycler view,
 * swapping that list with an empty-state view. initData supplies the full list. refresh(List)
 * fills one results list, which is held by a single adapter created on the first call.
 * memberNameLike filters the cards and also hands the keyword to that adapter. The Context must be
 * an AddMemberActivity that also implements ItemClickListener, since the code casts it to both,
 * and peekDiff and getModifiedList read the adapter's edit tracking.
 */
package cn.meldetro.app.label.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.meldetro.app.label.adapter.SearchMemberAdapter;
import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.view.DividerItemDecoration;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchWindow {
    Context mContext;
    private SwipeMenuRecyclerView searchListView;
    private LinearLayout mEmptyView;
    private SearchMemberAdapter mSearchAdapter;
    private List<ModCard> mDefaultCards;
    private List<ModCard> mAllCards;
    private List<ModCard> mSearchResult;
    public SearchWindow(Context context,SwipeMenuRecyclerView listView,LinearLayout view) {
        this.mContext = context;
        this.searchListView = listView;
        this.mEmptyView = view;
        initViews();
    }

    public void setDefaultList(List<ModCard> list){
        mDefaultCards = list;
    }

    public void search(String keywork){
    }
    /**
     * 按名字（忽略大小写）过滤全部名片，并把关键字交给适配器
     *
     * @param keywork 搜索关键字
     * @return 名字包含关键字的名片
     */
    public List<ModCard> memberNameLike(String keywork) {
        // refresh(List) must have run first, because it creates mSearchAdapter, and initData must
        // have set mAllCards. Matching is a case-insensitive substring test: keyword "ab" matches
        // "Abc" and "XAB", and an empty keyword matches every card.
        List<ModCard> ret = new ArrayList<ModCard>();
        mSearchAdapter.setKeyword(keywork);
        for (ModCard one : mAllCards) {
            if (one.name.toLowerCase().contains(keywork.toLowerCase())) {
                ret.add(one);
            }
        }
        return ret;
    }

    public void refresh(List<ModCard> list) {
        List<ModCard> results;
        // A null list is treated as empty for the adapter, but it skips the visibility update
        // below.
        if(list == null){
            results = new ArrayList<>();
        }else{
            results = list;
        }
        // The first call adopts the given list as mSearchResult, and the adapter is built on it.
        // Later calls copy into that same object, so notifyDataSetChanged is enough to update the
        // adapter.
        if(mSearchResult == null){
            mSearchResult = results;
        }else {
            mSearchResult.clear();
            for(ModCard one:results){
                mSearchResult.add(one);
            }
        }
        if(list!=null){
            if(mSearchResult.size() == 0){
                searchListView.setVisibility(View.GONE);
                // With no matches, the empty view is shown only when the activity's own adapter
                // holds cards; otherwise the empty view keeps whatever visibility it had.
                if(((AddMemberActivity)mContext).mAdapter.getCards().size()>0){
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }else{
                mEmptyView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            }
        }
        if (mSearchAdapter == null) {
            mSearchAdapter = new SearchMemberAdapter(mContext,mSearchResult);
            mSearchAdapter.setBlacklist(((AddMemberActivity)mContext).mImportedMembers);
            mSearchAdapter.setOnItemClickListener((ItemClickListener) mContext);
            searchListView.setAdapter(mSearchAdapter);
        } else {
            mSearchAdapter.notifyDataSetChanged();
        }
        // The default list is pushed on every refresh, so setDefaultList only reaches the adapter
        // here or in refresh().
        mSearchAdapter.setDefaultList(mDefaultCards);
    }

    public void refresh() {
        // Does nothing until refresh(List) has created the adapter.
        if(mSearchAdapter!=null){
            mSearchAdapter.setDefaultList(mDefaultCards);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    public void initViews(){
        searchListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        searchListView.setLayoutManager(layoutManager);
        searchListView.addItemDecoration(new DividerItemDecoration(mContext, 0, AppUtil.dip2px(mContext.getResources(), 0.5),0));
    }
    public void initData(List<ModCard> list){
        mAllCards = list;
    }
    public boolean peekDiff(){
        // Reports false before any adapter exists; getModifiedList, by contrast, needs the adapter
        // to exist.
        return mSearchAdapter!=null?mSearchAdapter.peekDiff():false;
    }
    public List<String> getModifiedList(){
        return mSearchAdapter.getModifiedList();
    }

}
