/*
 * Every constructor runs the matching HPageView constructor and then init(context, true), so the
 * flag passed is true whichever constructor is used.
 */
package cn.meldetro.module.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VPageView extends HPageView {
    public VPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, true);
    }
    public VPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
    }

    public VPageView(Context context) {
        super(context);
        init(context, true);
    }
}
