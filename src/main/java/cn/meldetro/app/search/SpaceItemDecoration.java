/*
 * Adds space pixels before every item except the one at adapter position 0.
 */
package cn.meldetro.app.search;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向列表各项之间留出space像素的间隔（第一项前不留）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and views with no adapter position (-1) get no offset. With space 10, items
        // 1, 2 and so on are each pushed 10 pixels right.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
