/*
 * Wraps an inner RecyclerView adapter and adds fixed header and footer views around its items.
 * Positions and view types are translated in both directions: headers come first, then inner
 * positions offset by the header count, then footers. Fixed views get negative types that encode
 * their index, and their holders are never bound. Every change reported by the inner adapter
 * becomes a full refresh, because its positions do not include the headers.
 */
package cn.meldetro.app.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 给RecyclerView.Adapter加头部和尾部：位置依次为headers、inner的各项、footers
 */
public class RecyclerWrapAdapter extends RecyclerView.Adapter {

	/**
	 * Header i has type -1000 - i and footer i has type -2000 - i, so header 2 is -1002 and footer
	 * 0 is -2000. Inner types must avoid these ranges, and more than 1000 headers would collide
	 * with the footer types.
	 */
	private static final int TYPE_HEADER = -1000;// 头部类型为TYPE_HEADER - 序号
	private static final int TYPE_FOOTER = -2000;// 尾部类型为TYPE_FOOTER - 序号

	private ArrayList<View> mHeaderViews;
	private ArrayList<View> mFootViews;
	private RecyclerView.Adapter mAdapter;

	public RecyclerWrapAdapter(ArrayList<View> headerViews, ArrayList<View> footViews, RecyclerView.Adapter adapter) {
		this.mHeaderViews = headerViews;
		this.mFootViews = footViews;
		this.mAdapter = adapter;
		// 内部Adapter的位置不含头部，刷新一律转成整体刷新
		mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				notifyDataSetChanged();
			}
		});
	}

	public int getHeadersCount() {
		return mHeaderViews.size();
	}

	public int getFootersCount() {
		return mFootViews.size();
	}

	@Override
	public int getItemCount() {
		// For example, with 2 headers, 5 inner items and 1 footer there are 8 positions.
		return getHeadersCount() + mAdapter.getItemCount() + getFootersCount();
	}

	@Override
	public int getItemViewType(int position) {
		int headers = getHeadersCount();
		if (position < headers) {
			return TYPE_HEADER - position;
		}
		// Continuing that example, position 7 gives inner 5, which is past the 5 items, so it
		// becomes footer 0 with type -2000.
		int inner = position - headers;
		if (inner < mAdapter.getItemCount()) {
			return mAdapter.getItemViewType(inner);
		}
		return TYPE_FOOTER - (inner - mAdapter.getItemCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Header types fall in (-2000, -1000], and TYPE_HEADER - viewType recovers the header
		// index. Footers are checked the same way against their count, and any other type goes to
		// the inner adapter.
		if (viewType <= TYPE_HEADER && viewType > TYPE_FOOTER) {
			return new FixedViewHolder(detach(mHeaderViews.get(TYPE_HEADER - viewType)));
		}
		if (viewType <= TYPE_FOOTER && viewType > TYPE_FOOTER - mFootViews.size()) {
			return new FixedViewHolder(detach(mFootViews.get(TYPE_FOOTER - viewType)));
		}
		return mAdapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders are skipped because their views are fixed; only inner
		// positions are shifted and passed on.
		int inner = position - getHeadersCount();
		if (inner >= 0 && inner < mAdapter.getItemCount()) {
			mAdapter.onBindViewHolder(holder, inner);
		}
	}

	@Override
	public long getItemId(int position) {
		int inner = position - getHeadersCount();
		if (inner >= 0 && inner < mAdapter.getItemCount()) {
			return mAdapter.getItemId(inner);
		}
		// Headers and footers have no stable id.
		return RecyclerView.NO_ID;
	}

	// 头部/尾部视图只能有一个父视图
	private static View detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// A view without layout params gets full width and wrap-content height, so it fills a list
		// row.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	/**
	 * A holder that only wraps a header or footer view and has no binding logic.
	 */
	private static class FixedViewHolder extends RecyclerView.ViewHolder {
		FixedViewHolder(View itemView) {
			super(itemView);
		}
	}
}
