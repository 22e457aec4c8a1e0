/*
 * ScrollView that caps its own measured height. onMeasure replaces the parent's height spec with
 * AT_MOST mMaxHeight when the parent offers more or places no limit. A negative cap (the default)
 * leaves measuring untouched.
 */
package cn.meldetro.app.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 高度不超过setMaxHeight所设像素值的ScrollView，内容更高时在此高度内滚动
 */
public class MaxHeightScrollView extends ScrollView {
    /**
     * -1 means no cap. Any value of zero or more turns the cap on in onMeasure.
     */
    private int mMaxHeight = -1;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // requestLayout makes a new cap take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight >= 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An EXACTLY or AT_MOST spec that already fits is kept. Example: with max 500, a
            // parent offering 800 becomes AT_MOST 500, while 300 stays as it is.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
