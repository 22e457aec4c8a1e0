/*
 * A side index bar that draws a vertically centred column of letters, with a search icon above it,
 * and turns touches into letter indexes. updateLetterListView supplies the letters. onDraw
 * computes mStartY and currentY, and dispatchTouchEvent relies on them, so hit-testing is only
 * correct after at least one draw. When the touched slot changes, the listener is told and the
 * chosen letter is redrawn in orange. Touching the icon band reports "search" with index -6, and
 * lifting or cancelling clears the highlight.
 */
package cn.meldetro.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.AppUtil;

public class MyLetterListView extends View {
    public interface OnTouchLetterChangeListener {
        void onTouchLetterChange(String s, int position);
    }

    private char[] mLetter = {};
    private Paint paint = new Paint();
    /**
     * The highlighted index: -1 for none, -6 for the search icon band, otherwise a position in
     * mLetter.
     */
    private int choose = -1;
    private OnTouchLetterChangeListener listener;
    private Context context;
    private int mStartY;
    private int currentY;
    private int mSingleHeightDp = 12, mLetterGapDp = 4;//mSingleHeightDp：文字大小，mLetterGapDp:文字间距，dp单位
    private int mSingleHeightPx;//文字大小，像素
    private int mLetterGapPx;//文字间距，像素

    public MyLetterListView(Context context) {
        super(context);
        initView(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        //初始化文字大小和间距的像素值
        mSingleHeightPx = AppUtil.dip2px(getResources(), mSingleHeightDp);
        mLetterGapPx = AppUtil.dip2px(getResources(), mLetterGapDp);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //记录初始位置
        mStartY = (getHeight() - mSingleHeightPx * mLetter.length - (mLetter.length - 1) * mLetterGapPx) / 2;
        int width = getWidth();//获取对应宽度
        //画放大镜图标
        if (mLetter.length > 0) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_icon);
            float currentX = width - ((bm.getWidth() / 2) + AppUtil.dip2px(getResources(), 14.0));
            // Places the icon top two icon heights plus one gap above the first baseline. currentY
            // is updated only when there are letters, and it marks the top of the search band for
            // touch handling.
            currentY = mStartY - bm.getHeight() * 2 - mLetterGapPx;
            canvas.drawBitmap(bm, currentX, currentY, paint);
        }
        //绘制字母
        for (int i = 0; i < mLetter.length; i++) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(mSingleHeightPx);
            if (i == choose) {
                paint.setColor(Color.parseColor("#F88701"));
                paint.setFakeBoldText(true);
            } else {
                paint.setColor(Color.parseColor("#333333"));
            }
            // Centres each glyph on a point 15dp in from the right edge by subtracting half its
            // measured width.
            float posX = width - (paint.measureText(String.valueOf(mLetter[i])) / 2 + AppUtil.dip2px(getResources(), 15.0));
            float posY = mStartY + (mSingleHeightPx + mLetterGapPx) * i;
            canvas.drawText(String.valueOf(mLetter[i]), posX, posY, paint);
            // Clears the color and fake bold, so the style is rebuilt from defaults on every
            // iteration and only the chosen letter stays orange and bold.
            paint.reset();
        }
    }

    /**
     * Renders a drawable at its intrinsic size. Both intrinsic dimensions must be positive,
     * because createBitmap rejects zero or negative sizes.
     */
    Bitmap drawableToBitmap(Drawable drawable){
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        //非不透明的图片用ARGB_8888保留透明度，否则用RGB_565
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A null array is ignored and the current letters stay. Otherwise the array reference is
     * stored as given and a redraw is requested.
     */
    public void updateLetterListView(char[] data) {
        if (data != null) {
            mLetter = data;
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        // Rounds the offset from mStartY to the nearest slot. Example: with mStartY 266 and a 48px
        // slot, y 350 gives 84/48 = 1.75, which rounds to index 2. Points above mStartY give
        // negative indexes.
        int c = (int) Math.rint((y - mStartY) / (mSingleHeightPx + mLetterGapPx));//c表示当前的索引
        // A touch between the icon top and one gap above the first baseline overrides the slot
        // with -6, the search code.
        if (y >= currentY && y < (mStartY - mLetterGapPx)) {
            c = -6;//表示搜索框则set c值为-6
        }
        final int oldChoose = choose;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reports only a change of slot, so moving within one letter fires once. Indexes
                // outside the letters, or a missing listener, leave choose unchanged.
                if (oldChoose != c) {
                    if (listener != null && c >= 0 && c < mLetter.length) {
                        choose = c;
                        listener.onTouchLetterChange(String.valueOf(mLetter[c]), c);
                        invalidate();
                    } else if (listener != null && c == -6) {
                        choose = c;
                        listener.onTouchLetterChange("search", c);
                        invalidate();
                    }
                }
                break;
            // Up, cancel and other actions clear the highlight. A redraw happens when a choice
            // was shown or the touch ends over a letter.
            default:
                choose = -1;
                if (oldChoose != -1 || (listener != null && c >= 0 && c < mLetter.length)) {
                    invalidate();
                }
                break;
        }
        // Returning true without calling super means onTouchEvent and any OnTouchListener are
        // never reached, while this view keeps receiving the rest of the gesture.
        return true;
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listenner) {
        listener = listenner;
    }
}
