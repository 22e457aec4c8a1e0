/*
 * Adds a switch that hides or shows each row's right menu. A GONE right menu counts as zero width
 * in the base class, so rows can no longer be swiped toward it.
 */
package cn.meldetro.framework.view.SwipeMenuRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.meldetro.bcontacts.activity.R;

/**
 * 编辑标签成员的列表。setScrollEnable(false)时隐藏各项的右侧菜单，列表项不能再侧滑删除。
 */
public class EditLabelRecyclerView extends SwipeMenuRecyclerView {
	private boolean mScrollEnable = true;

	public EditLabelRecyclerView(Context context) {
		super(context);
	}

	public EditLabelRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditLabelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
		if (!enable) {
			// The open menu closes at once, so no row stays shifted over a menu that is about to
			// be hidden.
			immediatelycloseMenu();
		}
		for (int i = 0; i < getChildCount(); i++) {
			showMenu(getChildAt(i));
		}
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		super.onChildAttachedToWindow(child);
		// Rows attached later pick up the current switch, because setScrollEnable only updated the
		// children attached at that time.
		showMenu(child);
	}

	private void showMenu(View child) {
		View menu = child.findViewById(R.id.smMenuViewRight);
		if (menu != null) {
			menu.setVisibility(mScrollEnable ? VISIBLE : GONE);
		}
	}
}
