/*
 * Shows ModTag items as item_edit_label_layout children of a TagView. For each tag a new view is
 * inflated, passed to LabelCallBack.bindView, then filled by bindData with the tag, and only then
 * added. setSelector must be called before binding. mLabelView records the views in child order.
 */
package cn.meldetro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.meldetro.app.label.LabelCallBack;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.List;

public class EditLabelView extends TagView {
	private List<View> mLabelView = new ArrayList<View>();
	private Context mContext;
	private LabelCallBack mCallBack;

	public EditLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public EditLabelView(Context context) {
		super(context);
		mContext = context;
	}

	public void setSelector(LabelCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * Rebuilds every child from data in order. If data is null or empty, the children are removed
	 * and mLabelView is left untouched.
	 */
	public synchronized void bindData(ArrayListSort<ModTag> data) {
		if (data != null && data.size() > 0) {
			removeAllViews();
			mLabelView.clear();

			for (int i = 0; i < data.size(); i++) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.item_edit_label_layout, null);
				mLabelView.add(v);

				ModTag tag = data.get(i);

				mCallBack.bindView(v);
				mCallBack.bindData(tag);

				addView(v);
			}
		} else {
			removeAllViews();
		}
	}

	/**
	 * Adds a single tag after the current children without rebuilding the others.
	 */
	public void addView(ModTag item) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_edit_label_layout, null);
		mLabelView.add(v);

		mCallBack.bindView(v);
		mCallBack.bindData(item);
		addView(v);
		invalidate();
	}

}
