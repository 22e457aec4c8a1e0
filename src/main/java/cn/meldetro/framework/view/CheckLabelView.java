/*
 * Shows ModTag items as item_selected_label_view children of a TagView. LabelCallBack fills each
 * view: bindView gets the view first, then bindData gets its tag. setSelector has to be called
 * before any binding. mLabelView holds the views in child order, which lets removeView drop the
 * same position from both.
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

public class CheckLabelView extends TagView {
	private List<View> mLabelView = new ArrayList<View>();
	private Context mContext;
	private LabelCallBack mCallBack;

	public CheckLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CheckLabelView(Context context) {
		super(context);
		mContext = context;
	}

	public void setSelector(LabelCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * Replaces every child with a freshly inflated view per tag. Null or empty data removes the
	 * children only; mLabelView keeps its earlier entries.
	 */
	public synchronized void bindData(ArrayListSort<ModTag> data) {
		if (data != null && data.size() > 0) {
			removeAllViews();
			mLabelView.clear();

			for (int i = 0; i < data.size(); i++) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.item_selected_label_view, null);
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
	 * Adds one tag at the end, so its position matches a tag appended to the bound list.
	 */
	public void addView(ModTag item) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_selected_label_view, null);
		mLabelView.add(v);

		mCallBack.bindView(v);
		mCallBack.bindData(item);
		addView(v);
		invalidate();
	}

	/**
	 * data must be the list last bound, with tag still in it, because its index there is used
	 * as both the child index and the mLabelView index. Does nothing when the item is absent.
	 */
	public void removeView(ModTag tag, ArrayListSort<ModTag> data) {
		if (data != null && data.size() > 0) {
			int index = data.indexOf(tag);
			if (index >= 0) {
				// Both removals use the same index, so mLabelView and the children shift down
				// together and stay aligned.
				mLabelView.remove(index);
				removeViewAt(index);
				invalidate();
			}
		}
	}
}
