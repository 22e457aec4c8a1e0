/*
 * Lays children out left to right and wraps them onto a new row when the width runs out. onMeasure
 * measures each child, has FunUtility split the children into rows and sizes itself to fit.
 * onLayout then places the children from that stored row data, using the spacing and alignment
 * held in input.
 */
package cn.meldetro.module.autolinefeedview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AutoLinefeedView extends ViewGroup {
	private ModData.DataStyle input = new ModData.DataStyle();
	/**
	 * Holds the rows from the latest onMeasure. While it is null, onLayout places nothing.
	 */
	private ModData.DataWork work = null;

	public AutoLinefeedView(Context context) {
		super(context);
	}

	public AutoLinefeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLinefeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (work != null)
			FunUtility.layoutChildren(this, work, input);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//	1.Measure Child
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		//	2.Loop ChangeLine
		work = FunUtility.getDataWork(this, widthMeasureSpec, input);

		//	3.Define Father Size
		super.onMeasure(widthMeasureSpec
				, FunUtility.fatherHeight(this, work, input));
	}

	/**
	 * 设置间距(像素)
	 */
	public void setSpacePx(int spaceWord, int spaceLine) {
		input.spaceWord = spaceWord;
		input.spaceLine = spaceLine;
	}

	/**
	 * 设置间距(DIP)
	 */
	public void setSpaceDip(float spaceWord, float spaceLine) {
		float density = this.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8px.
		input.spaceWord = (int) (spaceWord * density + 0.5f);
		input.spaceLine = (int) (spaceLine * density + 0.5f);
	}

	/**
	 * 样式包括：
	 * 横向排列：左、中、右、平均
	 * 纵向排列：上、中、下
	 * 每行等高：否、是
	 */
	public void setStyle(ModData.StyleHorizontal stH
			, ModData.StyleVertical stV, boolean sameLH) {
		// A null style falls back to LEFT or TOP.
		stH = (stH == null ? ModData.StyleHorizontal.LEFT : stH);
		stV = (stV == null ? ModData.StyleVertical.TOP : stV);

		input.stHori = stH;
		input.stVert = stV;
		input.sameLineHeight = sameLH;
	}
}
