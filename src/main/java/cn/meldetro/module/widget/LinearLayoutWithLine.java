/*
 * Draws a one-pixel frame in the underline color along all four edges of a LinearLayout. The frame
 * is painted in onDraw, which runs after the background and before the children, so a child drawn
 * over an edge covers it.
 */
package cn.meldetro.module.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.meldetro.bcontacts.activity.R;

public class LinearLayoutWithLine extends LinearLayout {

    private final int CUTTING_LINE_SIZE = 1;

    public LinearLayoutWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; every constructor turns it on, so the border is
        // drawn for instances built through any of them.
        setWillNotDraw(false);
    }

    public LinearLayoutWithLine(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LinearLayoutWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.underline));
        paint.setStrokeWidth(CUTTING_LINE_SIZE);
        final int width = getWidth();
        final int height = getHeight();
        canvas.drawLine(0, 0, width, 0, paint);
        canvas.drawLine(0, 0, 0, height, paint);
        // The right and bottom lines sit at width - 1 and height - 1 so they fall inside the view;
        // for a width of 200 the right line is at x = 199, the last visible column.
        canvas.drawLine(width - 1, 0, width - 1, height, paint);
        canvas.drawLine(0, height - 1, width, height - 1, paint);
    }

}
