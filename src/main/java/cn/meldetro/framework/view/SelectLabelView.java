/*
 * Shows DataItemDetail labels as item_selected_label_view children of a wrapping layout. mDataList
 * holds the items and mLabelCacheList maps each position to its view, kept aligned by addView and
 * removeView. LabelSelector fills every view through bindView and then bindData, so setSelector
 * must be called first. removeData differs from bindData only in how it treats empty data.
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

public class SelectLabelView extends AutoNextLineLinearlayout {
	private SparseArray<View> mLabelCacheList = new SparseArray<View>();
	private DataItemResult mDataList = new DataItemResult();
	private Context mContext;
	private LabelSelector mCallBack;

	public SelectLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SelectLabelView(Context context) {
		super(context);
		mContext = context;
	}

	public void setSelector(LabelSelector callback) {
		mCallBack = callback;
	}

	/**
	 * mDataList is refilled first. When it ends up empty, the old children stay on screen and the
	 * cache is kept.
	 */
	public synchronized void bindData(DataItemResult data) {
		mDataList.clear().appendItems(data);

		if (mDataList != null && mDataList.getDataCount() > 0) {
			removeAllViews();
			for (int i = 0; i < mDataList.getDataCount(); i++) {
				// A view cached at this position is re-bound rather than inflated again.
				View layout = mLabelCacheList.get(i);
				if (layout == null) {
					layout = LayoutInflater.from(mContext).inflate(R.layout.item_selected_label_view, null);
					mLabelCacheList.put(i, layout);
				}

				mCallBack.bindView(layout);
				mCallBack.bindData(mDataList.getItem(i));
				addView(layout);
			}
		}
	}

	/**
	 * Like bindData, but empty data clears instead: every cached label view is removed and both
	 * mDataList and the cache are emptied.
	 */
	public synchronized void removeData(DataItemResult data) {
		mDataList.clear().appendItems(data);

		if (mDataList != null && mDataList.getDataCount() > 0) {
			removeAllViews();
			if (mDataList.getDataCount() >= 1) {
				for (int i = 0; i < mDataList.getDataCount(); i++) {
					View layout = mLabelCacheList.get(i);
					if (layout == null) {
						layout = LayoutInflater.from(mContext).inflate(R.layout.item_selected_label_view, null);
						mLabelCacheList.put(i, layout);
					}

					mCallBack.bindView(layout);
					mCallBack.bindData(mDataList.getItem(i));
					addView(layout);
				}
			}
		} else {
			// remove all label
			if (mLabelCacheList != null && mLabelCacheList.size() > 0) {
				// Removes each cached view from the layout by walking the cache values, not the
				// current children.
				for (int j = 0; j < mLabelCacheList.size(); j++) {
					removeView(mLabelCacheList.valueAt(j));
				}
				invalidate();

				mDataList.clear();
				mLabelCacheList.clear();
			}
		}
	}

	/**
	 * The new item takes the key equal to the old count, so it becomes the last position in both
	 * structures.
	 */
	public synchronized void addView(DataItemDetail item) {
		int index = mDataList.getDataCount();
		View layout = LayoutInflater.from(mContext).inflate(R.layout.item_selected_label_view, null);

		mCallBack.bindView(layout);
		mCallBack.bindData(item);

		addView(layout);
		invalidate();

		mLabelCacheList.put(index, layout);
		mDataList.addItem(item);
	}

	public synchronized void removeView(DataItemDetail item) {
		// 找到正确的删除对象
		if (mDataList.getDataCount() > 0) {
			// 遍历所有item
			for (int i = 0; i < mDataList.getDataCount(); i++) {
				if (item.equals(mDataList.getItem(i))) {// 找到要删除的item
					int index = i;

					// Finds the view by the matching item's position before the cache is re-keyed.
					View layout = mLabelCacheList.get(index);
					removeView(layout);
					invalidate();

					mLabelCacheList.remove(index);
					int count = mDataList.getDataCount();
					// Moves each later view down one key. For 3 items removing index 0: key 1 to 0
					// and key 2 to 1. An empty key is removed and leaves no entry behind.
					for (int k = index + 1; k < count; k++) {
						View next = mLabelCacheList.get(k);
						mLabelCacheList.remove(k);
						if (next != null) {
							mLabelCacheList.put(k - 1, next);
						}
					}
					mDataList.removeItem(item);
					break;
				}
			}
		}
	}
}
