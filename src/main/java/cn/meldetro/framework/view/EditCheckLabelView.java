/*
 * Shows ModTag items as item_edit_label_check children of a TagView. Each view is inflated, handed
 * to LabelCallBack.bindView, then filled through bindData with its tag, so setSelector must come
 * first. mLabelView keeps the views in child order, so positions in the bound list, mLabelView and
 * the children line up.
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

public class EditCheckLabelView extends TagView {
	private List<View> mLabelView = new ArrayList<View>();
	private Context mContext;
	private LabelCallBack mCallBack;

	public EditCheckLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public EditCheckLabelView(Context context) {
		super(context);
		mContext = context;
	}

	public void setSelector(LabelCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * Clears and rebuilds all children in list order; for null or empty data it only removes the
	 * children, leaving mLabelView as it was.
	 */
	public synchronized void bindData(ArrayListSort<ModTag> data) {
		if (data != null && data.size() > 0) {
			removeAllViews();
			mLabelView.clear();

			for (int i = 0; i < data.size(); i++) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.item_edit_label_check, null);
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
	 * Appends one tag as the last child, matching a tag appended to the end of the bound list.
	 */
	public void addView(ModTag item) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_edit_label_check, null);
		mLabelView.add(v);

		mCallBack.bindView(v);
		mCallBack.bindData(item);
		addView(v);
		invalidate();
	}

	/**
	 * The position of tag in data is taken as the child position, so call this before tag
	 * is removed from data; if data no longer holds it, nothing changes.
	 */
	public void removeView(ModTag tag, ArrayListSort<ModTag> data) {
		if (data != null && data.size() > 0) {
			int index = data.indexOf(tag);
			if (index >= 0) {
				// The same index is removed from mLabelView and from the children, so the later
				// entries of both move down by one together.
				mLabelView.remove(index);
				removeViewAt(index);
				invalidate();
			}
		}
	}
}
