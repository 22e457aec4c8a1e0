/*
 * Extends a swipe-menu RecyclerView so that one header and one footer can be shown around an
 * adapter's items, with an optional empty view switched on and off as items come and go. When
 * either list holds a view, setAdapter wraps the given adapter in a RecyclerWrapAdapter built from
 * the header and footer lists and installs the wrapper instead. The installed adapter gets the
 * observer, which checks for emptiness again on change, insert and remove. The view counts as
 * empty when the adapter reports no more items than the header and footer views.
 */
package cn.meldetro.app.main.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.main.adapter.RecyclerWrapAdapter;
import cn.meldetro.framework.view.SwipeMenuRecyclerView.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class RecyclerViewWithHeaderFooter extends SwipeMenuRecyclerView {
    private ArrayList<View> mHeaderViews = new ArrayList<View>();
    private ArrayList<View> mFootViews = new ArrayList<View>();
    private RecyclerView.Adapter mAdapter;
    private View emptyView;
    /**
     * The constructors cast the Context, so this view can only be built or inflated inside an
     * MCBaseActivity.
     */
    private MCBaseActivity context;


    public RecyclerViewWithHeaderFooter(final Context context) {
        super(context);
        this.context = (MCBaseActivity) context;
    }

    public RecyclerViewWithHeaderFooter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = (MCBaseActivity) context;
    }

    public RecyclerViewWithHeaderFooter(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = (MCBaseActivity) context;
    }


    /**
     * Keeps at most one header; a new call replaces the previous one. With an adapter already set,
     * it is passed through setAdapter again so the wrapper is attached to the view.
     */
    public void addHeaderView(final View view) {
        mHeaderViews.clear();
        mHeaderViews.add(view);
        if (mAdapter != null) {
            if (!(mAdapter instanceof RecyclerWrapAdapter)) {
                setAdapter(mAdapter);
            }
        }
    }

    /**
     * Same rule as the header: at most one footer, and an adapter that is already a
     * RecyclerWrapAdapter is not wrapped again.
     */
    public void addFooterView(final View view) {
        mFootViews.clear();
        mFootViews.add(view);
        if (mAdapter != null) {
            if (!(mAdapter instanceof RecyclerWrapAdapter)) {
                setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        // Taking the observer off the outgoing adapter stops its later changes from switching this
        // view's empty view.
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(observer);
        if (mHeaderViews.isEmpty() && mFootViews.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            // From here on, mAdapter and getAdapter both refer to the wrapper, and the wrapper is
            // the adapter that gets observed.
            adapter = new RecyclerWrapAdapter(mHeaderViews, mFootViews, adapter);
            super.setAdapter(adapter);
        }
        this.mAdapter = adapter;
        if (this.mAdapter != null)
            this.mAdapter.registerAdapterDataObserver(observer);
        checkIfEmpty();
    }

    public void notifyDataSetChanged() {
        // Requires an earlier setAdapter with a non-null adapter; when a wrapper is installed, the
        // notify goes to the wrapper.
        mAdapter.notifyDataSetChanged();
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            // Example: one header, one footer and no data items give a count of 2, which equals 1
            // + 1, so the empty view shows; three data items give 5 and hide it.
            final boolean emptyViewVisible = getAdapter().getItemCount() == mHeaderViews
                    .size() + mFootViews.size();
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
        }
    }

    public void setEmptyView(final View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Range-changed and move events are not overridden, because they leave the item count
     * unchanged.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(final int positionStart,
                                        final int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(final int positionStart,
                                       final int itemCount) {
            checkIfEmpty();
        }
    };
}
