/*
 * Shows DataItemDetail labels in a wrapping layout. mDataList holds the items and mLabelCacheList
 * maps each position to its label view. bindData, addView, insertView and removeView keep both in
 * step by shifting cache keys whenever a position changes. LabelSelector fills each view: bindView
 * gets the view, then bindData gets the item. setSelector is required before any of these calls.
 */
package cn.meldetro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import cn.meldetro.app.label.LabelSelector;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.framework.utils.DataItemResult;

public class LabelView extends AutoNextLineLinearlayout {
	/**
	 * Keys are item positions in mDataList; a view at key i is the label for mDataList item i.
	 */
	private SparseArray<View> mLabelCacheList = new SparseArray<View>();
	private DataItemResult mDataList = new DataItemResult();
	private Context mContext;
	private LabelSelector mCallBack;

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LabelView(Context context) {
		super(context);
		mContext = context;
	}

	public void setSelector(LabelSelector callback) {
		mCallBack = callback;
	}

	/**
	 * 绑定数据到control
	 * 
	 * @param data
	 */
	public synchronized void bindData(DataItemResult data) {
		// mDataList is refilled from data before any view work. When data is empty the existing
		// children are removed and nothing is added.
		mDataList.clear().appendItems(data);
		removeAllViews();

		if (mDataList != null && mDataList.getDataCount() > 0) {
			for (int i = 0; i < mDataList.getDataCount(); i++) {
				// A view cached at this position is re-bound instead of re-inflated. Entries
				// beyond the new count stay cached but are not added.
				View layout = mLabelCacheList.get(i);
				if (layout == null) {
					layout = LayoutInflater.from(mContext).inflate(R.layout.item_label_view, null);
					mLabelCacheList.put(i, layout);
				}

				mCallBack.bindView(layout);
				mCallBack.bindData(mDataList.getItem(i));
				addView(layout);
			}
		}
	}

	/**
	 * 增加一个标签
	 * 
	 * @param item
	 */
	public void addView(DataItemDetail item) {
		// The count before appending is the position the new item takes, e.g. 3 items gives key 3.
		int index = mDataList.getDataCount();
		View layout = LayoutInflater.from(mContext).inflate(R.layout.item_label_view, null);

		mCallBack.bindView(layout);
		mCallBack.bindData(item);

		addView(layout);
		invalidate();

		mLabelCacheList.put(index, layout);
		mDataList.addItem(item);
	}

	/**
	 * 插入一个标签到最前面
	 * 
	 * @param item
	 */
	public void insertView(DataItemDetail item) {
		int index = 0;
		View layout = LayoutInflater.from(mContext).inflate(R.layout.item_label_view, null);

		mCallBack.bindView(layout);
		mCallBack.bindData(item);

		addView(layout, index);
		invalidate();

		// Shifts from the top down, so each entry is copied before it is overwritten. For 3 items:
		// key 2 to 3, 1 to 2, then 0 to 1, and key 0 gets the new view.
		for (int i = mDataList.getDataCount() - 1; i >= 0; i--) {
			mLabelCacheList.put(i + 1, mLabelCacheList.get(i));
		}
		mLabelCacheList.put(index, layout);
		mDataList.addItem(0, item);
	}

	/**
	 * 删除一个标签
	 * 
	 * @param item
	 */
	public void removeView(DataItemDetail item) {
		if (mDataList.getDataCount() > 0) {
			for (int i = 0; i < mDataList.getDataCount(); i++) {// 遍历所有item
				// Only the first matching item is removed; the loop stops at the break.
				if (item.equals(mDataList.getItem(i))) {// 找到要删除的item
					int index = i;

					View layout = mLabelCacheList.get(index);
					removeView(layout);
					invalidate();

					// Moves later views down one key, then drops the last key. For 4 items
					// removing index 1: 2 to 1, 3 to 2, then key 3 is removed.
					for (int j = index; j < mDataList.getDataCount() - 1; j++) {
						mLabelCacheList.put(j, mLabelCacheList.get(j + 1));
					}
					mLabelCacheList.remove(mDataList.getDataCount() - 1);
					mDataList.removeItem(item);
					break;
				}
			}
		}
	}

	/**
	 * 清除一个标签的选择状态
	 * 
	 * @param item
	 */
	public void clearState(DataItemDetail item) {
		// Sets check false and change "1" on the item passed in, then re-binds that item's cached
		// view through bindView and bindData; nothing changes if no item in mDataList equals it.
		if (mLabelCacheList != null && mLabelCacheList.size() > 0) {
			if (mDataList.getDataCount() > 0) {
				for (int i = 0; i < mDataList.getDataCount(); i++) {
					if (item.equals(mDataList.getItem(i))) {
						int index = i;

						View layout = mLabelCacheList.get(index);
						mCallBack.bindView(layout);

						item.setBooleanValue("check", false);
						item.setStringValue("change", "1");
						mCallBack.bindData(item);

						invalidate();
						break;
					}
				}
			}
		}
	}
}
