/*
 * A divider decoration for lists that passes its orientation, height and color straight to
 * RecyclerViewDivider and adds nothing of its own.
 */
package cn.meldetro.framework.view;

import android.content.Context;

import cn.meldetro.app.search.RecyclerViewDivider;

/**
 * 列表分割线：即RecyclerViewDivider（左右不留边距）。
 */
public class DividerItemDecoration extends RecyclerViewDivider {

	public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
		super(context, orientation, dividerHeight, dividerColor);
	}
}
