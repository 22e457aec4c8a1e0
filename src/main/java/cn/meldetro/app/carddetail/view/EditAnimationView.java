/*
 * A full-screen overlay where the user drags the four corners of a quadrilateral over a background
 * image. Everything outside the shape is shaded, and a magnifying lens appears beside the finger
 * while a corner is held. Touch events move the shared CameraPoint corners. onDraw composes the
 * scaled background, outline, mask and corner handles into an offscreen bitmap, then puts that
 * bitmap on screen. A Timer posts to a Handler that invalidates the view: every 50 ms during a
 * touch, and every 800 ms otherwise. onMeasure must run before onDraw because it creates the
 * offscreen bitmap and its canvas, and closeTimer stops the refresh ticks.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.module.logutil.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EditAnimationView extends View {
    /**
     * Finger position that centres the lens, with x scaled by screen width over view width;
     * ACTION_UP and ACTION_CANCEL reset it to 0, and onDraw only draws the lens while mCurrentY is
     * above 0.
     */
    private int mCurrentX;
    private int mCurrentY;
    private Context mContext;

    /**
     * The corner objects are replaced by reference in setDrawRectCameraPoint, and the getters
     * return these same instances, so a drag here changes the objects the caller holds.
     */
    private CameraPoint mLeftTopCameraPoint = new CameraPoint();
    private CameraPoint mLeftBottomCameraPoint = new CameraPoint();
    private CameraPoint mRightTopCameraPoint = new CameraPoint();
    private CameraPoint mRightBottomCameraPoint = new CameraPoint();

    /**
     * Handle radius of 8 dp; it is also the minimum gap kept between adjacent corners, the margin
     * that checkPoint_Y clamps to, and one third of the touch hit distance.
     */
    private int mCircleRadius = 0;

    private int width, height;
    /**
     * Screen-sized offscreen surface that every layer is composed into through mBitmapCanvas;
     * onMeasure creates a new one on each measure pass.
     */
    private Bitmap bitmap = null;

    // 画板图片,原始
    private Bitmap bitmapWC = null;
    private Matrix matrix, matrixWC;
    private Paint paint, mPaint;

    private Point mStartPoint, mEndPoint, points[] = new Point[4];
    private Path mPath;
    private Path mPathWC;

    private int mDrawState = 0;//0:初始状态  1:选择顶点状态    2:拖动顶点状态  3:移动
    private int mIndex = -1;//顶点次序:左上0,左下1,右上2,右下3

    private Canvas mBitmapCanvas;
    private int mRadius = 0;//圆形生成区域半径
    /**
     * Vertical gap between the finger and the lens, at 20% of screen width; mDistanceTop decides
     * whether the lens sits above or below the finger. Example at width 1080: mRadius 129,
     * mDistance 216, mDistanceTop 345.
     */
    private int mDistance = 0;
    private int mDistanceTop = 0;
    private Paint mBitmapPaint;

    /**
     * Background scaled to view size, cached so the scaling runs once per background bitmap.
     */
    private Bitmap mBitmap = null;

    /**
     * These two are only logged; getScreenPixelsHeight subtracts the same status bar height and
     * 100 dp on its own.
     */
    private int mTitleBarHeight = 0;
    private int mBottomLayoutHeight = 0;

    private Timer mTimer;
    private int mCount = 0;// 定时器触发的次数
    /**
     * Timer ticks per redraw: 16 when idle (16 × 50 ms = 800 ms between redraws) and 1 during a
     * touch (every 50 ms).
     */
    private int mDivisor = 16;
    /**
     * Set by checkDownpoint: true only when the touch went down near a corner.
     */
    private boolean mIsShowCircle = false;

    private static final int mFactor = 2;//把放大镜图片放大倍数

    public EditAnimationView(Context context) {
        this(context, null);
    }

    public EditAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mContext = context;
        initSizes();
        mStartPoint = new Point();
        mEndPoint = new Point();
        mPath = new Path();
        mPathWC = new Path();
        // initSizes has already set mRadius, so the lens clip circle has a real size;
        // built before that call it would have radius 0. The circle is built once and does not
        // follow later size changes.
        mPathWC.addCircle(mRadius, mRadius, mRadius, Path.Direction.CW);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setStrokeWidth(16);
        // The EditCardHandler field is initialised before this constructor body runs, so it exists
        // when the first tick fires. Its no-argument Handler constructor binds it to the thread
        // that builds the view. The timer thread only counts ticks and posts messages, and
        // invalidate runs on the Handler's thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mCount++;
                // With mDivisor 16 a message is posted on ticks 16, 32, and so on; with mDivisor 1
                // a message is posted on every tick.
                if ((mCount % mDivisor) == 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    EditCardHandler.sendMessage(msg);
                }

            }
        }, 0, 50);
    }

    /**
     * Needs mContext to be set first. Sizes derive from display width, for example width 1080
     * gives lens radius 129 and lens offset 216.
     */
    private void initSizes() {
        mTitleBarHeight = CardDetailUtility.getStatusBarHeight(mContext);
        mBottomLayoutHeight = AppUtil.dip2px(mContext, 100);
        LogUtil.print("devlog mTitleBarHeight=" + mTitleBarHeight + ";mBottomLayoutHeight=" + mBottomLayoutHeight);
        mRadius = (int) (getScreenPixelsWidth() * 0.12);

        mDistance = (int) (getScreenPixelsWidth() * 0.2);
        mDistanceTop = mRadius + mDistance;
        mCircleRadius = AppUtil.dip2px(mContext, 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored; the view always takes the display width, and the display
        // height minus the status bar and 100 dp.
        width = getScreenPixelsWidth();
        height = getScreenPixelsHeight();
        setMeasuredDimension(width, height);
        LogUtil.print("devlog EditPhotoActivity width = " + width + ";height=" + height);
        // matrix stays the identity, so the background is drawn 1:1, while matrixWC scales by
        // mFactor for the lens.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBitmapCanvas = new Canvas(bitmap);
        matrix = new Matrix();
        matrix.postScale(1, 1); //长和宽放大缩小的比例
        matrixWC = new Matrix();
        matrixWC.setScale(mFactor, mFactor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen bitmap reaches the screen before it is refreshed below, so this base layer
        // shows what the previous pass composed, while the lens reads the refreshed bitmap.
        canvas.drawBitmap(bitmap, 0, 0, mPaint);
        if (bitmapWC != null && !bitmapWC.isRecycled()) {
            // Scaled once and cached until setBackgroudBitmap supplies a different bitmap.
            if (mBitmap == null) {
                mBitmap = Bitmap.createScaledBitmap(bitmapWC, width, height, true);
            }
            // Repainting the whole background first erases the previous outline and handles before
            // drawView adds them again at the current corners.
            mBitmapCanvas.drawBitmap(mBitmap, matrix, null);
            drawView(mBitmapCanvas);
            // Near the top the lens goes below the finger, otherwise above it. At width 1080,
            // y=200 gives lens top 200-129+216=287, and y=600 gives 600-129-216=255.
            if (mCurrentY > 0 && mIsShowCircle) {
                if (mCurrentY < mDistanceTop) {
                    canvas.translate(mCurrentX - mRadius, mCurrentY
                            - mRadius + mDistance);
                } else {
                    canvas.translate(mCurrentX - mRadius, mCurrentY
                            - mRadius - mDistance);
                }
                LogUtil.print("devlog EditAnimationView2" + " x1=" + (mCurrentX - mRadius) + ";y1=" + (mCurrentY - mRadius + mDistance));
                canvas.clipPath(mPathWC);
                // Shifts so that the point (2x, 2y) of the doubled bitmap lands at the lens
                // centre. For example, x=300 gives 129-600=-471, which puts scaled pixel 600 at
                // 129.
                canvas.translate(mRadius - mCurrentX * mFactor,
                        mRadius - mCurrentY * mFactor);
                LogUtil.print("devlog EditAnimationView2" + " x2=" + (mRadius - mCurrentX * mFactor) + ";y2=" + (mRadius - mCurrentY * mFactor));

                mBitmapPaint.setColor(Color.parseColor("#8E8C8D"));
                mBitmapPaint.setStyle(Paint.Style.STROKE);

                // Draws the bitmap at twice its size inside the clipped circle, then draws the
                // grey stroked circle around the finger point in scaled coordinates as the lens
                // rim.
                canvas.drawBitmap(bitmap, matrixWC, mBitmapPaint);
                canvas.drawCircle(mCurrentX * mFactor, mCurrentY * mFactor,
                        mRadius, mBitmapPaint);
                LogUtil.print("devlog EditAnimationView2" + " x3=" + mCurrentX
                        * mFactor + ";y3=" + mCurrentY * mFactor);
            }
        }

    }

    /**
     * Argument order is left-top, right-top, right-bottom, left-bottom; the objects are stored
     * rather than copied.
     */
    public void setDrawRectCameraPoint(CameraPoint lefttoppoint,
                                       CameraPoint righttoppoint, CameraPoint rightbottompoint,
                                       CameraPoint leftbottompoint) {
        mLeftTopCameraPoint = lefttoppoint;
        mRightTopCameraPoint = righttoppoint;
        mRightBottomCameraPoint = rightbottompoint;
        mLeftBottomCameraPoint = leftbottompoint;
    }

    /**
     * A null argument leaves the current background in place. A different bitmap clears the scaled
     * cache so onDraw rescales it, and passing the same bitmap again keeps the cache.
     */
    public void setBackgroudBitmap(Bitmap bitmapW) {
        if (bitmapW != null) {
            if (bitmapW != bitmapWC) {
                mBitmap = null;
            }
            bitmapWC = bitmapW;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Point downPoint = new Point((int) event.getX(),
                        (int) event.getY());
                // The hit test uses raw touch coordinates; ACTION_MOVE drags by mIndex alone, and
                // mDrawState is only recorded here.
                mIndex = checkDownpoint(downPoint);
                mCurrentX = (int) (event.getX() * getScreenPixelsWidth() / getWidth());
                mCurrentY = (int) event.getY();
                LogUtil.print("devlog EditAnimationView event.getX()=" + event.getX() + ";event.getY()=" + event.getY() + "mCurrentX=" + mCurrentX + ";mCurrentY=" + mCurrentY);
                if (mDrawState == 1 && mIndex != -1) {
                    if (mIndex == 1 || mIndex == 3 || mIndex == 4
                            || mIndex == 6) {
                        mDrawState = 2;
                    } else if (mIndex == 4) {
                        mDrawState = 3;
                        mStartPoint = downPoint;
                    }
                } else {
                    mStartPoint = downPoint;
                }
                // Switches to a redraw on every timer tick while the finger is down.
                mDivisor = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing y hides the lens in onDraw, and the divisor goes back to the idle rate.
                mCurrentX = 0;
                mCurrentY = 0;
                mDrawState = 1;
                mDivisor = 16;
                break;
            case MotionEvent.ACTION_MOVE:
                mEndPoint.x = (int) event.getX();
                mEndPoint.y = (int) event.getY();
                mCurrentX = (int) (event.getX() * getScreenPixelsWidth() / getWidth());
                mCurrentY = (int) event.getY();
                // Each axis moves only if the corner stays more than mCircleRadius from its
                // neighbour on that axis. For example, if right-top x is 500 and the radius is 24,
                // left-top x accepts values up to 475. Only y is clamped to the view.
                switch (mIndex) {
                    case 0: //left_top
                        if (mEndPoint.x < mRightTopCameraPoint.getX() - mCircleRadius) {
                            mLeftTopCameraPoint.setX(mEndPoint.x);
                        }
                        if (mEndPoint.y < mLeftBottomCameraPoint
                                .getY() - mCircleRadius) {
                            mLeftTopCameraPoint
                                    .setY(checkPoint_Y(mEndPoint.y));
                        }
                        break;
                    case 1://left_bottom
                        if (mEndPoint.x < mRightBottomCameraPoint
                                .getX() - mCircleRadius) {
                            mLeftBottomCameraPoint.setX(mEndPoint.x);
                        }
                        if (mEndPoint.y > mLeftTopCameraPoint.getY() + mCircleRadius) {
                            mLeftBottomCameraPoint
                                    .setY(checkPoint_Y(mEndPoint.y));
                        }
                        break;
                    case 2: //right_top
                        if (mEndPoint.x > mLeftTopCameraPoint.getX() + mCircleRadius) {
                            mRightTopCameraPoint.setX(mEndPoint.x);
                        }
                        if (mEndPoint.y < mRightBottomCameraPoint
                                .getY() - mCircleRadius) {
                            mRightTopCameraPoint
                                    .setY(checkPoint_Y(mEndPoint.y));
                        }
                        break;
                    case 3:
                        if (mEndPoint.x > mLeftBottomCameraPoint.getX() + mCircleRadius) {
                            mRightBottomCameraPoint.setX(mEndPoint.x);
                        }
                        if (mEndPoint.y > mRightTopCameraPoint.getY() + mCircleRadius) {
                            mRightBottomCameraPoint
                                    .setY(checkPoint_Y(mEndPoint.y));
                        }
                        break;
                    case 4:
                        break;
                }
                mDivisor = 1;
                break;
        }

        LogUtil.print("devlog EditAnimationView event.x=" + event.getX() + ";event.y=" + event.getY());
        return true;
    }

    /**
     * Clamps y into [mCircleRadius, height - mCircleRadius]; with height 1800 and radius 24, -10
     * becomes 24 and 1790 becomes 1776.
     */
    private int checkPoint_Y(int y) {
        int cur_y = y;
        if (cur_y < mCircleRadius) {
            cur_y = mCircleRadius;
        }
        int max_y = getScreenPixelsHeight() - mCircleRadius;
        LogUtil.print("devlog EditAnimationView max_y=" + max_y);
        if (cur_y > max_y) {
            cur_y = max_y;
        }
        return cur_y;
    }

    /**
     * Rebuilds the corner array on every call in the order LT 0, LB 1, RT 2, RB 3, matching the
     * ACTION_MOVE cases. The first corner closer than 3 × mCircleRadius wins, and the lens flag is
     * set to match.
     */
    private int checkDownpoint(Point downPoint) {
        int i = -1;
        // 左上角
        points[0] = new Point((int) mLeftTopCameraPoint.getX(), (int) (mLeftTopCameraPoint.getY()));
        // 左下角
        points[1] = new Point((int) (mLeftBottomCameraPoint.getX()), (int) (mLeftBottomCameraPoint.getY()));
        // 右上角
        points[2] = new Point((int) (mRightTopCameraPoint.getX()), (int) (mRightTopCameraPoint.getY()));
        // 右下角
        points[3] = new Point((int) (mRightBottomCameraPoint.getX()), (int) (mRightBottomCameraPoint.getY()));
        // i starts at -1 and is incremented before use, so the loop visits indices 0 to 3.
        while (i < points.length) {
            i++;
            if (i >= points.length || i < 0) {
                break;
            }
            if (points[i] != null && downPoint != null) {
                if (getPointDis(points[i], downPoint) < mCircleRadius * 3) {
                    mIsShowCircle = true;
                    // 这里判断放大镜是否显示
                    return i;
                }
            }
        }
        mIsShowCircle = false;
        return -1;
    }

    /**
     * Euclidean distance, truncated toward zero by the int cast.
     */
    public int getPointDis(Point point1, Point point2) {
        int dx = point1.x - point2.x;
        int dy = point1.y - point2.y;
        return (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    }

    /**
     * Draws straight into mBitmapCanvas: the outline first, then the same path filled inversely to
     * shade the area outside the quadrilateral, then the four handles.
     */
    private void drawView(Canvas canvas) {
        Paint areapaint = new Paint();
        areapaint.setAntiAlias(true);
        areapaint.setStyle(Paint.Style.FILL);
        areapaint.setColor(0x88565656);//半透明

        paint = new Paint();
        int strokew = AppUtil.dip2px(mContext, 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#40f2f8"));
        paint.setStrokeWidth(strokew);

        Path drawlinepath = new Path();//设置线框的path
        drawlinepath.moveTo(mLeftTopCameraPoint.getX(), mLeftTopCameraPoint.getY());
        drawlinepath.lineTo(mRightTopCameraPoint.getX(), mRightTopCameraPoint.getY());
        drawlinepath.lineTo(mRightBottomCameraPoint.getX(), mRightBottomCameraPoint.getY());
        drawlinepath.lineTo(mLeftBottomCameraPoint.getX(), mLeftBottomCameraPoint.getY());
        drawlinepath.close();
        mBitmapCanvas.drawPath(drawlinepath, paint);//画线

        drawlinepath.setFillType(Path.FillType.INVERSE_EVEN_ODD);//生成他的反向区域,不加这个会显示线框之内的区域
        mBitmapCanvas.drawPath(drawlinepath, areapaint);//半透明蒙层

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        int layerId = canvas.saveLayer(0, 0, canvasWidth, canvasHeight, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));  //DrawFilter，它可以对绘制的图像进行过滤和抗锯齿等特效处理
        canvas.drawBitmap(bitmap, 0, 0, null);

        paint.setColor(Color.parseColor("#80FFFFFF"));
        paint.setStyle(Paint.Style.FILL);

        // With EVEN_ODD fill, the area where two handle circles overlap stays unfilled.
        Path drawcirclepath = new Path();//调整线框,lefttop,righttop....四个区域的path
        drawcirclepath.addCircle(mLeftTopCameraPoint.getX(),
                mLeftTopCameraPoint.getY(), mCircleRadius, Path.Direction.CW);
        drawcirclepath.addCircle(mRightTopCameraPoint.getX(),
                mRightTopCameraPoint.getY(), mCircleRadius, Path.Direction.CW);
        drawcirclepath.addCircle(mRightBottomCameraPoint.getX(),
                mRightBottomCameraPoint.getY(), mCircleRadius, Path.Direction.CW);
        drawcirclepath.addCircle(mLeftBottomCameraPoint.getX(),
                mLeftBottomCameraPoint.getY(), mCircleRadius, Path.Direction.CW);
        drawcirclepath.setFillType(Path.FillType.EVEN_ODD); //生成调整线框区域
        drawcirclepath.close(); //封闭区域
        mBitmapCanvas.drawPath(drawcirclepath, paint);
        canvas.restoreToCount(layerId); //恢复图层,将层中的图片画到canvas中
    }

    /**
     * Zero means not yet computed; once set, a size stays cached for the life of the view.
     */
    private int mEditPhotoAreaWidth = 0;
    private int mEditPhotoAreaHeight = 0;

    public int getScreenPixelsWidth() {
        if (mEditPhotoAreaWidth == 0) {
            mEditPhotoAreaWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        return mEditPhotoAreaWidth;
    }

    /**
     * Example: a 2340 px display with an 80 px status bar and 100 dp equal to 300 px gives 1960.
     */
    public int getScreenPixelsHeight() {
        if (mEditPhotoAreaHeight == 0) {
            mEditPhotoAreaHeight = mContext.getResources().getDisplayMetrics().heightPixels
                    - CardDetailUtility.getStatusBarHeight(mContext)
                    - AppUtil.dip2px(mContext, 100);
        }
        return mEditPhotoAreaHeight;
    }

    /**
     * Returns the live corner object, so the caller sees later drags without calling again.
     */
    public CameraPoint getmLeftTopCameraPoint() {
        return mLeftTopCameraPoint;
    }

    public CameraPoint getmLeftBottomCameraPoint() {
        return mLeftBottomCameraPoint;
    }

    public CameraPoint getmRightTopCameraPoint() {
        return mRightTopCameraPoint;
    }

    public CameraPoint getmRightBottomCameraPoint() {
        return mRightBottomCameraPoint;
    }

    /**
     * After cancel no further ticks post redraws, and a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    public void closeTimer() {
        mTimer.cancel();
    }

    // 用handler来刷新此画布
    Handler EditCardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from the timer task and triggers onDraw through invalidate.
            switch (msg.what) {
                case 1:
                    invalidate();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
