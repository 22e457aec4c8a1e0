/*
 * A ViewPager with two switches. With scrollable off, it intercepts every touch and consumes it
 * without paging, so children get nothing. With slipable off, every scrollTo is ignored, including
 * calls the superclass makes. Throwables from the superclass touch handlers are swallowed.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {

    public boolean scrollable = true;
    public boolean slipable = true;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean enable) {
        scrollable = enable;
    }

    public void setSlipable(boolean slipable) {
        this.slipable = slipable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (scrollable) {
                return super.onTouchEvent(event);
            } else return true;
        } catch (Throwable e) {
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (scrollable) {
                return super.onInterceptTouchEvent(ev);
            } else return true;
        } catch (Throwable e) {
        }
        // After a swallowed exception, the event is not intercepted and goes on to the children.
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (slipable) {
            super.scrollTo(x, y);
        }
    }

}
