/*
 * A full-screen popup label picker for a note activity. It lists every tag, lets the user toggle
 * tags into the activity's selection, filter the list by colour and create a new coloured tag.
 * showWindow hands over the tag list, marks the tags the activity already holds as checked,
 * renders them and resets both colour pickers. Each toggle is mirrored at once into
 * mActivity.mCheckTags through the activity's addLabel/removeLabel. A new tag is sent to the
 * server first and only stored locally, broadcast and prepended to the shown list once the server
 * answers with result 0.
 */
package cn.meldetro.app.note;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.meldetro.app.label.view.LabelManageActivity;
import cn.meldetro.app.label.LabelCallBack;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.util.TextUtil;
import cn.meldetro.framework.view.AllLabelView;
import cn.meldetro.module.util.ButtonBlockUtil;
import cn.meldetro.module.util.UuidUtil;

import gao.arraylist.ArrayListSort;

/**
 * One object serves as click, key and checkbox-change listener for all its views, and dispatches
 * by view id, so each new control needs its own case in the matching switch.
 */
public class NoteLabelDialog implements View.OnClickListener, View.OnKeyListener,
		CompoundButton.OnCheckedChangeListener {
	private ActivityNote mActivity = null;
	private PopupWindow mPopupWindow = null;
	private View mLayout = null;
	private View mMatteView = null;
	protected AllLabelView mAllLabel = null;
	/**
	 * Replaced by the caller's list in showWindow. New tags are later inserted into that same list
	 * object, so the caller's list grows too.
	 */
	private ArrayListSort<ModTag> mAllTags = new ArrayListSort<ModTag>(1);
	/**
	 * Reused buffer for colour-filtered results; it is cleared at the start of each filtered
	 * search.
	 */
	private ArrayListSort<ModTag> mSearchTags = new ArrayListSort<ModTag>(1);
	private EditText mLabelName = null;
	private ImageView mAddLabel = null;
	private LinearLayout mEditLabel = null;
	private CheckBox mColorSearchBtn = null;
	private LinearLayout mSearchColorLayout = null;
	private CheckBox mLabelColorBtn = null;
	private LinearLayout mLabelColorLayout = null;
	/**
	 * Colour code for the next created tag, set by addColorLabel: 1 gray, 2 red, 3 green, 4
	 * orange, 5 purple.
	 */
	private int tagcolor = 1;
	/**
	 * Active filter colour, using the same 1..5 codes, or nolimitcolor (100) when every tag is
	 * shown.
	 */
	private int searchcolor = 100;
	private final int nolimitcolor = 100;
	private RelativeLayout mNoLimitBtn;
	private RelativeLayout mGrayBtn;
	private RelativeLayout mRedBtn;
	private RelativeLayout mGreenBtn;
	private RelativeLayout mOrangeBtn;
	private RelativeLayout mPurpleBtn;
	private ImageView mNoLimitCheck;
	private ImageView mGrayCheck;
    private ImageView mRedCheck;
    private ImageView mGreenCheck;
    private ImageView mOrangeCheck;
	private ImageView mPurpleCheck;
	private RelativeLayout mGrayLabel;
	private RelativeLayout mRedLabel;
	private RelativeLayout mGreenLabel;
	private RelativeLayout mOrangeLabel;
	private RelativeLayout mPurpleLabel;
	private ImageView mGraySelect;
	private ImageView mRedSelect;
	private ImageView mGreenSelect;
	private ImageView mOrangeSelect;
	private ImageView mPurpleSelect;
	private ImageView mColorIcon;
	private View mAnchor;
	/**
	 * All views are inflated and wired here, but nothing is shown until showWindow; the anchor is
	 * where the popup drops down from.
	 */
	public NoteLabelDialog(ActivityNote activity,View anchor) {
		mActivity = activity;
		mAnchor = anchor;
		init();
	}

	private void init() {
		mLayout = LayoutInflater.from(mActivity).inflate(R.layout.note_label_dialog, null);
		mPopupWindow = new PopupWindow(mLayout, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.anim_bottom);
	
		// Dimming overlay added to the activity's own content and shown only while the popup is
		// open; tapping it dismisses the popup.
		mMatteView = new View(mActivity);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mMatteView.setBackgroundColor(mActivity.getResources().getColor(R.color.black_transparent_70));
		mMatteView.setVisibility(View.GONE);
		mMatteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// addContentView stacks the overlay on top of the activity's existing content.
		if(mActivity instanceof Activity){
			((Activity)mActivity).addContentView(mMatteView, lp);
		}
		// A non-null background lets the popup react to outside touches and the back key on older
		// platform versions.
		mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));
		// showWindow darkens the status bar and this listener restores it to the fixed blue, so
		// the two must stay paired.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mMatteView.setVisibility(View.GONE);
				mActivity.setStatusbarColor(Color.parseColor("#01a9f0"));
			}
		});
		mAllLabel = (AllLabelView) mLayout.findViewById(R.id.note_all_label);
		// AllLabelView renders each tag through this callback, which styles the item and attaches
		// the toggle listener.
		mAllLabel.setSelector(new AllLabelSelector());
		mLabelName = (EditText) mLayout.findViewById(R.id.note_label_name);
		// The watcher caps the name length; the key listener submits the name when Enter is
		// released.
		mLabelName.addTextChangedListener(new TextListener());
		mLabelName.setOnKeyListener(this);
		mAddLabel = (ImageView) mLayout.findViewById(R.id.note_add_label);
		mAddLabel.setOnClickListener(this);
		mEditLabel = (LinearLayout) mLayout.findViewById(R.id.note_edit_label);
		mEditLabel.setOnClickListener(this);
		mSearchColorLayout = (LinearLayout) mLayout.findViewById(R.id.top_color_area_layout);
		mColorSearchBtn = (CheckBox) mLayout.findViewById(R.id.color_search_btn);
		mColorSearchBtn.setOnCheckedChangeListener(this);
		mLabelColorBtn = (CheckBox) mLayout.findViewById(R.id.new_label_color_btn);
		mLabelColorBtn.setOnCheckedChangeListener(this);
		mLabelColorLayout = (LinearLayout) mLayout.findViewById(R.id.color_check_layout);
		mColorIcon = (ImageView) mLayout.findViewById(R.id.color_icon);
		mColorIcon.setOnClickListener(this);
		mNoLimitBtn = (RelativeLayout) mLayout.findViewById(R.id.search_no_limit_btn);
		mNoLimitBtn.setOnClickListener(this);
		mGrayBtn = (RelativeLayout) mLayout.findViewById(R.id.search_gray_btn);
		mGrayBtn.setOnClickListener(this);
		mRedBtn = (RelativeLayout) mLayout.findViewById(R.id.search_red_btn);
		mRedBtn.setOnClickListener(this);
		mGreenBtn = (RelativeLayout) mLayout.findViewById(R.id.search_green_btn);
		mGreenBtn.setOnClickListener(this);
		mOrangeBtn = (RelativeLayout) mLayout.findViewById(R.id.search_orange_btn);
		mOrangeBtn.setOnClickListener(this);
		mPurpleBtn = (RelativeLayout) mLayout.findViewById(R.id.search_purple_btn);
		mPurpleBtn.setOnClickListener(this);
		mNoLimitCheck = (ImageView) mLayout.findViewById(R.id.search_no_limit_check);
		mGrayCheck = (ImageView) mLayout.findViewById(R.id.search_gray_check);
		mRedCheck = (ImageView) mLayout.findViewById(R.id.search_red_check);
		mGreenCheck = (ImageView) mLayout.findViewById(R.id.search_green_check);
		mOrangeCheck = (ImageView) mLayout.findViewById(R.id.search_orange_check);
		mPurpleCheck = (ImageView) mLayout.findViewById(R.id.search_purple_check);
		mGrayLabel = (RelativeLayout) mLayout.findViewById(R.id.label_gray_btn);
		mGrayLabel.setOnClickListener(this);
		mRedLabel = (RelativeLayout) mLayout.findViewById(R.id.label_red_btn);
		mRedLabel.setOnClickListener(this);
		mGreenLabel = (RelativeLayout) mLayout.findViewById(R.id.label_green_btn);
		mGreenLabel.setOnClickListener(this);
		mOrangeLabel = (RelativeLayout) mLayout.findViewById(R.id.label_orange_btn);
		mOrangeLabel.setOnClickListener(this);
		mPurpleLabel = (RelativeLayout) mLayout.findViewById(R.id.label_purple_btn);
		mPurpleLabel.setOnClickListener(this);
		mGraySelect = (ImageView) mLayout.findViewById(R.id.label_gray_select);
		mRedSelect = (ImageView) mLayout.findViewById(R.id.label_red_select);
		mGreenSelect = (ImageView) mLayout.findViewById(R.id.label_green_select);
		mOrangeSelect = (ImageView) mLayout.findViewById(R.id.label_orange_select);
		mPurpleSelect = (ImageView) mLayout.findViewById(R.id.label_purple_select);
	}

	/**
	 * Order matters. mAllTags is set before setLabelCheck, so checked flags land on the new list
	 * before bindData draws it. resetColor then clears any filter left from the last opening,
	 * which keeps the pickers consistent with the full list just bound.
	 */
	public void showWindow(ArrayListSort<ModTag> tags) {
		
		mPopupWindow.showAsDropDown(mAnchor);
		mMatteView.setVisibility(View.VISIBLE);
		mAllTags = tags;
		setLabelCheck();
		mAllLabel.bindData(tags);
		mActivity.setStatusbarColor(mActivity.getResources().getColor(R.color.black_transparent_70));
		resetColor();
	}

	@Override
	public void onClick(View v) {
		// search_* ids change the filter icon and refilter the list; label_* ids only choose the
		// colour for the next created tag.
		switch (v.getId()) {
		case R.id.search_no_limit_btn://搜索
			mColorIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.piece_all));
			searchLabelByColor(R.id.search_no_limit_btn);
			break;
		case R.id.search_gray_btn://搜索
			mColorIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.piece_hui));
			searchLabelByColor(R.id.search_gray_btn);
			break;
		case R.id.search_red_btn:
			mColorIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.piece_red));
			searchLabelByColor(R.id.search_red_btn);
			break;
		case R.id.search_green_btn:
			mColorIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.piece_green));
			searchLabelByColor(R.id.search_green_btn);
			break;
		case R.id.search_orange_btn:
			mColorIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.piece_orange));
			searchLabelByColor(R.id.search_orange_btn);
			break;
		case R.id.search_purple_btn:
			mColorIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.piece_zi));
			searchLabelByColor(R.id.search_purple_btn);
			break;
		case R.id.label_gray_btn://添加标签
			mLabelColorBtn.setButtonDrawable(R.drawable.piece_hui);
			addColorLabel(R.id.label_gray_btn);
			break;
		case R.id.label_red_btn:
			mLabelColorBtn.setButtonDrawable(R.drawable.piece_red);
			addColorLabel(R.id.label_red_btn);
			break;
		case R.id.label_green_btn:
			mLabelColorBtn.setButtonDrawable(R.drawable.piece_green);
			addColorLabel(R.id.label_green_btn);
			break;
		case R.id.label_orange_btn:
			mLabelColorBtn.setButtonDrawable(R.drawable.piece_orange);
			addColorLabel(R.id.label_orange_btn);
			break;
		case R.id.label_purple_btn:
			mLabelColorBtn.setButtonDrawable(R.drawable.piece_zi);
			addColorLabel(R.id.label_purple_btn);
			break;
		case R.id.color_icon:
			// Toggles the search colour panel. Unchecking the new-label colour box hides that
			// panel through onCheckedChanged, but only if the box was checked, since an unchanged
			// state fires no callback.
			if(mSearchColorLayout.getVisibility() == View.GONE){
				mSearchColorLayout.setVisibility(View.VISIBLE);
			}else{
				mSearchColorLayout.setVisibility(View.GONE);
			}
			mLabelColorBtn.setChecked(false);
			break;
		case R.id.note_edit_label:
			// Opens the label management screen; this popup stays open behind it.
			Intent intent = new Intent(mActivity,LabelManageActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.note_add_label:
			addLabel();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Toggles visibility on every state change and ignores isChecked, so the panel follows
		// taps, not the box's state.
		case R.id.color_search_btn:
			if(mSearchColorLayout.getVisibility() == View.GONE){
				mSearchColorLayout.setVisibility(View.VISIBLE);
			}else{
				mSearchColorLayout.setVisibility(View.GONE);
			}
			mLabelColorBtn.setChecked(false);
			break;
		case R.id.new_label_color_btn:
			// The two colour panels are kept mutually exclusive: showing the new-label panel hides
			// the search panel.
			if(isChecked){
				mLabelColorLayout.setVisibility(View.VISIBLE);
				mSearchColorLayout.setVisibility(View.GONE);
			}else{
				mLabelColorLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs in order: network check, trimmed non-empty name, local duplicate-name check, then a tag
	 * built with a fresh UUID, the current tagcolor and network time, sent to the server behind a
	 * progress dialog. Each failed check ends in a toast or the network dialog, with no request
	 * made.
	 */
	private void addLabel() {
		if (UsefulApi.isNetAvailable(mActivity.mcApp)) {
			String tagname = mLabelName.getText().toString().trim();
			if (!TextUtils.isEmpty(tagname)) {
				if (mActivity.mcApp.localDB.uiCheckTagName(tagname)) {
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.label_name_not_repeat),
							Toast.LENGTH_SHORT).show();
				} else {
					final String tagid = UuidUtil.getUUID();
					final ModTag tag = mActivity.mcApp.localDB.createNewInitLable(tagname, tagid,tagcolor);
					tag.updatetime = mActivity.mcApp.netTime.getNetTime();
					ModTag[] tags = { tag };
					mActivity.mumShow(null,mActivity.getString(R.string.label_adding),null);
					// 请求后台 增加一个分组 等待成功后在加到数据库中
					mActivity.mcApp.httpUtil.requestHttp(null, tags, null, null, new SameExecute.HttpBack<RtBase>() {

						@Override
						public void onHttpBack(RtBase rt, int code, String info) {
							mActivity.mumDismiss();
							// Success requires a non-null response with result 0. Only then is the
							// tag written locally, without sync, because the server already has
							// it.
							if (rt != null && rt.result == 0) {// 网络成功
								mActivity.mcApp.localDB.safePutOne_without_sync(tag);// 不用同步
								// Broadcasts the new tag with action add.label.refresh.note so
								// other screens can refresh.
								Intent intent = new Intent();
								intent.putExtra("newtag", tag);
								intent.setAction("add.label.refresh.note");
								mActivity.sendBroadcast(intent);
								// View and list changes go through runOnUiThread. The new tag
								// starts checked, goes to the front of mAllTags and the activity's
								// selection, and the list is rebound with the full mAllTags.
								// resetColor then clears the name field's colour state and the
								// filter to match.
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										tag.checked = 1;
										mAllTags.add(0, tag);
										mActivity.mCheckTags.add(tag);
										mActivity.addLabel();
										setLabelCheck();
										mAllLabel.bindData(mAllTags);
										mLabelName.setText("");
										resetColor();
									}
								});
							} else {

								// A null response or nonzero result shows the upload-failure toast
								// through mHandler instead of touching the UI here.
								mHandler.sendEmptyMessage(0);
							}
						}
					});
				}
			} else {
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.input_label_name_tip),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			mActivity.netDlgShow(null, null, null);
		}
	}
	
    /**
     * Any message shows the upload-failure toast; the message's content is ignored.
     */
    private Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
        	 Toast.makeText(mActivity, mActivity.getResources().getString(R.string.label_upload_fail_tips),Toast.LENGTH_SHORT).show();
        }
    }; 
	
	/**
	 * For each tag the activity already holds, flags both the matching mAllTags entry (found by
	 * indexOf, so by equals) and the held object itself. An equal but distinct object in each list
	 * therefore ends up checked in both. The method only ever sets checked to 1 and never clears
	 * it.
	 */
	private void setLabelCheck() {
		if (mActivity.mCheckTags.size() > 0) {
			for (ModTag tag : mActivity.mCheckTags) {
				int index = mAllTags.indexOf(tag);
				if (index >= 0) {
					mAllTags.get(index).checked = 1;
				}
				tag.checked = 1;
			}
		}
	}

	/**
	 * bindView stores the item's checkbox in a single field that bindData then uses, so each
	 * bindData must follow the bindView for the same item.
	 */
	private class AllLabelSelector implements LabelCallBack {
		private CheckBox label;

		@Override
		public void bindView(View view) {
			label = (CheckBox) view.findViewById(R.id.item_label);
		}

		@Override
		public void bindData(ModTag tag) {
			label.setText(tag.tagname);
			int textcolor;
			int textbg;
			// Checked tags are white on blue. Otherwise the style follows tagcolor 1..5, and 0 or
			// any unknown code falls back to gray.
			if (tag.checked == 1) {
				textcolor = mActivity.getResources().getColor(R.color.white);
				textbg = R.drawable.tip_blue;
				label.setChecked(true);
			} else {
				if (tag.tagcolor == 1) {
					textcolor = mActivity.getResources().getColor(R.color.gray_label_color);
					textbg = R.drawable.tip_hui;
					label.setChecked(false);
				} else if (tag.tagcolor == 2) {
					textcolor = mActivity.getResources().getColor(R.color.red_label_color);
					textbg = R.drawable.tip_red;
					label.setChecked(false);
				} else if (tag.tagcolor == 3) {
					textcolor = mActivity.getResources().getColor(R.color.green_label_color);
					textbg = R.drawable.tip_green;
					label.setChecked(false);
				} else if (tag.tagcolor == 4) {
					textcolor = mActivity.getResources().getColor(R.color.orange_label_color);
					textbg = R.drawable.tip_orange;
					label.setChecked(false);
				} else if (tag.tagcolor == 5) {
					textcolor = mActivity.getResources().getColor(R.color.purple_label_color);
					textbg = R.drawable.tip_zi;
					label.setChecked(false);
				} else {
					textcolor = mActivity.getResources().getColor(R.color.gray_label_color);
					textbg = R.drawable.tip_hui;
					label.setChecked(false);
				}
			}
			label.setTextColor(textcolor);
			label.setBackgroundResource(textbg);
			// Attached last, so the setChecked calls above never reach this tag's new listener.
			label.setOnCheckedChangeListener(new LabelClick(tag));
		}

		/**
		 * Keeps the activity's selection in step with each checkbox. Checking adds the tag;
		 * unchecking restores its colour style and removes it.
		 */
		private class LabelClick implements CompoundButton.OnCheckedChangeListener {
			private ModTag tag;

			public LabelClick(ModTag tag) {
				this.tag = tag;
			}

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					compoundButton.setTextColor(mActivity.getResources().getColor(R.color.white));
					compoundButton.setBackgroundResource(R.drawable.tip_blue);
					tag.checked = 1;
					mActivity.mCheckTags.add(tag);
					mActivity.addLabel();
				} else {
					int textcolor;
					int textbg;
					if (tag.tagcolor == 1) {
						textcolor = mActivity.getResources().getColor(R.color.gray_label_color);
						textbg = R.drawable.tip_hui;
					} else if (tag.tagcolor == 2) {
						textcolor = mActivity.getResources().getColor(R.color.red_label_color);
						textbg = R.drawable.tip_red;
					} else if (tag.tagcolor == 3) {
						textcolor = mActivity.getResources().getColor(R.color.green_label_color);
						textbg = R.drawable.tip_green;
					} else if (tag.tagcolor == 4) {
						textcolor = mActivity.getResources().getColor(R.color.orange_label_color);
						textbg = R.drawable.tip_orange;
					} else if (tag.tagcolor == 5) {
						textcolor = mActivity.getResources().getColor(R.color.purple_label_color);
						textbg = R.drawable.tip_zi;
					} else {
						textcolor = mActivity.getResources().getColor(R.color.gray_label_color);
						textbg = R.drawable.tip_hui;
					}
					compoundButton.setTextColor(textcolor);
					compoundButton.setBackgroundResource(textbg);
					// 在所选的分组里面删除它
					mActivity.removeLabel(tag);
					tag.checked = 0;
				}
			}

		}
	}
	
	/**
	 * Hides the panel and every check mark, then shows the mark for the chosen button. It maps
	 * that button to searchcolor (100 for no limit, else 1..5) and refilters. An unknown id leaves
	 * every mark hidden and searchcolor unchanged.
	 */
	private void searchLabelByColor(int id){
		mSearchColorLayout.setVisibility(View.GONE);
		mNoLimitCheck.setVisibility(View.GONE);
		mGrayCheck.setVisibility(View.GONE);
		mRedCheck.setVisibility(View.GONE);
		mGreenCheck.setVisibility(View.GONE);
		mOrangeCheck.setVisibility(View.GONE);
		mPurpleCheck.setVisibility(View.GONE);
		switch (id) {
		case R.id.search_no_limit_btn:
			mNoLimitCheck.setVisibility(View.VISIBLE);
			searchcolor = 100;
			break;
		case R.id.search_gray_btn:
			mGrayCheck.setVisibility(View.VISIBLE);
			searchcolor = 1;
			break;
		case R.id.search_red_btn:
			mRedCheck.setVisibility(View.VISIBLE);
			searchcolor = 2;
			break;
		case R.id.search_green_btn:
			mGreenCheck.setVisibility(View.VISIBLE);
			searchcolor = 3;
			break;
		case R.id.search_orange_btn:
			mOrangeCheck.setVisibility(View.VISIBLE);
			searchcolor = 4;
			break;
		case R.id.search_purple_btn:
			mPurpleCheck.setVisibility(View.VISIBLE);
			searchcolor = 5;
			break;

		default:
			break;
		}
		searchLabel();
	}

	/**
	 * Same single-choice pattern for the new tag's colour, but the colour panel stays open.
	 */
	private void addColorLabel(int id){
		mGraySelect.setVisibility(View.GONE);
		mRedSelect.setVisibility(View.GONE);
		mGreenSelect.setVisibility(View.GONE);
		mOrangeSelect.setVisibility(View.GONE);
		mPurpleSelect.setVisibility(View.GONE);
		switch (id) {
		case R.id.label_gray_btn:
			mGraySelect.setVisibility(View.VISIBLE);
			tagcolor = 1;
			break;
		case R.id.label_red_btn:
			mRedSelect.setVisibility(View.VISIBLE);
			tagcolor = 2;
			break;
		case R.id.label_green_btn:
			mGreenSelect.setVisibility(View.VISIBLE);
			tagcolor = 3;
			break;
		case R.id.label_orange_btn:
			mOrangeSelect.setVisibility(View.VISIBLE);
			tagcolor = 4;
			break;
		case R.id.label_purple_btn:
			mPurpleSelect.setVisibility(View.VISIBLE);
			tagcolor = 5;
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns both pickers to defaults: panels hidden, the all icon and no-limit mark, gray
	 * preselected, tagcolor 1 and searchcolor 100. It does not rebind the list, so callers bind
	 * the full list themselves.
	 */
	protected void resetColor() {
		mSearchColorLayout.setVisibility(View.GONE);
		mLabelColorLayout.setVisibility(View.GONE);
		mColorIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.piece_all));
		mNoLimitCheck.setVisibility(View.VISIBLE);
		mGrayCheck.setVisibility(View.GONE);
		mRedCheck.setVisibility(View.GONE);
		mGreenCheck.setVisibility(View.GONE);
		mOrangeCheck.setVisibility(View.GONE);
		mPurpleCheck.setVisibility(View.GONE);
		mLabelColorBtn.setChecked(false);
		mLabelColorBtn.setButtonDrawable(R.drawable.piece_hui);
		mGraySelect.setVisibility(View.VISIBLE);
		mRedSelect.setVisibility(View.GONE);
		mGreenSelect.setVisibility(View.GONE);
		mOrangeSelect.setVisibility(View.GONE);
		mPurpleSelect.setVisibility(View.GONE);
		tagcolor = 1;
		searchcolor = nolimitcolor;
	}

	private class TextListener implements TextWatcher{
		private int number;
		/**
		 * Limit as measured by TextUtil.getTextSize, not necessarily a count of chars.
		 */
		private final int MaxNum = 24;
		
		
		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			number = TextUtil.getTextSize(mLabelName.getText().toString());
	        if(number > MaxNum){
	        	
	        	// setText re-enters this watcher with the shortened text. The cursor is then moved
	        	// to the end, since setText does not keep it where the user was typing.
	        	String str = TextUtil.subString(mLabelName.getText().toString(), MaxNum);
	        	mLabelName.setText(str);
	        	mLabelName.setSelection(str.length());
	            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.label_input_text_over_tips), Toast.LENGTH_SHORT).show();
	        }
		}
		
	}
	
	private void searchLabel(){
		setLabelCheck();//给已选的添加状态 防止点击“全部”后 重新搜索 将没有保存的选择清除了
		// With no limit, the full list is bound. Otherwise mSearchTags is rebuilt. Gray (1) also
		// matches tagcolor 0, in line with bindData drawing 0 as gray. For tag colours [0, 1, 2]:
		// searchcolor 1 keeps the first two and searchcolor 2 keeps the third. A code outside 0..5
		// appears only under no limit.
		if(searchcolor == nolimitcolor){
			mAllLabel.bindData(mAllTags);
		}else{
			mSearchTags.clear();
			for(ModTag one : mAllTags){
				if(searchcolor == 1){
					if(one.tagcolor == 0 || one.tagcolor == 1){
						mSearchTags.add(one);
					}
				}else{
					if(one.tagcolor == searchcolor){
						mSearchTags.add(one);
					}
				}
			}
			mAllLabel.bindData(mSearchTags);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every key event on the field first passes through block300ms with this view.
		ButtonBlockUtil.block300ms(v);
		
		boolean ret = true;
		// Only the Enter key's release submits and is consumed. Enter's press and all other keys
		// return false and go on to normal handling.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
			addLabel();
		}else{
			ret = false;
		}
		return ret;
	}


}
