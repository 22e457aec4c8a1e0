/*
 * Runs the in-page member search for AddMemberActivity: text typed into the search box becomes a
 * keyword, and a SilentTask asks the SearchWindow for matching cards and hands the matches back to
 * it. search(true) swaps the member list for the search layout and, on first use, creates the
 * SearchWindow and loads every card into it through InitMemberTask; search(false) restores the
 * list. subWindow stays null until search(true) first runs, and the text listeners start no lookup
 * before then. The activity registers this object as both the TextWatcher and the editor-action
 * listener of its search box.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.label.view.AddMemberActivity;
import cn.meldetro.app.label.view.SearchLabelMergeWindow;
import cn.meldetro.app.label.view.SearchWindow;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenterImpl implements TextWatcher, TextView.OnEditorActionListener, SearchPresenter {

	protected SearchWindow subWindow;
	private RelativeLayout listLayout;
	private AddMemberActivity activity;
	private SwipeMenuRecyclerView searchView;
	private LinearLayout searchLayout;
	private RelativeLayout addMemberView;
	private LinearLayout emptyView;
	private boolean mSearchMode;
	/**
	 * Last keyword that started a lookup; starts null, so the first text change always differs
	 * from it.
	 */
	private String mKeyword;// 搜索关键字
	private ImageView cleanBtn;
	private TextView cancelBtn;
	private TextView sureBtn;
	private EditText mSearch_et;

	public SearchPresenterImpl(AddMemberActivity activity, SwipeMenuRecyclerView searchView, ImageView clean, TextView cancel,
			TextView sure) {
		this.activity = activity;
		this.searchView = searchView;
		this.cleanBtn = clean;
		this.cancelBtn = cancel;
		this.sureBtn = sure;
		mSearchMode = false;
		initView();

	}

	/**
	 * add_member_list_container is looked up twice, so addMemberView and listLayout are the same
	 * container: search(true) hides it and search(false) shows it again.
	 */
	private void initView() {
		searchLayout = (LinearLayout) activity.findViewById(R.id.search_layout);
		addMemberView = (RelativeLayout) activity.findViewById(R.id.add_member_list_container);
		emptyView = (LinearLayout) activity.findViewById(R.id.no_result);
		listLayout = (RelativeLayout) activity.findViewById(R.id.add_member_list_container);
		mSearch_et = (EditText) activity.findViewById(R.id.search_et);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			cleanBtn.setVisibility(View.VISIBLE);
		} else {
			cleanBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		String txt = String.valueOf(s);
		// Acts only when the text really changed, so a repeated callback with the same text starts
		// no second lookup.
		if (!txt.equals(mKeyword)) {
			mKeyword = String.valueOf(s);
			// A new keyword hides the confirm button and shows cancel until an item click reports
			// pending changes again.
			sureBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			// Before search(true) has built the window there is nothing to query, so typing only
			// updates the keyword and buttons.
			if (subWindow != null) {
				new SearchTask().execute(mKeyword);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// The search key is always consumed; the keyboard is hidden only when the box is not
		// empty.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			if (!"".equals(v.getText().toString())) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return true;
		}
		return false;
	}

	@Override
	public void search(boolean flag) {
		mSearchMode = flag;
		// Current state is read from the layout's visibility rather than mSearchMode, which has
		// just been overwritten.
		boolean inSearch = searchLayout.getVisibility() == View.VISIBLE ? true : false;

		// XOR lets only real changes through: search(true) while the layout is already visible, or
		// search(false) while it is hidden, does nothing beyond updating mSearchMode.
		if (flag ^ inSearch) {
			if (flag) {
				addMemberView.setVisibility(View.GONE);
				activity.mTopView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);

				if (subWindow == null) {
					// Built once and kept; later entries reuse it and its loaded cards.
					subWindow = new SearchWindow(activity, searchView, emptyView);
					new InitMemberTask().execute();
				}
				// The window is shown the adapter's default list and refreshed at once; when
				// InitMemberTask finishes it refreshes again with the full card copy.
				List<ModCard> cards = activity.mAdapter.getDefaultList();

				subWindow.setDefaultList(cards);
				subWindow.refresh();
				mSearch_et.setLongClickable(true);
			} else {

				// 将搜索框关闭
				// 回复以前的样式
				{
					searchLayout.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.GONE);
					sureBtn.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
					activity.mTopView.setVisibility(View.VISIBLE);
					mSearch_et.setLongClickable(false);
				}

			}
		}

	}

	@Override
	public boolean isSearchMode() {
		return mSearchMode;
	}

	@Override
	public SearchLabelMergeWindow getLabelMergeWindow() {
		return null;
	}

	@Override
	public SearchWindow getWindow() {
		return subWindow;
	}

	private class SearchTask extends SilentTask {
		List<ModCard> mRet;

		@Override
		protected DataItemResult doInBackground(String... params) {

			String keyword = params[0];
			// Stores the matches in a field, because the task's return value is null;
			// onTaskFinished passes them on to the window.
			mRet = subWindow.memberNameLike(keyword);
			return null;
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {

			subWindow.refresh(mRet);
		}

	}

	private class InitMemberTask extends SilentTask {
		private List<ModCard> initCards;
		private List<ModCard> mList;

		@Override
		protected DataItemResult doInBackground(String... params) {
			mList = activity.mcApp.uidata.getCards();
			// Copies the cards into a new list, so initData and refresh receive two separate list
			// objects holding the same cards.
			initCards = new ArrayList<ModCard>();
			for (ModCard one : mList) {
				initCards.add(one);
			}
			return null;
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			subWindow.initData(mList);
			subWindow.refresh(initCards);
		}

	}

}
