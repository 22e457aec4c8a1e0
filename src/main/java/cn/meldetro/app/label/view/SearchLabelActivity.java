/*
 * Lets the user pick labels by name. InitLabelTask loads every tag with its cards from the local
 * database into mLabelModelAll. Each text change runs SearchTask, which filters that list by a
 * case-insensitive substring of the tag name. mLabelPreSearch holds the current matches and is the
 * very list the adapter shows, so it is refilled in place. A search-key press, a tapped row, or
 * Cancel with an empty field returns the matches and keyword as RESULT_OK through feedback. The
 * caller must supply EXTRA_KEYWORD_INIT, which seeds the field and the first filter.
 */
package cn.meldetro.app.label.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.adapter.SearchLabelAdapter;
import cn.meldetro.app.label.model.LabelBean;
import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.view.DividerItemDecoration;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索名片标签
 */
public class SearchLabelActivity extends MCBaseActivity implements View.OnClickListener, ItemClickListener {


    public static final int RESULT_SEARCH = 100;
    /**
     * Every label with its cards, set once by InitLabelTask. Empty searches hand out clones of it,
     * so it is never edited through mLabelPreSearch.
     */
    private ArrayList<LabelModel> mLabelModelAll;
    /**
     * Current matches. The adapter is built on this instance, so it must be refilled rather than
     * reassigned.
     */
    private ArrayList<LabelModel> mLabelPreSearch;
    private SearchLabelAdapter mSearchLabelAdapter;
    private EditText mSearch_et;
    /**
     * Last keyword searched, starting as the EXTRA_KEYWORD_INIT value; afterTextChanged skips a
     * search when the text equals it.
     */
    private String mKeyword;
    public static final String EXTRA_PRE_SEARCH_RESULT = "PRE_SEARCH_RESULT";
    public static final String EXTRA_KEY_WORD = "KEY_WORD";
    public static final String EXTRA_KEYWORD_INIT = "EXTRA_KEYWORD_INIT";
    private ImageView mCleanBtn;
    private Handler mHandler;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_label_layout);
    }

    @Override
    public void initViews() {
        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.search_result);
        mKeyword = getIntent().getStringExtra(EXTRA_KEYWORD_INIT);
        findViewById(R.id.search_cancel).setOnClickListener(this);
        mSearch_et = (EditText) findViewById(R.id.search_et);
        mSearch_et.setText(mKeyword);
        mSearch_et.setHint(R.string.search_label_hint);
        // getStringExtra returns null when the extra is missing, so this line requires the caller
        // to pass EXTRA_KEYWORD_INIT.
        mSearch_et.setSelection(mKeyword.length());
        // The field stays unfocusable until InitLabelTask has loaded the labels, so no typed
        // search can run before mLabelModelAll is set.
        mSearch_et.setFocusable(false);
        mCleanBtn = (ImageView) findViewById(R.id.search_clear_btn);
        mCleanBtn.setOnClickListener(this);
        if (mSearch_et.getText().toString().trim().length() > 0)
            mCleanBtn.setVisibility(View.VISIBLE);
        else mCleanBtn.setVisibility(View.GONE);
        // Added after setText, so the initial keyword does not start a search.
        mSearch_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    mCleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mCleanBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: if the last search was "wo" and the user types "r", "wor" differs and a
                // SearchTask starts; text equal to "wo" would start none.
                if (!String.valueOf(s).equals(mKeyword)) {
                    new SearchTask().execute(String.valueOf(s));
                }
            }
        });
        mSearch_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field on the search key is consumed with no effect; otherwise feedback
                // decides whether to return.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    if (!"".equals(v.getText().toString())) {
                        feedback(v, v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        keyboardHide(findViewById(android.R.id.content));
    }


    private void feedback(View v, String keyword) {
        // With no matches the screen stays open and only the keyboard is hidden. Otherwise the
        // matches go back under EXTRA_PRE_SEARCH_RESULT together with the keyword, which
        // MergeLabelActivity.onActivityResult reads.
        if (mLabelPreSearch.isEmpty()) {
            Api.hideKeyBoard(this);
        } else {
            Intent intent = new Intent();
            LabelBean data=new LabelBean(mLabelPreSearch);
            intent.putExtra(EXTRA_PRE_SEARCH_RESULT, data);
            intent.putExtra(EXTRA_KEY_WORD, keyword);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private ArrayList<LabelModel> labelNameLike(String keywork) {
        // The adapter receives the keyword only once it exists, which is why InitLabelTask creates
        // the adapter before the first filtered search.
        if (mSearchLabelAdapter != null) {
            mSearchLabelAdapter.setKeyword(keywork);
        }
        ArrayList<LabelModel> ret = new ArrayList<>();
        if (TextUtils.isEmpty(keywork)) {
            // An empty keyword returns a shallow copy of the full list, so later in-place edits of
            // mLabelPreSearch leave mLabelModelAll intact.
            ret = (ArrayList<LabelModel>) mLabelModelAll.clone();
        } else {
            for (LabelModel one : mLabelModelAll) {
                // Case-insensitive substring match: "Wor" matches both "work" and "Coworkers".
                if (one.getTag().tagname.toLowerCase().contains(String.valueOf(keywork).toLowerCase())) {
                    ret.add(one);
                }
            }
        }
        return ret;
    }

    @Override
    public void initData() {
        mSwipeMenuRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        mSwipeMenuRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0, AppUtil.dip2px(getResources(), 0.5), 0));
        mHandler = new Handler();
        new InitLabelTask().execute(mKeyword);
    }

    private void refreshSearchData(ArrayList<LabelModel> result) {
        // Null is treated as no matches. The first call adopts the list itself; later calls copy
        // entries into the existing list because the adapter holds that instance.
        if (null == result) result = new ArrayList<>();
        if (null == mLabelPreSearch) {
            mLabelPreSearch = result;
        } else {
            mLabelPreSearch.clear();
            for (LabelModel one : result) {
                mLabelPreSearch.add(one);
            }
        }
        if (null == mSearchLabelAdapter) {
            mSearchLabelAdapter = new SearchLabelAdapter(this, mLabelPreSearch);
            mSearchLabelAdapter.setOnItemClickListener(this);
            mSwipeMenuRecyclerView.setAdapter(mSearchLabelAdapter);
        } else {
            mSearchLabelAdapter.notifyDataSetChanged();
        }
    }

    private void refreshSearchView() {
        // Switches between the result list and the no-result view according to the current match
        // count.
        if (mLabelPreSearch.size() == 0) {
            findViewById(R.id.label_search_result).setVisibility(View.GONE);
            findViewById(R.id.no_result).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_result).setVisibility(View.GONE);
            findViewById(R.id.label_search_result).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear_btn:
                // Ignored until the labels are loaded. Clearing the text then triggers a search
                // for "", which lists every label.
                if (null == mLabelModelAll) break;
                mSearch_et.setText("");
                view.setVisibility(View.GONE);
                break;
            case R.id.search_cancel:
                // Cancel returns results only when there are matches and the field is empty, which
                // after a finished empty search is the full list with an empty keyword. Every
                // other case closes without a result.
                if (null != mLabelPreSearch && !mLabelPreSearch.isEmpty()) {
                    if (TextUtils.isEmpty(mSearch_et.getText().toString())){
                        feedback(view, "");
                    } else finish();
                } else finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped name becomes the keyword, so the returned matches are every label containing
        // it. Tapping "work" while "work" and "Coworkers" are listed returns both.
        String search = mLabelPreSearch.get(position).getTag().tagname;
        Log.v("onItemClick", search);
        refreshSearchData(labelNameLike(search));
        refreshSearchView();
        feedback(view, search);
    }

    private class SearchTask extends SilentTask {
        private ArrayList<LabelModel> mRet;
        @Override
        protected DataItemResult doInBackground(String... params) {
            // Records the keyword before filtering so a later identical text change is skipped.
            // The result travels in mRet, and null is returned.
            String keyword = params[0];
            mKeyword = keyword;
            mRet = labelNameLike(keyword);
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult result) {
            // Applies the filtered list built in doInBackground to the shared match list and the
            // view.
            refreshSearchData(mRet);
            refreshSearchView();
        }
    }

    private class InitLabelTask extends SilentTask {
        private ArrayList<LabelModel> mListAll = new ArrayList<>();
        /**
         * Shadows the activity's mKeyword; holds the initial keyword, or "" when execute got no
         * argument.
         */
        private String mKeyword;

        @Override
        protected DataItemResult doInBackground(String... params) {
            mKeyword = params.length == 0 ? "" : params[0];
            ArrayListSort<ModTag> tags = mcApp.localDB.uiGetTags();
            List<ModCard> cards;
            // One LabelModel per tag, each paired with the cards under that tag id.
            for (ModTag tag : tags) {
                cards = mcApp.localDB.uiGetTagCards(tag.tagid);
                LabelModel model = new LabelModel(tag, cards);
                mListAll.add(model);
            }
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult result) {
            mLabelModelAll = mListAll;
            if (TextUtils.isEmpty(mKeyword)) {
                // A clone is passed because the first refreshSearchData call adopts its argument;
                // adopting mLabelModelAll itself would let later clear calls empty the full list.
                refreshSearchData((ArrayList) mLabelModelAll.clone());
            } else {
                // This creates mLabelPreSearch and the adapter first, so the labelNameLike call on
                // the next line can hand the keyword to the adapter.
                refreshSearchData(null);
                refreshSearchData(labelNameLike(mKeyword));
            }
            refreshSearchView();
            // Only now can the field take focus, and the keyboard is raised so the user can keep
            // typing.
            mSearch_et.setFocusableInTouchMode(true);
            Api.showKeyBoard(mHandler, SearchLabelActivity.this, mSearch_et);
        }
    }
}
