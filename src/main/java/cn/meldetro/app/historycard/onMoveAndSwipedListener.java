/*
 * Callbacks for dragging a list item from one position to another and for swiping an item left.
 */
package cn.meldetro.app.historycard;

/**
 * 列表项拖动和左滑删除的回调
 */
public interface onMoveAndSwipedListener {
    void onItemDrag(int fromPosition, int toPosition);

    void onItemLeftMove(int position);
}
