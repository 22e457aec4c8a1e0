/*
 * Pages through child views by scrolling the group itself, then moving toward the target that
 * modAbs picks when a drag ends. onMeasure sizes the children from the parent's spec and passes
 * the final size and child count to modAbs, which then supplies child positions to onLayout and
 * drag and fling targets to the touch code. Every event that reaches dispatchTouchEvent is fed to
 * modVelocity; onInterceptTouchEvent decides whether a gesture belongs to the pager, onTouchEvent
 * follows the finger and starts a Scroller animation on release, and computeScroll plays it frame
 * by frame. The listener hears about a page only when its id differs from the last one reported.
 */
package cn.meldetro.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import cn.meldetro.module.logutil.LogUtil;

public class HPageView extends ViewGroup {

    /**
     * Passed to modAbs.setPage on every measure; the FlingInfo time used later is multiplied by
     * 1000 for Scroller, so a time of 0.2 means 200 ms.
     */
    private final static float MOVE_ANIM_TIME = 0.2f;

    private Scroller mScroller;

    private int mTouchSlop;
    private int mMaximumVelocity;

    private ModuleAbs modAbs;
    private ModuleVelocity modVelocity;

    private PageChangeListener pageChangeListener;
    /**
     * Starts at 0 and changes only in triggerPageChange, so it holds the target of the latest jump
     * or animation, set when the move starts rather than when it ends.
     */
    private int pageIdLast;

    public HPageView(Context context) {
        super(context);
        init(context, false);
    }

    public HPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    public HPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, false);
    }

    /**
     * Each public constructor passes false for isVertical. Touch slop and maximum fling velocity
     * are the device's scaled values.
     */
    protected void init(Context context, boolean isVertical) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        modAbs = new ModuleAbs(isVertical, mTouchSlop);
        modVelocity = new ModuleVelocity();

        // The Scroller eases in and out with the platform accelerate-decelerate interpolator
        // instead of its default.
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        mScroller = new Scroller(context, interpolator);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come only from modAbs, by child index; the l, t, r and b bounds are not used,
        // so setPage from onMeasure must have run first.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ModuleAbs.PointView lt = modAbs.getChildLayoutTopLeft(i);
            ModuleAbs.PointView rb = modAbs.getChildLayoutRightBottom(i);
            getChildAt(i).layout(lt.x, lt.y, rb.x, rb.y);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Children get wrap_content under AT_MOST, match_parent otherwise
        final int width = getLayoutParamsSize(widthMeasureSpec);
        final int height = getLayoutParamsSize(heightMeasureSpec);

        // Measure Child
        int n;
        // Each child that has layout params gets them overwritten on every measure with the value
        // chosen above; children without params are skipped.
        final int childCount = getChildCount();
        for (n = 0; n < childCount; n++) {
            View child = getChildAt(n);
            LayoutParams param = child.getLayoutParams();
            if (param != null) {
                param.width = width;
                param.height = height;
                child.setLayoutParams(param);
            }
        }
        // measureChildren skips GONE children, so they add nothing to the maxima below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxWight = 0;
        int maxHeight = 0;
        for (n = 0; n < childCount; n++) {
            View child = getChildAt(n);
            maxWight = Math.max(maxWight, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        // Example: under AT_MOST 1080 with the widest child at 900, getSelfSize returns EXACTLY
        // 900; under UNSPECIFIED it also returns EXACTLY 900; under EXACTLY 1080 the spec stays at
        // 1080.
        int selfWidthSpec = getSelfSize(widthMeasureSpec, maxWight);
        int selfHeightSpec = getSelfSize(heightMeasureSpec, maxHeight);

        int selfWidth = MeasureSpec.getSize(selfWidthSpec);
        int selfHeight = MeasureSpec.getSize(selfHeightSpec);

        modAbs.setPage(selfWidth, selfHeight, childCount, MOVE_ANIM_TIME);
        // Both specs are EXACTLY by now, so the default measure sets exactly selfWidth by
        // selfHeight, matching the page size given to modAbs.
        super.onMeasure(selfWidthSpec, selfHeightSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Runs for every event, including those a child goes on to consume, and its result is the
        // flag handed to modVelocity.addEvent.
        boolean isClear = modAbs.breakOurVelocity(x, y);

        // Velocity
        modVelocity.addEvent(ev, isClear);
        // onInterceptTouchEvent, the children and onTouchEvent all run inside this call, so an
        // ACTION_UP handled in onTouchEvent reads the velocity before modVelocity.recycle runs
        // below.
        boolean handled = super.dispatchTouchEvent(ev);

        // Action Up and Cancel
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                modVelocity.recycle();
                break;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // If a snap is still running it stops where it is and slopStatus is set to MOVE, so
                // the touch is intercepted at once instead of going to a child, and the release
                // snaps to a page.
                if (mScroller.isFinished()) {
                    slopStatus = ModuleAbs.SlopStatus.UNKNOW;
                } else {
                    mScroller.abortAnimation();
                    slopStatus = ModuleAbs.SlopStatus.MOVE;
                }

                int oldX = getScrollX();
                int oldY = getScrollY();
                modAbs.touchSlopDown(x, y, oldX, oldY);
                break;

            case MotionEvent.ACTION_MOVE:
                // The slop check runs only while the gesture is undecided; once touchSlopMove
                // returns a status, it holds until the next ACTION_DOWN.
                if (slopStatus == ModuleAbs.SlopStatus.UNKNOW) {
                    slopStatus = modAbs.touchSlopMove(x, y);
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the child, which receives
        // ACTION_CANCEL, and sends the later events to onTouchEvent.
        return slopStatus == ModuleAbs.SlopStatus.MOVE;
    }

    /**
     * Shared by onInterceptTouchEvent and onTouchEvent; it returns to UNKNOW only on an
     * ACTION_DOWN that finds no animation running.
     */
    private ModuleAbs.SlopStatus slopStatus = ModuleAbs.SlopStatus.UNKNOW;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 阻止事件向下传递
        slopStatus = ModuleAbs.SlopStatus.MOVE;

        int x = (int) event.getX();
        int y = (int) event.getY();

        // When View.onTouchEvent consumes the event, for example because this view was made
        // clickable, none of the paging below runs.
        boolean handled = super.onTouchEvent(event);
        if (!handled) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP://抬起
                case MotionEvent.ACTION_CANCEL://手势取消
                    //监听滑动顺势
                    int oldX = getScrollX();
                    int oldY = getScrollY();

                    // ACTION_CANCEL takes the same path as ACTION_UP, so an interrupted drag still
                    // moves to the page that getFlingInfo picks from the release velocity and the
                    // current scroll.
                    ModuleVelocity.VelocityVector vv = modVelocity.getVelocityVector(1000, mMaximumVelocity);
                    ModuleAbs.FlingInfo info = modAbs.getFlingInfo((int) vv.vx, (int) vv.vy, oldX, oldY);
                    // startScroll takes offsets, so byX and byY are measured from the current
                    // scroll position, and the time is scaled to milliseconds.
                    mScroller.startScroll(oldX, oldY, info.byX, info.byY, (int) (info.time * 1000));

                    // invalidate starts the draw cycle in which computeScroll advances the
                    // animation.
                    invalidate();
                    // The listener hears the target page as soon as the animation starts.
                    triggerPageChange(info.pageId);
                    break;

                case MotionEvent.ACTION_MOVE:
                    //滚动控件
                    ModuleAbs.PointView pt = modAbs.scrollToMove(x, y);
                    // View.scrollTo with the absolute position computed by modAbs.
                    scrollTo(pt.x, pt.y);
                    break;
            }
        }
        // Claims every event, ACTION_DOWN included, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has finished or been aborted, which
        // ends the postInvalidate loop.
        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            // scrollTo is skipped when the position did not change, while postInvalidate still
            // asks for the next frame.
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            postInvalidate();
        }
    }

    /**
     * Turns the parent's spec into an EXACTLY spec. EXACTLY is kept as it is, AT_MOST becomes the
     * largest child clipped to the limit, and UNSPECIFIED becomes the largest child; with no
     * children the largest size is 0.
     */
    private static int getSelfSize(int spec, int maxChild) {
        int mode = MeasureSpec.getMode(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                // 精确（match_parent,100dp）
                break;
            case MeasureSpec.AT_MOST:
                // 最大值模式（wrap_content）
                int size = Math.min(maxChild, MeasureSpec.getSize(spec));
                spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                // 不指定大小测量模式
                spec = MeasureSpec.makeMeasureSpec(maxChild, MeasureSpec.EXACTLY);
                break;
        }
        return spec;
    }

    /**
     * Every mode except AT_MOST yields MATCH_PARENT, including the fallback after the switch.
     */
    private static int getLayoutParamsSize(int spec) {
        int mode = MeasureSpec.getMode(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                // 精确（match_parent,100dp）
                return LayoutParams.MATCH_PARENT;

            case MeasureSpec.AT_MOST:
                // 最大值模式（wrap_content）
                return LayoutParams.WRAP_CONTENT;

            case MeasureSpec.UNSPECIFIED:
                // 不指定大小测量模式
                return LayoutParams.MATCH_PARENT;
        }
        return LayoutParams.MATCH_PARENT;
    }

    /**
     * 滚动到指定位置
     *
     * @param pageId
     */
    public void scrollTo(int pageId) {
        // This overload of scrollTo takes a page id and jumps there without animation; the page
        // reported is info.pageId as returned by getFlingInfo.
        int oldX = getScrollX();
        int oldY = getScrollY();
        ModuleAbs.FlingInfo info = modAbs.getFlingInfo(pageId, oldX, oldY);
        scrollTo(info.toX, info.toY);
        triggerPageChange(info.pageId);
    }

    /**
     * 平滑滑动到指定的位置
     *
     * @param pageId
     */
    public void smoothTo(int pageId) {
        // Reaches the same target as scrollTo(int) but animates over info.time, scaled to
        // milliseconds; the listener fires when the animation starts.
        int oldX = getScrollX();
        int oldY = getScrollY();
        ModuleAbs.FlingInfo info = modAbs.getFlingInfo(pageId, oldX, oldY);
        mScroller.startScroll(oldX, oldY, info.byX, info.byY, (int) (info.time * 1000));
        invalidate();

        triggerPageChange(info.pageId);
    }


    public interface PageChangeListener {
        void onPageChange(final int pageId);
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public int getPageId() {
        return pageIdLast;
    }

    private void triggerPageChange(int pageId) {
        // Repeats are filtered out: pageIdLast starts at 0, so a first move to page 0 notifies
        // nobody, while a move from 2 to 3 stores 3 before the listener is called.
        if (pageIdLast != pageId) {
            pageIdLast = pageId;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChange(pageId);
            }
        }
    }

    /**
     * Formats a spec as name(MODE:size); for example, a width spec of EXACTLY 1080 logs
     * width(EXACTLY:1080).
     */
    private static void logMeasureSpec(String name, int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        String modeStr = "";
        switch (mode) {
            case MeasureSpec.EXACTLY:
                modeStr = "EXACTLY";
                break;
            case MeasureSpec.AT_MOST:
                modeStr = "AT_MOST";
                break;
            case MeasureSpec.UNSPECIFIED:
                modeStr = "UNSPECIFIED";
                break;
        }
        LogUtil.print(name + "(" + modeStr + ":" + size + ")");
    }
}
