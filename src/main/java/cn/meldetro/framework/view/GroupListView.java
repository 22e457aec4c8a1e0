/*
 * Shows grouped rows in one ListView. A subclass of GroupAdapter supplies the group counts and
 * views, and the adapter flattens them into one run of positions. getCount adds up each group's
 * items plus one label row. getView and getItemViewType both turn a list position back into a
 * group and an in-group index through locate, which walks the groups from the start on every call.
 */
package cn.meldetro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 分组列表：每组先显示一行组标题，再显示组内各项。
 */
public class GroupListView extends ListView {

	public GroupListView(Context context) {
		super(context);
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 分组Adapter：列表位置依次为 组0标题、组0各项、组1标题……
	 */
	public static abstract class GroupAdapter extends BaseAdapter {
		private static final int TYPE_LABEL = 0;
		private static final int TYPE_ITEM = 1;

		public abstract int getGroupCount();

		public abstract int getGroupItemCount(int group);

		public abstract View getGroupLabelView(int group, View convertView, ViewGroup parent);

		public abstract View getGroupItemView(int group, int item, View convertView, ViewGroup parent);

		@Override
		public int getCount() {
			int count = 0;
			for (int i = 0; i < getGroupCount(); i++) {
				// Each group adds one label row, so groups of 2 and 0 items give a count of 3 + 1
				// = 4.
				count += getGroupItemCount(i) + 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep label rows and item rows from being recycled into each other's
			// convertView.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return locate(position)[1] < 0 ? TYPE_LABEL : TYPE_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] gi = locate(position);
			if (gi[1] < 0) {
				return getGroupLabelView(gi[0], convertView, parent);
			}
			return getGroupItemView(gi[0], gi[1], convertView, parent);
		}

		// 列表位置 -> {组, 组内序号}，组标题的组内序号为-1
		private int[] locate(int position) {
			int groups = getGroupCount();
			for (int group = 0; group < groups; group++) {
				int count = getGroupItemCount(group) + 1;
				if (position < count) {
					// Position 0 within a group is its label, so it gets index -1. For example,
					// with groups of sizes 2 and 3, position 4 leaves 1 after the first group's 3
					// rows and maps to {1, 0}.
					return new int[] { group, position - 1 };
				}
				position -= count;
			}
			return new int[] { groups, position - 1 };
		}
	}
}
