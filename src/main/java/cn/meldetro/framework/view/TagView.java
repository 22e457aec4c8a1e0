/*
 * Wraps tags onto new lines by extending the wrapping layout and setting the inherited gaps
 * mSpaceH and mSpaceV to 8dp each, converted to pixels.
 */
package cn.meldetro.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.meldetro.framework.utils.AppUtil;

/**
 * 标签流式布局：子视图从左到右排列，一行放不下时换到下一行，标签之间另有固定间距。
 */
public class TagView extends AutoNextLineLinearlayout {

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpaceH = AppUtil.dip2px(context, 8);
		mSpaceV = AppUtil.dip2px(context, 8);
	}
}
