/*
 * Small popup with one delete entry, shown centred above an anchor view as soon as it is
 * constructed. Its layout is measured without constraints to get its size before it is placed.
 * Tapping delete passes the current tag to LabelSelectedActivity.deleteTemTag, and any dismissal
 * calls setUnSelectTextViewBg for that tag. showWindow can reuse the same popup for another tag,
 * because both callbacks read the tag field when they run.
 */
package cn.meldetro.app.label.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.AppUtil;

public class DeletePopupWindow implements View.OnClickListener {

	private View mLayout;
	private PopupWindow mPopupWindow;
	private LabelSelectedActivity mActivity;
	private int popupHeight;
	private int popupWidth;
	private ModelWithSelectTags tag;

	public DeletePopupWindow(LabelSelectedActivity activity, View mAnchor, ModelWithSelectTags tag) {
		this.mActivity = activity;
		this.tag = tag;
		initView(mAnchor);
	}

	public void initView(View mAnchor) {
		mLayout = LayoutInflater.from(mActivity).inflate(R.layout.label_delete_pop_layout, null);
		mLayout.findViewById(R.id.delete_label).setOnClickListener(this);

		mAnchor.getWidth();
		initPopWindow(mAnchor);
	}

	private void initPopWindow(View mAnchor) {
		mPopupWindow = new PopupWindow(mLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Reads the field when the popup closes, so it uses the tag from the latest
				// showWindow call.
				mActivity.setUnSelectTextViewBg(tag);
			}
		});

		// Unconstrained measure specs give the layout's natural width and height, used by
		// showWindow for placement.
		mLayout.measure(0, 0);
		popupHeight = mLayout.getMeasuredHeight();
		popupWidth = mLayout.getMeasuredWidth();
		showWindow(mAnchor, tag);
	}

	public void showWindow(View v, ModelWithSelectTags tag) {
		// Replaces the tag, so both the dismiss callback and the delete click act on this new one.
		this.tag = tag;
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centres the popup over the anchor and lifts it 3dp above it: an anchor at x=100 with
		// width 80 and a popup of width 60 gives x = 100 + 40 − 30 = 110; y is the anchor's top
		// minus the popup height minus 3dp.
		mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWidth / 2, (location[1] - popupHeight - AppUtil.dip2px(mActivity,
				3.0F)));
	}

	public boolean isShow() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete_label:
			mActivity.deleteTemTag(tag);
			break;
		default:
			break;
		}
	}
}
