/*
 * A View that draws a white dashed rectangle outline inset from the screen edges, sized from the
 * whole display's pixel metrics rather than from its own bounds. Paddings are computed in the
 * constructor as fractions of the screen size. onDraw then passes them through dip2px, so they are
 * also multiplied by the density. Each side is stroked as a separate path using a dash pattern
 * whose dashes and gaps are equal.
 */
package cn.meldetro.app.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class DashedLine extends View {
	
	private final String namespace = "http://com.smartmap.driverbook";
	private Context mContext;
	
	/**
	 * These defaults are replaced in the constructor; only dipPad keeps its initial value.
	 */
	private double leftPad = 25;
	private double topPad = 15;
	private double bottomPad = 15;
	/**
	 * Dash and gap length in dp, converted to pixels in onDraw.
	 */
	private float dipPad = (float) 5;
	private float endY;
	private Rect mRect;
	
	
	
	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Example on a 1080x1920 screen with density 3: leftPad = 64.8, which onDraw turns into
		// dip2px(64.8) = 194 px of inset on each side.
		leftPad = mContext.getResources().getDisplayMetrics().widthPixels*0.06;
		topPad = mContext.getResources().getDisplayMetrics().heightPixels*0.03;
		// The extra 100 leaves more room at the bottom than at the top before scaling.
		bottomPad = mContext.getResources().getDisplayMetrics().heightPixels*0.03+100;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		Path mPath = new Path();
		mPath.moveTo(dip2px(leftPad), dip2px(topPad));
		mPath.lineTo(getScreenPixelsWidth()-dip2px(leftPad), dip2px(topPad));
		float repeat = dip2px(dipPad);
		// The intervals array alternates dash and gap of equal length, and phase 1 shifts the
		// pattern start by one pixel. At density 3, repeat = dip2px(5) = 15.
		PathEffect effects = new DashPathEffect(new float[]{repeat, repeat, repeat, repeat}, 1);
		mPaint.setPathEffect(effects);
		canvas.drawPath(mPath, mPaint);
		
		Path mPath1 = new Path();
		mPath1.moveTo(dip2px(leftPad), dip2px(topPad));
		mPath1.lineTo(dip2px(leftPad), getScreenPixelsHeight()-dip2px(bottomPad));
		PathEffect effects1 = new DashPathEffect(new float[]{repeat, repeat, repeat, repeat}, 1);
		mPaint.setPathEffect(effects1);
		canvas.drawPath(mPath1, mPaint);
		
		Path mPath2 = new Path();
		mPath2.moveTo(getScreenPixelsWidth()-dip2px(leftPad), dip2px(topPad));
		mPath2.lineTo(getScreenPixelsWidth()-dip2px(leftPad), getScreenPixelsHeight()-dip2px(bottomPad));
		PathEffect effects2 = new DashPathEffect(new float[]{repeat, repeat, repeat, repeat}, 1);
		mPaint.setPathEffect(effects2);
		canvas.drawPath(mPath2, mPaint);
		
		Path mPath3 = new Path();
		mPath3.moveTo(dip2px(leftPad), getScreenPixelsHeight()-dip2px(bottomPad));
		mPath3.lineTo(getScreenPixelsWidth()-dip2px(leftPad), getScreenPixelsHeight()-dip2px(bottomPad));
		PathEffect effects3 = new DashPathEffect(new float[]{repeat, repeat, repeat, repeat}, 1);
		mPaint.setPathEffect(effects3);
		canvas.drawPath(mPath3, mPaint);
	}
	
	/**
	 * 方法名: dip2px</br> 
	 * 描述: 根据屏幕密度把dip值转换为像素</br>
	 */
	public int dip2px(double dipValue) {
		final float scale = getScreenScale();
		// Adding 0.5 before the int cast rounds positive values to nearest: 5 dp at density 2.625
		// gives 13.625, which becomes 14.
		return (int) (dipValue * scale + 0.5);
	}
	
	/**
	 * 方法名: getScreenScale</br> 
	 * 描述: 返回系统缩放比例</br>
	 */
	public float getScreenScale() {
		// Falls back to a scale of 1 if reading the display metrics throws.
		float scale = 1;
		try {
			DisplayMetrics dms = mContext.getResources().getDisplayMetrics();
			scale = dms.density;
		} catch (Throwable e) {
		}
		return scale;
	}
	
	/**
	 * 方法名: getScreenPixelsWidth</br> 
	 * 描述: 获取像素屏幕宽</br>
	 */
	public int getScreenPixelsWidth() {
		// Whole-display width, not the view's measured width, so the outline assumes the view
		// spans the screen.
		final int w = mContext.getResources().getDisplayMetrics().widthPixels;
		return w;
	}

	/**
	 * 方法名: getScreenPixelsHeight</br> 
	 * 描述: 获取像素屏幕高</br>
	 */
	public int getScreenPixelsHeight() {
		final int h = mContext.getResources().getDisplayMetrics().heightPixels;
		return h;
	}
	
	
}
