/*
 * Fills a TagView with one item_label_view per ModTag. Each new view is passed to
 * LabelCallBack.bindView and then the tag to bindData, before the view is added. setSelector must
 * therefore be called first. mLabelView records the inflated views in the order they were added.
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

public class AllLabelView extends TagView {
	private List<View> mLabelView = new ArrayList<View>();
	private Context mContext;
	private LabelCallBack mCallBack;

	public AllLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AllLabelView(Context context) {
		super(context);
		mContext = context;
	}

	public void setSelector(LabelCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * Rebuilds all children in list order. Null or empty data removes the children but leaves
	 * mLabelView unchanged.
	 */
	public synchronized void bindData(ArrayListSort<ModTag> data) {
		if (data != null && data.size() > 0) {
			removeAllViews();
			mLabelView.clear();

			for (int i = 0; i < data.size(); i++) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.item_label_view, null);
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
	 * Appends one tag after the existing children; the inner addView(v) resolves to the ViewGroup
	 * overload.
	 */
	public void addView(ModTag item) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_label_view, null);
		mLabelView.add(v);

		mCallBack.bindView(v);
		mCallBack.bindData(item);
		addView(v);
		invalidate();
	}
}
