/*
 * Scrolls a single line of text back and forth inside the view when the text is wider than the
 * space it gets. On the first draw, onDraw measures the text with the view's paint and compares it
 * with the display width minus two fixed insets. It keeps the answer in scroll until
 * setMeasure(false) forces a new measurement. Scrolling is a loop that reschedules itself: start
 * scrolls to scrollToX and posts this Runnable after speed milliseconds, run moves scrollToX by 5
 * and calls start again, and stop removes the pending post to end the loop. goRight holds the
 * direction, and delayed Handler posts flip it when scrollToX passes either end.
 */
package cn.meldetro.app.main.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.module.util.ScreenUtils;

/**
 * 跑马灯效果
 * 文字内容变化后监听调用  stop() setMeasure(false) 方法
 * 暂停不移动监听调用  stop()
 * 开始监听调用 start(false)
 */

public class MarqueeText extends TextView implements Runnable {

    /**
     * Must be an Activity, because getTextWidthIf casts it to reach the window manager; built with
     * any other Context, the view fails on its first draw.
     */
    private Context context;

    private int contentWidth = 0;     // 内容宽度
    private int scrollToX = 0;        // 移动到X的位置
    private boolean isMeasureContentWidth = false;      // 只测量一次字符串的宽度
    private boolean goRight = false; // 向右/左移动（false:向左移动，到头向右移动，到头再向左移动）
    /**
     * Delay in milliseconds between ticks; at 5 pixels per tick, 50 gives 100 pixels per second.
     */
    private int speed = 50;     // 移动速度
    private boolean scroll = false; // 内容宽度大于控件宽度情况下需要滚动显示（true:控件宽度太小需要滚动显示也）

    public MarqueeText(Context context) {
        super(context);
        this.context = context;
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //判断内容宽度是否大于控件宽度 只执行一次
        getTextWidthIf();
    }

    /**
     * 是否需要滚动显示
     * @return
     */
    public boolean getIsScroll() {
        return scroll;
    }

    /**
     * 判断内容宽度是否大于控件宽度
     */
    private boolean getTextWidthIf() {
        if (!isMeasureContentWidth) {
            getTextWidth();     //获取文字宽度
            WindowManager wmm = ((Activity) context).getWindowManager();
            // Example: on a display 1080 wide, with the two insets giving 108 and 75, the space
            // left is 897, so text that measures 900 sets scroll to true.
            int width = wmm.getDefaultDisplay().getWidth() - AppUtil.dip2px(context, 36) - AppUtil.dip2px(context, 25);     //控件宽度减去padding控件宽度实际显示宽度

            isMeasureContentWidth = true; //测量一次

            scroll = (contentWidth > width);
        }

        return scroll;
    }

    //获取文字宽度
    private void getTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        contentWidth = (int) paint.measureText(str);    //计算文字所占屏幕的距离
    }

    public void run() {
        go_rolled();
        // Passing false keeps scrollToX, so each tick goes on from where the last one stopped and
        // queues the next tick.
        this.start(false);
    }

    /**
     * 循环移动
     */
    private void go_rolled() { // 向左移动TextView
        if (goRight) {
            scrollToX = scrollToX - 5;
        } else {
            scrollToX = scrollToX + 5;
        }
        // The right end is the text width minus the visible span (screen width less the 71 inset).
        // scrollToX keeps moving by 5 on each tick until the flip posted here runs 300 ms later,
        // and every tick past an end posts one more flip with the same value.
        if (scrollToX >= contentWidth - (ScreenUtils.getScreenWidth(context) - AppUtil.dip2px(context, 71))) { // 当字符串的的位置大于等于控件宽度之后。
            /**
             * 移动到头 停留 300毫秒
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goRight = true;
                }
            }, 300);
        } else if (scrollToX < 0) { // 当文本控件的位置为零时 向右移动
            /**
             * 移动到头 停留 300毫秒
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goRight = false;
                }
            }, 300);
        }
    }

    /**
     * 开始滚动
     *
     * @param state true:需要从开始位置滚动，false:不需要从开始位置滚动
     */
    public void start(boolean state) {
        if (state)
            reStart();
        scrollTo(scrollToX, 0); // 滚动到的位置
        // postDelayed does not merge repeated posts, so calling start twice without stop queues
        // two loops that both advance scrollToX.
        postDelayed(this, speed); // 每隔多少毫米调用一次run方法
    }

    private void reStart() {
        scrollToX = 0;
    }

    /**
     * 停止滚动
     */
    public void stop() {
        removeCallbacks(this); // 删除多次使用的Runnable对象
    }

    /**
     * 设置是否已测量内容宽度，false:重新计算是否需要滚动
     *
     * @return 是否需要滚动（滚动：true,反之:false）
     */
    public boolean setMeasure(boolean type) {
        isMeasureContentWidth = type;
        return getTextWidthIf();
    }

}
