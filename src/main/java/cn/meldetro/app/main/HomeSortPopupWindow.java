/*
 * Shows a drop-down sort menu under an anchor view for FragmentMain and turns item taps into sort
 * changes or navigation. The constructor inflates the menu, wires the five items to onClick and
 * displays the window straight away, so creating the object both builds and shows it. Later
 * openings go through showWindow. Showing the window switches the fragment's status bar colour,
 * and both dismiss() and the dismiss listener switch it back.
 */
package cn.meldetro.app.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.AppUtil;

public class HomeSortPopupWindow implements View.OnClickListener {
	private FragmentMain mFragment;

	/**
	 * Horizontal drop-down offset, computed once in initPopWindow and reused by showWindow.
	 */
	private int mFilterPos;
	private View mLayout;

	private PopupWindow mPopupWindow;

	public HomeSortPopupWindow(FragmentMain mFragment, View mAnchor) {
		this.mFragment = mFragment;
		initView(mAnchor);
	}

	public void initView(View mAnchor) {
		mLayout = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.home_pop_layout, null);
		mLayout.findViewById(R.id.pop_item_spell).setOnClickListener(this);
		mLayout.findViewById(R.id.pop_item_company).setOnClickListener(this);
		mLayout.findViewById(R.id.pop_item_time).setOnClickListener(this);

		mLayout.findViewById(R.id.pop_item_map).setOnClickListener(this);
		mLayout.findViewById(R.id.pop_item_tag).setOnClickListener(this);

		mAnchor.getWidth();
		initPopWindow(mAnchor);
	}

	private LinearLayout layout;

	private void initPopWindow(View mAnchor) {
		mPopupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		mPopupWindow.setBackgroundDrawable(mFragment.getActivity().getResources().getDrawable(android.R.color.transparent));
		// Runs whenever the window closes, including after an outside touch: it hides the host's
		// matte and restores the status bar colour. The cast requires the host activity to be
		// ActivityMain.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ActivityMain) mFragment.getActivity()).setMatteVOrG(View.GONE);
				mFragment.setStatusBar("#01a9f0");
			}
		});

		layout = (LinearLayout) mLayout.findViewById(R.id.pop_arrow_layout);

		// measure(0, 0) passes an UNSPECIFIED spec, which gives natural sizes before anything has
		// been laid out.
		mAnchor.measure(0, 0);
		int filterWidth = mAnchor.getMeasuredWidth();
		mLayout.measure(0, 0);
		int popupWidth = mLayout.getMeasuredWidth();

		// Lines up the popup's right edge with the anchor's right edge. For example, an anchor
		// 100px wide and a popup 300px wide give -200.
		mFilterPos = -popupWidth + filterWidth;

		layout.getLayoutParams().width = filterWidth + mAnchor.getPaddingRight() + AppUtil.dip2px(mFragment.getActivity(), 30);
		// Shifts the popup right by 15dp and up by the arrow row's measured height, so the arrow
		// row sits over the anchor.
		mPopupWindow.showAsDropDown(mAnchor, mFilterPos + AppUtil.dip2px(mFragment.getActivity(), 15), -layout.getMeasuredHeight());

		mFragment.setStatusBar("#0192cf");
	}

	public void showWindow(View mAnchor) {
		// Reuses the offset from initPopWindow but takes the arrow row's laid-out height, so the
		// anchor should keep the size it had at construction.
		mPopupWindow.showAsDropDown(mAnchor, mFilterPos + AppUtil.dip2px(mFragment.getActivity(), 15), -layout.getHeight());
		mFragment.setStatusBar("#0192cf");
	}

	public boolean isShow() {
		return mPopupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pop_item_time:
				// Each item passes a sort code and a visibility to the fragment, and only the time
				// sort passes GONE.
				mFragment.setSort(1, View.GONE);
				dismiss();
				break;
			case R.id.pop_item_spell:
				mFragment.setSort(2, View.VISIBLE);
				dismiss();
				break;
			case R.id.pop_item_company:
				mFragment.setSort(4, View.VISIBLE);
				dismiss();
				break;
			case R.id.pop_item_tag:
				mFragment.setSort(5, View.VISIBLE);
				dismiss();
				break;
			case R.id.pop_item_map:
				((MCBaseActivity) mFragment.getActivity()).showActivity(ActivityMap.class);
				dismiss();
				break;

			default:
				break;
		}
	}

	public void dismiss() {
		mPopupWindow.dismiss();
		mFragment.setStatusBar("#01a9f0");
	}
}
