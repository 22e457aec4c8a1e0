/*
 * Screen for picking contact cards to add as members: an alphabetical list with a letter index, a
 * search box handled by SearchPresenterImpl, and a confirm button in the top bar. Cards already
 * imported through the EXTRA_IMPORTED extra are passed to the adapter as the gray list. Taps on
 * search controls and the back key either enter or leave search mode through the presenter, and
 * edits made during a search are merged back into the adapter on confirm. The top-bar confirm
 * returns the chosen cards wrapped in a CardModel under the extra "cards" with result code 1.
 */
package cn.meldetro.app.label.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.adapter.AddMemberAdapter;
import cn.meldetro.app.label.model.CardModel;
import cn.meldetro.app.label.presenter.ItemClickListener;
import cn.meldetro.app.label.presenter.LetterListener;
import cn.meldetro.app.label.presenter.SearchPresenter;
import cn.meldetro.app.label.presenter.SearchPresenterImpl;
import cn.meldetro.app.search.RecyclerViewDivider;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.view.MyLetterListView;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;
import cn.meldetro.module.widget.CommonTopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddMemberActivity extends MCBaseActivity implements View.OnClickListener, ItemClickListener {
	public AddMemberAdapter mAdapter;
	private MyLetterListView mLetterView;
	public RecyclerView mListView;
	private SearchPresenter mPresenter;
	protected List<ModCard> mImportedMembers;
	/**
	 * Result code that callers receive with the chosen cards.
	 */
	private final int mResultCode = 1;// 添加成员返回参数的值
	private SwipeMenuRecyclerView mSearchList;
	public CommonTopView mTopView;
	private EditText mSearch;
	private TextView mCancel;
	private TextView mSure;
	private ImageView mCleanBtn;
	private LinearLayout mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_layout);
	}

	@Override
	public void initViews() {
		mTopView = (CommonTopView) findViewById(R.id.add_member_top_view);
		mListView = (RecyclerView) findViewById(R.id.add_member_list_view);
		mLetterView = (MyLetterListView) findViewById(R.id.add_member_letter_search_view);
		mSearch = (EditText) findViewById(R.id.search_et);
		mSearch.setHint(R.string.search_member_hint);
		mSearch.setOnClickListener(this);
		mSearch.setLongClickable(false);
		mCancel = (TextView) findViewById(R.id.search_cancel);
		mCancel.setVisibility(View.GONE);
		mCancel.setOnClickListener(this);
		mSure = (TextView) findViewById(R.id.search_ok);
		mSure.setOnClickListener(this);
		mCleanBtn = (ImageView) findViewById(R.id.search_clear_btn);
		mCleanBtn.setOnClickListener(this);
		mSearchList = (SwipeMenuRecyclerView) findViewById(R.id.search_result);//搜索结果控件
		// keyboardHide comes from the base class and is applied to the whole content view.
		keyboardHide(findViewById(android.R.id.content));
	}

	@Override
	public void initData() {
		// 获取传入的已有成员卡片list
		Intent intent = getIntent();
		Serializable serializable = intent.getSerializableExtra("EXTRA_IMPORTED");
		// An absent extra gives an empty list, so the adapter always receives a non-null gray
		// list.
		mImportedMembers = (serializable == null) ? new ArrayList<ModCard>() : ((CardModel) serializable).getCards();

		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mTopView.setTitle(R.string.add_member_title);
		mTopView.setRightButtonVisible(true);
		mTopView.setRightButtonClick(true);// 添加点击监听器
		mTopView.setRightTitle(R.string.common_text_sure);
		mTopView.getRightButton().setTextColor(getResources().getColor(R.color.save_btn_color));
		// Confirm starts disabled and grey; setRightBtn(true) is what turns it on.
		mTopView.getRightButton().setEnabled(false);

		mListView.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		mListView.setLayoutManager(mLayoutManager);
		mListView.addItemDecoration(new RecyclerViewDivider(this, 0, 2, getResources().getColor(R.color.spacing_color)));
		mAdapter = new AddMemberAdapter(this);
		mAdapter.setGrayList(mImportedMembers); // 给adapter添加已有的成员卡片
		mListView.setAdapter(mAdapter);

		LetterListener letterListener = new LetterListener(this, mListView);
		mLetterView.setOnTouchLetterChangeListener(letterListener);
		mLetterView.setVisibility(View.VISIBLE);

		mEmptyView = (LinearLayout) findViewById(R.id.label_empty_view);

		mLetterView.updateLetterListView(mcApp.uidata.lookMemberSections());
		showView();

		// 初始化
		mPresenter = new SearchPresenterImpl(this, mSearchList, mCleanBtn, mCancel, mSure);
		// The cast is needed because SearchPresenter alone does not expose the TextWatcher and
		// editor-action listeners that SearchPresenterImpl also implements.
		mSearch.addTextChangedListener((SearchPresenterImpl) mPresenter);
		mSearch.setOnEditorActionListener((SearchPresenterImpl) mPresenter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_clear_btn:
			mSearch.setText("");
			break;
		case R.id.search_et:
			// Tapping the search box is what enters search mode.
			mPresenter.search(true);
			break;
		case R.id.search_ok:
			List<String> changeTags = mPresenter.getWindow().getModifiedList();

			// Only a non-empty list of changed entries is merged into the adapter and redrawn.
			if (changeTags.size() > 0) {
				mAdapter.mergeCheckData(changeTags);
				mAdapter.notifyDataSetChanged();
			}
			// 隐藏键盘
		case R.id.search_cancel:// 取消 按钮，点击就显示原来的列表
			mSearch.setText("");
			Api.hideKeyBoard(this);
			mPresenter.search(false);

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Outside search mode, cancel is hidden and long press stays off, matching the state set
		// in initViews.
		if (!mPresenter.isSearchMode()) {
			mCancel.setVisibility(View.GONE);
			mSearch.setLongClickable(false);
		}
	}

	@Override
	protected void rightBtnClick() {
		List<ModCard> cards = mAdapter.getMember();
		// With no cards chosen the button does nothing: no result is set and the screen stays
		// open.
		if (cards != null && cards.size() > 0) {
			Intent intent = new Intent();
			// 构造一个带泛型的 cardModel 用于序列化传递咯
			CardModel cardModel = new CardModel(cards);
			intent.putExtra("cards", cardModel);
			setResult(mResultCode, intent);
			finish();
		}
	}

	private void showView() {
		// 如果没添加任何标签卡的时候显示emptyView
		if (mAdapter.getCards().size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// peekDiff decides which button shows: confirm while the search window holds pending
		// changes, cancel otherwise.
		if (mPresenter.getWindow().peekDiff()) {
			mCancel.setVisibility(View.GONE);
			mSure.setVisibility(View.VISIBLE);
		} else {
			mSure.setVisibility(View.GONE);
			mCancel.setVisibility(View.VISIBLE);// 显示取消
		}
	}

	/** 设置mRightBtn的颜色以及是否可以被点击 */
	public void setRightBtn(boolean flag) {
		if (flag) {
			mTopView.getRightButton().setTextColor(getResources().getColor(R.color.white));
			mTopView.getRightButton().setEnabled(true);
		} else {
			mTopView.getRightButton().setTextColor(getResources().getColor(R.color.save_btn_color));
			mTopView.getRightButton().setEnabled(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听物理回退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In search mode, back leaves search the same way cancel does; only outside search
			// does it close the screen. The key is consumed in both cases.
			if (mPresenter.isSearchMode()) {
				mSearch.setText("");
				Api.hideKeyBoard(this);
				mPresenter.search(false);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
