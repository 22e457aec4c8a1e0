/*
 * Callback contract that receives a View to bind and a ModTag to fill it.
 */
package cn.meldetro.app.label;

import android.view.View;

import cn.meldetro.ctrl.models.ModTag;

public interface LabelCallBack {
	public void bindView(View id);
	public void bindData(ModTag data);
}
