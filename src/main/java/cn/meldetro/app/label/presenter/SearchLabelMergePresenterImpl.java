/*
 * Drives search mode on the label merge screen. search(true) hides the normal list, top bar,
 * bottom bar and color filter and shows the search layout, and search(false) reverses this. The
 * first switch into search creates a SearchLabelMergeWindow with the adapter's check-state map and
 * fills it from all tags in a background task. Text typed afterwards runs a name query against
 * that window and reloads its adapter with the matches.
 */
package cn.meldetro.app.label.presenter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.label.view.MergeLabelActivity;
import cn.meldetro.app.label.view.SearchLabelMergeWindow;
import cn.meldetro.app.label.view.SearchWindow;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchLabelMergePresenterImpl implements TextWatcher, TextView.OnEditorActionListener , SearchPresenter{

	private MergeLabelActivity activity;
	private ImageView cleanBtn;
	private SwipeMenuRecyclerView searchView;
	private TextView cancelBtn;
	private TextView sureBtn;
	
	private EditText mSearch_et; // 搜索内容
    /**
     * Last text that triggered a search; afterTextChanged compares against it to skip events whose
     * text is unchanged.
     */
    private String mKeyword;// 搜索关键字
    
    private LinearLayout addMemberView;
    private LinearLayout emptyView;
    private LinearLayout listLayout;
    private LinearLayout searchLayout;
    private LinearLayout mBottomLayout;
    private ImageView mFilterColor;
    
    /**
   	 * 查找提示窗
   	 */
   	protected SearchLabelMergeWindow subWindow;
   	
   	/**
   	 * Set on every search call, even when the visible layout already matches and nothing is
   	 * switched.
   	 */
   	private boolean mSearchMode ;//是否为搜索模式
   	
	
	public SearchLabelMergePresenterImpl(MergeLabelActivity activity,
			SwipeMenuRecyclerView searchView, ImageView cleanBtn, TextView cancelBtn,TextView sureBtn){
		this.activity = activity;
		this.searchView = searchView;
		this.cleanBtn = cleanBtn;
		this.cancelBtn = cancelBtn;
		this.sureBtn = sureBtn;
		mSearchMode = false;
		
		initView();
	}

	private void initView() {
		searchLayout = (LinearLayout) activity.findViewById(R.id.search_layout);
		// addMemberView and listLayout are looked up by the same id, so both refer to one
		// container, hidden on entering search and shown on leaving.
		addMemberView = (LinearLayout) activity.findViewById(R.id.all_label_list_container);
		emptyView = (LinearLayout) activity.findViewById(R.id.no_result);
		listLayout = (LinearLayout) activity.findViewById(R.id.all_label_list_container);
		mBottomLayout = (LinearLayout) activity.findViewById(R.id.bottom_layout);
		mFilterColor = (ImageView) activity.findViewById(R.id.merge_label_color_btn);
		mSearch_et = (EditText) activity.findViewById(R.id.search_et);
		mSearch_et.setOnEditorActionListener(this);
		mSearch_et.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Shows the clear button only while the field has text.
		if (s != null && s.length() > 0) {
            this.cleanBtn.setVisibility(View.VISIBLE);
        } else {
            this.cleanBtn.setVisibility(View.GONE);
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 当字符发生改变的时候
        if (!String.valueOf(s).equals(mKeyword)) {
            mKeyword = String.valueOf(s);
            // Any text change swaps the confirm button for cancel.
            sureBtn.setVisibility(View.GONE);
    		cancelBtn.setVisibility(View.VISIBLE);
            // Before the first search(true) there is no window to query, so text changes only
            // update the buttons.
            if (subWindow != null) {
                new SearchTask().execute(mKeyword);
            }
        }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Consumes the search key so the field takes no further default action; the keyboard is
		// hidden only when the text is non-empty.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (!("".equals(v.getText().toString()))) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return true;
		}
		return false;
	}
	
	private class SearchTask extends SilentTask {
		List<ModTag> mRet;

		@Override
		protected DataItemResult doInBackground(String... params) {
			String keyword = params[0];
			// The name query runs on the background thread; the adapter is touched only in
			// onTaskFinished.
			mRet = subWindow.tagNameLike(keyword);
			return null;
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			subWindow.getAdapter().setSearch(mRet);
			subWindow.setEmptyView(mRet);
			subWindow.getAdapter().setInitState();
			subWindow.getAdapter().notifyDataSetChanged();
		}

	}

	@Override
	public void search(boolean toSearch) {
		mSearchMode = toSearch;
        boolean state = searchLayout.getVisibility() == View.VISIBLE;
        // Acts only when the requested mode differs from whether the search layout is visible:
        // search(true) while it is already shown changes nothing but mSearchMode.
        if (toSearch ^ state) {

            if (toSearch) {
                // 切换到搜索界面
                addMemberView.setVisibility(View.GONE);
                activity.mTopView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.GONE);
                mFilterColor.setVisibility(View.GONE);
                List<ModTag> tags = activity.mAdapter.getTags();
				HashMap<String, Integer> mCheckState = activity.mAdapter.getMap();
				// Later entries reuse the window and only push the adapter's current check-state
				// map into it.
				if (subWindow == null) {
					subWindow = new SearchLabelMergeWindow(activity, searchView, emptyView , mCheckState);
					// 初始化标签列表
					new InitTagsTask(tags).execute();
				} else {
					subWindow.getAdapter().setCheckState(mCheckState);
					subWindow.getAdapter().notifyDataSetChanged();
				}
				mSearch_et.setLongClickable(true);
				
            } else {
                // 回到正常界面
            	searchLayout.setVisibility(View.GONE);
        		cancelBtn.setVisibility(View.GONE);
        		sureBtn.setVisibility(View.GONE);
        		listLayout.setVisibility(View.VISIBLE);
                activity.mTopView.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mFilterColor.setVisibility(View.VISIBLE);
                mSearch_et.setLongClickable(false);
            }
        }
		
	}

	@Override
	public boolean isSearchMode() {
		return this.mSearchMode;
	}

	@Override
	public SearchWindow getWindow() {
		// Always returns null; the window this class builds comes from getLabelMergeWindow.
		return null;
	}

	@Override
	public SearchLabelMergeWindow getLabelMergeWindow() {
		return subWindow;
	}
	
	private class InitTagsTask extends SilentTask {

		private List<ModTag> mList;
		private List<ModTag> initTags;
		private List<ModTag> checkTags;

		/**
		 * Receives the tags taken from the activity's adapter when search opened, passed on as the
		 * checked set.
		 */
		public InitTagsTask(List<ModTag> checkTage) {
			checkTags = checkTage;
		}

		@Override
		protected DataItemResult doInBackground(String... params) {
			mList = activity.mcApp.uidata.getAllTags();
			// Copies the loaded tags into a separate list, so refresh gets a list distinct from
			// the one given to initData.
			initTags = new ArrayList<ModTag>();
			for (ModTag one : mList) {
				initTags.add(one);
			}
			return null;
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			subWindow.initData(mList);
			subWindow.refresh(initTags, checkTags);
		}
	}

}
