/*
 * Label management screen: lists labels with their count and offers colour filtering, search,
 * adding, editing and merging. showTags, the LabelUIView callback, renders a list and switches
 * between it, an empty view and a search view. Adding and item taps open EditLabelActivity with
 * action "add" or "edit", the right button opens MergeLabelActivity, and the search field opens
 * SearchLabelActivity for request 100. A "label.refresh" broadcast, registered in initData and
 * unregistered in onDestroy, reloads the tags and clears the search and colour state.
 */
package cn.meldetro.app.label.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.adapter.LabelManageAdapter;
import cn.meldetro.app.label.model.LabelBean;
import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.app.label.presenter.LabelPresenter;
import cn.meldetro.app.label.presenter.LabelPresenterImpl;
import cn.meldetro.app.search.RecyclerViewDivider;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.List;

public class LabelManageActivity extends MCBaseActivity implements View.OnClickListener, LabelUIView, ItemClickListener {
    private CommonTopView mTopView;
    public SwipeMenuRecyclerView mListView = null;
    private TextView mLabelNum;
    private RelativeLayout mColorFilter;
    private LinearLayout mAddBtn;
    private LabelPresenter mPresenter;
    private LabelManageAdapter mAdapter;
    /**
     * Action string sent to EditLabelActivity so it opens in add mode.
     */
    private final String mAction="add";
    private TextView mSearch;
    private LinearLayout mEmptyView;
    private LinearLayout mSearchView;
    private UpdateReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_manage_layout);
    }

    @Override
    public void initViews() {
        mTopView = (CommonTopView) findViewById(R.id.label_manage_top_view);
        mListView = (SwipeMenuRecyclerView) findViewById(R.id.label_manage_listview);
        mLabelNum = (TextView) findViewById(R.id.label_num);
        mColorFilter = (RelativeLayout) findViewById(R.id.label_manage_color_btn);
        mColorFilter.setOnClickListener(this);
        mAddBtn = (LinearLayout) findViewById(R.id.add_label_container);
        mAddBtn.setOnClickListener(this);
        mSearch = (TextView) findViewById(R.id.label_manage_search_content);
        mSearch.setOnClickListener(this);
        mEmptyView = (LinearLayout) findViewById(R.id.label_empty_view);
        mSearchView = (LinearLayout) findViewById(R.id.label_search_view);
    }

    @Override
    public void initData() {
        mTopView.setGoBackVisible(true);
        mTopView.setGoBackClick(true);
        mTopView.setTitle(R.string.label_manage_title);
        mTopView.setRightButtonVisible(true);
        mTopView.setRightButtonClick(true);
        mTopView.setRightTitle(R.string.label_manage_merge);
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mListView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL,2, getResources().getColor(R.color.spacing_color)));
        mPresenter = new LabelPresenterImpl(this,this);
        mPresenter.getTags();
        mReceiver = new UpdateReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("label.refresh");
        // The receiver lives from initData until onDestroy; these two calls must stay paired,
        // since unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(mReceiver,intent);
    }

    @Override
    public void onClick(View view) {
        // Any click first closes an open swipe menu.
        mListView.closeMenu();
        switch (view.getId()) {
            case R.id.label_manage_color_btn:
                mPresenter.showColor();
                break;
            case R.id.add_label_container:
                Intent intent = new Intent(this, EditLabelActivity.class);
                intent.setAction(mAction);
                startActivity(intent);
                break;
            case R.id.label_manage_search_content:
                Intent searchLabel = new Intent(this, SearchLabelActivity.class);
                // The current search text goes along as the starting keyword; the result comes
                // back in onActivityResult under request 100.
                searchLabel.putExtra("EXTRA_KEYWORD_INIT", mSearch.getText().toString());
                startActivityForResult(searchLabel,100);
                break;
        }
    }

    @Override
    protected void rightBtnClick() {
        Intent intent = new Intent(this, MergeLabelActivity.class);
        startActivity(intent);
        mListView.closeMenu();
    }

    @Override
    public void showTags(ArrayList<LabelModel> models,boolean isInit) {
        // The count reflects the list passed in, which may be a search result rather than every
        // label.
        int len = models.size();
        mLabelNum.setText(String.format(getResources().getString(R.string.label_manage_have_label),
                String.valueOf(len)));
        // The adapter is built once; later calls swap its data through refresh.
        if(mAdapter==null){
            mAdapter = new LabelManageAdapter(this,this,models);
            mAdapter.setOnItemClickListener(this);
            mListView.setAdapter(mAdapter);
        }else {
            mAdapter.refresh(models);
            mAdapter.notifyDataSetChanged();
        }
        // With no labels, isInit picks the view: true shows mSearchView, false shows mEmptyView.
        // For example, a search with no matches arrives from onActivityResult with false and shows
        // the empty view. A non-empty list hides both.
        if (models.size()==0){
            if(isInit){
                mSearchView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }else {
                mEmptyView.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
            }
        }else {
            mEmptyView.setVisibility(View.GONE);
            mSearchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialog(String content) {
        showDialog(getResources().getString(R.string.common_dialog_title_text),content,null,null,getResources().getString(R.string.common_dialog_sure_text),null,null,null,null);
    }

    @Override
    public void showDialog(int sure, int cancel, String title) {
        // Confirm dialog built from resource ids for the two buttons, with the given text as its
        // message.
        showDialog(R.string.common_dialog_title_text,title,null,null,sure,null,cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion runs only with a network; otherwise a no-network dialog is shown.
                if(which==DialogInterface.BUTTON_POSITIVE) {
                    if (UsefulApi.isNetAvailable(LabelManageActivity.this)) {
                        mAdapter.delete();
                    } else {
                        showDialog(getResources().getString(R.string.no_network));
                    }
                }
            }
        },null);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped label alone is wrapped in a LabelBean under "model" with action "edit", which
        // EditLabelActivity reads to prefill the name and set its baseline.
        Intent intent = new Intent(this, EditLabelActivity.class);
        List<LabelModel> data = new ArrayList<>();
        data.add(mAdapter.getData().get(position));
        LabelBean labelBean = new LabelBean(data);
        intent.putExtra("model", labelBean);
        intent.setAction("edit");
        startActivity(intent);
        mListView.closeMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 100:
                // A search result replaces the shown list (isInit false) and is stored in the
                // presenter, whose colour widget is then reset; the keyword is echoed in the
                // search field.
                if (data!=null){
                    LabelBean result= (LabelBean)data.getSerializableExtra("PRE_SEARCH_RESULT");
                    if (result!=null){
                        mSearch.setText(data.getStringExtra("KEY_WORD"));
                        showTags((ArrayList<LabelModel>) result.getData(),false);
                        mPresenter.setSearchResult((ArrayList<LabelModel>) result.getData());
                        mPresenter.resetColorWidget();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads through getTags and clears the search keyword, the stored search result and
            // the colour widget.
            if (intent.getAction().equals("label.refresh")) {
                mPresenter.getTags();
                mSearch.setText("");
                mPresenter.setSearchResult(null);
                mPresenter.resetColorWidget();
            }
        }
    }
}
