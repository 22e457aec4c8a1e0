/*
 * Extends ScrollView so it intercepts child touches only once the gesture is judged a move along
 * the scroll axis, and forwards scroll changes to an optional listener. On down, ModuleAbs records
 * the start. The first moves classify the gesture once, and any onTouchEvent call locks it as
 * MOVE.
 */
package cn.meldetro.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView {
    //触摸事件中，是否猜测成可以滚动
    private ModuleAbs.SlopStatus slopStatus  = ModuleAbs.SlopStatus.UNKNOW;
    //touchSlop部分
    private int mTouchSlop;
    private ModuleAbs modAbs;

    //自定义接口
    public interface ScrollViewListener{
        public void onScrollChanged(ScrollViewEx scrollView, int l, int t, int oldl, int oldt);
    }
    private ScrollViewListener scrollViewListener = null;

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, true);
    }
    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
    }
    public ScrollViewEx(Context context) {
        super(context);
        init(context, true);
    }
    protected void init(Context context, boolean isVertical){
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop=configuration.getScaledTouchSlop();
        // Each constructor passes true, so the main axis is always the vertical one.
        modAbs = new ModuleAbs(isVertical, mTouchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        try {
            // The parent call still runs so ScrollView keeps its own drag state; an
            // IllegalArgumentException is logged and counts as not intercepted.
            intercepted = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        int ax = (int)ev.getX();
        int ay = (int)ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                //touch down 记录状态
                slopStatus  = ModuleAbs.SlopStatus.UNKNOW;
                int oldX        = getScrollX();
                int oldY        = getScrollY();
                modAbs.touchSlopDown(
                        ax, ay,
                        oldX, oldY);

                // If ScrollView already claims the down event, the gesture is treated as a move
                // from the start.
                if(intercepted){
                    slopStatus   = ModuleAbs.SlopStatus.MOVE;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Classification happens at most once per gesture; after MOVE or STOP, later moves
                // keep that result.
                if(slopStatus== ModuleAbs.SlopStatus.UNKNOW){
                    slopStatus = modAbs.touchSlopMove(ax, ay);
                }
                break;
            }
        }
        // STOP and UNKNOW both leave the events to the children.
        return slopStatus == ModuleAbs.SlopStatus.MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once this view receives touch events itself, later intercept checks keep the gesture.
        slopStatus = ModuleAbs.SlopStatus.MOVE;
        boolean rt = false;
        try {
            rt = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return rt;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is null until set, and the scroll still changes without one.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
