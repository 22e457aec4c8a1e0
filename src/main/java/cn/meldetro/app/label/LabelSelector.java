/*
 * Callback contract that receives a View to bind and a DataItemDetail to fill it.
 */
package cn.meldetro.app.label;

import android.view.View;

import cn.meldetro.framework.utils.DataItemDetail;

public interface LabelSelector {
	public void bindView(View view);
	public void bindData(DataItemDetail data);
}
