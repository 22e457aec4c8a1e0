/*
 * Lets the user pick tags for one card, where the card comes either directly or through a note's
 * cid. mTags holds every tag with a selection flag, and showTags rebuilds both rows from it after
 * every change. Toggles and deletions change only these flags in memory; the right button writes
 * the card's tag relations locally and finishes with RESULT_OK. Creating a tag is asynchronous:
 * addTag stores mNewTag and uploads it, and mHandler receives the result. On success the handler
 * stores the tag locally and adds it, selected, at the front of the list.
 */
package cn.meldetro.app.label.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.presenter.LabelItemImpl;
import cn.meldetro.app.label.util.LabelHttpUtil;
import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.view.TagView;
import cn.meldetro.module.util.UuidUtil;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;

/**
 * 给一张名片（或一条批注所属的名片）选标签：上方是已选标签，点一下弹出删除；下方是全部标签，
 * 点一下选中或取消；输入框里输入名称新建标签，服务器保存成功后加入并选中。保存后返回RESULT_OK。
 */
public class LabelSelectedActivity extends MCBaseActivity {
	/**
	 * LabelHttpUtil.addLabel的结果：what 1 新标签已保存到服务器，0 失败
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result counts as success only if mNewTag is still set; a what of 1 with no
			// pending tag falls through to the failure toast.
			if (msg.what == 1 && mNewTag != null) {
				mcApp.localDB.safePutOne_without_sync(mNewTag);// 服务器已有，不用同步
				ModelWithSelectTags one = new ModelWithSelectTags();
				one.tag = mNewTag;
				one.isSelect = true;
				// The new tag is inserted at index 0 and already selected, so it appears first in
				// both rows.
				mTags.add(0, one);
				mInput.setText("");
				showTags();
			} else {
				showShortToast(R.string.label_upload_fail_tips);
			}
			// Cleared after every result so addTag can start another upload; while it is set,
			// further create requests are ignored.
			mNewTag = null;
		}
	};

	private CommonTopView mTopView;
	private TagView mSelectedView;
	private TagView mAllView;
	private EditText mInput;
	private ModCard mCard;
	/**
	 * The tag whose upload is in flight, or null when none is pending.
	 */
	private ModTag mNewTag;
	/**
	 * Every tag, each paired with whether it is chosen for mCard; this is the single source of
	 * truth for both TagViews.
	 */
	private ArrayList<ModelWithSelectTags> mTags;
	private DeletePopupWindow mDeletePop;
	private LabelHttpUtil mHttp = new LabelHttpUtil(this);
	private LabelItemImpl mItem = new LabelItemImpl();
	/**
	 * One layout params instance is shared by every tag chip: wrap-content width and a 28dp
	 * height.
	 */
	private ViewGroup.MarginLayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_selected_or_add_layout);
	}

	@Override
	public void initViews() {
		mTopView = (CommonTopView) findViewById(R.id.add_label_top_view);
		mSelectedView = (TagView) findViewById(R.id.tag_view_selected);
		mAllView = (TagView) findViewById(R.id.tag_view_all);
		mInput = (EditText) findViewById(R.id.note_label_name);
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's Done action or an Enter key-down; returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					addTag();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void initData() {
		mCard = (ModCard) getIntent().getSerializableExtra("card");
		ModNote note = (ModNote) getIntent().getSerializableExtra("note");
		// The card extra takes priority. The note is used only when no card was passed, and the
		// card is then looked up by note.cid; mCard can still end up null.
		if (mCard == null && note != null) {
			mCard = mcApp.localDB.uiFindCardById(note.cid);
		}
		mTags = mcApp.localDB.getCheckModTags(mCard);
		lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.dip2px(this, 28));

		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mTopView.setTitle(R.string.select_label);
		mTopView.setRightButtonVisible(true);
		mTopView.setRightButtonClick(true);
		mTopView.setRightTitle(R.string.label_modify);
		showTags();
	}

	@Override
	protected void rightBtnClick() {
		// 名片的标签关系写入本地，随名片同步上传
		if (mCard != null) {
			// Skipped when there is no card, but the screen still finishes with RESULT_OK.
			mcApp.localDB.uiNewUpdateModTagcards(mCard, mTags);
		}
		setResult(RESULT_OK);
		finish();
	}

	private void addTag() {
		String name = mInput.getText().toString().trim();
		// The checks run in order: empty name, name already in use locally, no network, and an
		// upload already pending. Only the last branch uploads.
		if (TextUtils.isEmpty(name)) {
			showShortToast(R.string.label_name_not_null_tip);
		} else if (mcApp.localDB.uiCheckTagName(name)) {
			showShortToast(R.string.label_name_is_exist);
		} else if (!UsefulApi.isNetAvailable(mcApp)) {
			showShortToast(R.string.no_network);
		} else if (mNewTag == null) {
			mNewTag = mcApp.localDB.createNewInitLable(name, UuidUtil.getUUID(), 1);
			// The update time is taken from the network clock, not the device clock.
			mNewTag.updatetime = mcApp.netTime.getNetTime();
			mHttp.addLabel(new ModTag[]{mNewTag});
		}
	}

	private void showTags() {
		mSelectedView.removeAllViews();
		mAllView.removeAllViews();
		// A selected tag gets one chip in the upper row and another in the full row.
		for (ModelWithSelectTags one : mTags) {
			if (one.isSelect) {
				mSelectedView.addView(tagView(one, true), lp);
			}
			mAllView.addView(tagView(one, false), lp);
		}
	}

	private TextView tagView(final ModelWithSelectTags one, final boolean selected) {
		TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.checked_tag_item, null, false);
		view.setText(one.tag.tagname);
		view.setTag(one);
		// In the full row, a selected tag uses the highlighted style; every other chip uses the
		// tag's own drawable and colour from LabelItemImpl.
		if (!selected && one.isSelect) {
			setTagBackground(view, R.drawable.blues_button, R.color.white);
		} else {
			setTagBackground(view, mItem.drawable(one.tag), mItem.tagColor(one.tag));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected) {
					// 已选标签：高亮并在上方弹出删除
					setTagBackground((TextView) v, R.drawable.blues_button, R.color.white);
					// The popup is built on the first tap and reused after that with the new
					// anchor and tag.
					if (mDeletePop == null) {
						mDeletePop = new DeletePopupWindow(LabelSelectedActivity.this, v, one);
					} else {
						mDeletePop.showWindow(v, one);
					}
				} else {
					// Tapping in the full row toggles the flag and rebuilds both rows, which
					// recreates the chip views.
					one.isSelect = !one.isSelect;
					showTags();
				}
			}
		});
		return view;
	}

	private void setTagBackground(TextView view, int backgroundRes, int color) {
		view.setTextColor(getResources().getColor(color));
		view.setBackgroundResource(backgroundRes);
	}

	/**
	 * 删除弹窗关闭后恢复已选标签的颜色
	 */
	public void setUnSelectTextViewBg(ModelWithSelectTags tag) {
		// The chip is found by the ModelWithSelectTags object set as its view tag in tagView. A
		// rebuild may have replaced it, so null is tolerated.
		View view = mSelectedView.findViewWithTag(tag);
		if (view != null) {
			setTagBackground((TextView) view, mItem.drawable(tag.tag), mItem.tagColor(tag.tag));
		}
	}

	/**
	 * 从已选标签中去掉（保存时才写入）
	 */
	public void deleteTemTag(ModelWithSelectTags tag) {
		// The tag is only unflagged here; the removal reaches storage only when the right button
		// saves.
		tag.isSelect = false;
		mDeletePop.dismiss();
		showTags();
	}
}
