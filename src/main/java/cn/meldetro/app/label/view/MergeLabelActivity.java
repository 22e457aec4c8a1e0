/*
 * Runs the label-merge screen. The LabelUIView callbacks showTags, showMerge and hideMerge fill
 * the checkable list and switch the merge button's background. mSearchPresenter runs an in-page
 * search overlay, and on confirm its check states are copied back into the main adapter. The merge
 * button opens EditLabelActivity with the checked tags once at least mMergeNum are checked. A
 * "label.refresh" broadcast drops the adapter and refetches, so the next showTags builds a fresh
 * one. initViews must run before initData, which creates both presenters and registers the
 * receiver that onDestroy unregisters.
 */
package cn.meldetro.app.label.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.adapter.MergeLabelAdapter;
import cn.meldetro.app.label.model.LabelBean;
import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.presenter.LabelPresenter;
import cn.meldetro.app.label.presenter.LabelPresenterImpl;
import cn.meldetro.app.label.presenter.MergePresenter;
import cn.meldetro.app.label.presenter.SearchLabelMergePresenterImpl;
import cn.meldetro.app.label.presenter.SearchPresenter;
import cn.meldetro.app.search.RecyclerViewDivider;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;
import cn.meldetro.module.widget.CommonTopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Label-merge screen: the full label list, a search overlay driven by mSearchPresenter, and a merge
 * button that opens EditLabelActivity once enough labels are checked.
 */
public class MergeLabelActivity extends MCBaseActivity implements View.OnClickListener
        , LabelUIView, MergePresenter {
    protected SwipeMenuRecyclerView mListView = null;
    public MergeLabelAdapter mAdapter;
    public CommonTopView mTopView;
    private Button mMergeBtn;
    private ImageView mColorFilter;
    private TextView mSearch;

    /**
     * Minimum number of checked labels before the merge button does anything; with one label
     * checked, a tap is ignored.
     */
    private final int mMergeNum = 2;
    /**
     * Set as the action of the intent that opens EditLabelActivity, next to the checked tags under
     * the "model" extra.
     */
    private final String mAction = "merge";
    /**
     * Passed to mPresenter.setColor when a search is confirmed, and the only request code that
     * onActivityResult acts on.
     */
    private final int TAG_ALL_COLOR = 100;

    private LinearLayout mEmptyView;
    private LinearLayout mSearchView;
    private SearchPresenter mSearchPresenter;
    private SwipeMenuRecyclerView mSearchList;
    private TextView mCancel;
    private ImageView mCleanBtn;
    private TextView mSure;
    /**
     * Full label list, captured only when showTags creates the adapter. Search confirmation
     * restores the adapter to it, and a refresh broadcast replaces it by forcing a new adapter.
     */
    private List<LabelModel> mAllTags;
    private UpdateReceiver mReceiver;
    private LabelPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views are bound in initViews and the presenters are created
        // in initData.
        setContentView(R.layout.activityl_merge_labe_layout);
    }

    @Override
    public void initViews() {
        mTopView = (CommonTopView) findViewById(R.id.merge_label_top_view);
        mListView = (SwipeMenuRecyclerView) findViewById(R.id.merge_label_listview);
        mColorFilter = (ImageView) findViewById(R.id.merge_label_color_btn);
        mColorFilter.setVisibility(View.VISIBLE);
        mColorFilter.setOnClickListener(this);
        mMergeBtn=(Button)findViewById(R.id.merge_label_btn);
        mMergeBtn.setOnClickListener(this);
        mSearch=(TextView)findViewById(R.id.search_et);
        mSearch.setHint(R.string.label_manage_top_input_hint);
        mSearch.setOnClickListener(this);
        // With long-click off, the field works as a tap target that enters search mode (handled in
        // onClick) and does not offer text selection.
        mSearch.setLongClickable(false);
        mEmptyView = (LinearLayout) findViewById(R.id.label_empty_view);
        mSearchView = (LinearLayout) findViewById(R.id.label_search_view);
        mSearchList = (SwipeMenuRecyclerView) findViewById(R.id.search_result);
        mCancel = (TextView) findViewById(R.id.search_cancel);
        mCancel.setOnClickListener(this);
        // Cancel and OK start hidden; SearchLabelMergeWindow later shows one or the other by
        // comparing check states.
        mCancel.setVisibility(View.GONE);
        mCleanBtn = (ImageView) findViewById(R.id.search_clear_btn);
        mCleanBtn.setOnClickListener(this);
        mSure = (TextView) findViewById(R.id.search_ok);
        mSure.setOnClickListener(this);
        keyboardHide(findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mSearchPresenter is only assigned in initData, so this assumes initData has run before
        // the first onResume. Outside search mode the search bar goes back to its idle state.
        if (!mSearchPresenter.isSearchMode()) {
            mSearch.setText("");
            mCancel.setVisibility(View.GONE);
            mSure.setVisibility(View.GONE);
            mSearch.setLongClickable(false);
        }
    }

    @Override
    public void initData() {
        //绑定顶部
        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);
        mTopView.setTitle(R.string.merge_label_title);
        //初始化列表
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mListView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, 2, this.getResources().getColor(R.color.spacing_color)));
        mPresenter = new LabelPresenterImpl(this, this);
        // Requests the label list; the main adapter is created only on the first showTags call.
        mPresenter.getTags();

        mReceiver = new UpdateReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("label.refresh");
        // Registered here and unregistered in onDestroy; a "label.refresh" broadcast rebuilds the
        // list through UpdateReceiver.
        this.registerReceiver(mReceiver, intent);
        // Receives the search result list and the clear, Cancel and OK views used while searching.
        mSearchPresenter = new SearchLabelMergePresenterImpl(this, mSearchList, mCleanBtn, mCancel, mSure);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear_btn:
                mSearch.setText("");
                break;
            case R.id.search_et:
                // Tapping the search bar enters search mode instead of editing text in place.
                mSearchPresenter.search(true);
                break;
            case R.id.search_ok:
                // Confirm applies the search window's check-state map to the full list, so choices
                // made while searching carry over, and passes TAG_ALL_COLOR to setColor. There is
                // no break, so execution continues into the cancel steps: clear the bar, hide the
                // keyboard and leave search mode.
                HashMap<String,Integer> data = mSearchPresenter.getLabelMergeWindow().getMap();
                mAdapter.refresh(mAllTags);
                mAdapter.setCheckState(data);
                mAdapter.notifyDataSetChanged();
                mPresenter.setColor(TAG_ALL_COLOR);
            case R.id.search_cancel:
                mSearch.setText("");
                Api.hideKeyBoard(this);
                mSearchPresenter.search(false);
                break;
            case R.id.merge_label_color_btn:
                mPresenter.showColor();
                break;
            case R.id.merge_label_btn:
                // Example: with 3 labels checked the editor opens with those 3 wrapped in a
                // LabelBean; with 1 checked nothing happens and no message is shown.
                int size=mAdapter.getCheckSize();
                if(size>=mMergeNum ) {
                    Intent intent = new Intent(this, EditLabelActivity.class);
                    LabelBean labelBean = new LabelBean(mAdapter.getCheckTags());
                    intent.putExtra("model",labelBean);
                    intent.setAction(mAction);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extras read here are the ones SearchLabelActivity.feedback puts in its result: the
        // filtered LabelBean and the keyword. resultCode is not consulted.
        if (requestCode == TAG_ALL_COLOR && data != null) {
            Serializable model = data.getSerializableExtra(SearchLabelActivity.EXTRA_PRE_SEARCH_RESULT);
            LabelBean labelmodel=(LabelBean)model;
            if (labelmodel!=null) {
                mSearch.setText(data.getStringExtra(SearchLabelActivity.EXTRA_KEY_WORD));
                // search is false here, so an empty result shows mEmptyView rather than the
                // search-empty view. The same list is also handed to the presenter as the current
                // search result.
                showTags((ArrayList<LabelModel>) labelmodel.getData(), false);
                mPresenter.setSearchResult((ArrayList<LabelModel>) labelmodel.getData());
                mPresenter.resetColorWidget();
            }
        }
    }

    @Override
    public void showTags(ArrayList<LabelModel> model, boolean search) {
        // The first list becomes mAllTags and the adapter's source; later calls only refresh the
        // adapter and leave mAllTags unchanged.
        if (mAdapter == null) {
            mAdapter = new MergeLabelAdapter(model, this);
            mListView.setAdapter(mAdapter);
            mAllTags=model;
        } else {
            mAdapter.refresh(model);
            mAdapter.notifyDataSetChanged();
        }
        // For an empty list the search flag picks the placeholder: search results get mSearchView
        // and the plain list gets mEmptyView. A non-empty list hides both.
        if (model.size() == 0) {
            if (search) {
                mSearchView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            mSearchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialog(String msg) {

    }

    @Override
    public void showDialog(int maxSize, int minSize, String msg) {

    }

    @Override
    public void showMerge() {
         mMergeBtn.setBackgroundResource(R.drawable.btn_merge_label_shape_enable);
    }

    @Override
    public void hideMerge() {
        mMergeBtn.setBackgroundResource(R.drawable.btn_contacts_shape);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }


    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("label.refresh")) {
                // 标签已变：新建适配器，否则新标签没有勾选状态
                mAdapter = null;
                // With mAdapter null, the next showTags takes its creation branch, so mAllTags is
                // also replaced by the new list.
                mPresenter.getTags();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back while searching only leaves search mode; otherwise it finishes the activity. Either
        // way the back key returns false, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSearchPresenter.isSearchMode()) {
                mSearch.setText("");
                Api.hideKeyBoard(this);
                mSearchPresenter.search(false);
            } else {
                finish();
            }

        } else ret = super.onKeyDown(keyCode, event);
        return ret;
    }
}
