/*
 * Computes and applies a wrapping row layout for a ViewGroup. During measure, getDataWork walks
 * the already measured children in order and fills rows greedily through cutLineEnd and
 * cutChildOne. It records each row's child count, height and leftover width, and fatherHeight
 * turns these into the host's exact height. During layout, layoutChildren walks the same children
 * in the same order and moves a shared DataDraw cursor across each row and then down.
 */
package cn.meldetro.module.autolinefeedview;

import android.view.View;
import android.view.ViewGroup;

public class FunUtility {
	/***********************************************************************************************
	 * Init
	 **********************************************************************************************/

	//	得到宿主的高度
	static int fatherHeight(ViewGroup father, ModData.DataWork work, ModData.DataStyle input) {
		int len = work.lineCount.length;
		int h = father.getPaddingTop() + father.getPaddingBottom();
		// The total is vertical padding, plus every row height, plus one spaceLine between rows:
		// rows of 40, 50 and 40 with spaceLine 10 and padding 8 + 8 give 16 + 20 + 130 = 166.
		if (len > 0) h += input.spaceLine * (len - 1);
		for (int i = 0; i < len; i++) h += work.lineHeight[i];
		return View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
	}

	//	根据测量的数据，排列每个孩子，设置它们的Left和Top
	static void layoutChildren(ViewGroup father, ModData.DataWork work, ModData.DataStyle input) {
		int pxX = father.getPaddingLeft();
		int pxY = father.getPaddingTop();
		int i, index = 0;
		int lineCount, lineHeight, lineRest;
		ModData.DataDraw draw = new ModData.DataDraw();
		draw.pxY = pxY;
		for (i = 0; i < work.lineCount.length; i++) {
			lineCount = work.lineCount[i];
			lineHeight = work.lineHeight[i];
			lineRest = work.lineRest[i];
			draw.pxX = pxX;
			draw.idY = i;

			layoutSpaceFirst(draw, input, lineCount, lineRest);
			for (int j = 0; j < lineCount; j++) {
				draw.idX = j;
				// Children are taken by one running index across all rows, so the child count and
				// order must match the last measure pass.
				layoutChild(father.getChildAt(index++), draw, input, lineHeight);
				layoutSpace(draw, input, lineCount, lineRest);
			}
			layoutSpaceLine(draw, input, lineHeight);
		}
	}

	//	具体排列孩子
	private static void layoutChild(View child, ModData.DataDraw draw
			, ModData.DataStyle input, int lineHeight) {
		int childWidth = View.MeasureSpec.getSize(child.getMeasuredWidth());
		int childHeight = View.MeasureSpec.getSize(child.getMeasuredHeight());
		int l = draw.pxX;
		int r = l + childWidth;
		// This starts as the row's free vertical space: lineHeight 50 and a child of 30 give 20,
		// so CENTER puts the top at pxY + 10 and BOTTOM at pxY + 20.
		int t = lineHeight - childHeight;
		switch (input.stVert) {
			case TOP:
				t = draw.pxY;
				break;
			case CENTER:
				t = draw.pxY + t / 2;
				break;
			case BOTTOM:
				t += draw.pxY;
				break;
			default:
				break;
		}
		int b = t + childHeight;
		child.layout(l, t, r, b);
		draw.pxX += childWidth;
	}

	//	从此孩子到下一个孩子之间的X间距
	private static void layoutSpace(ModData.DataDraw draw, ModData.DataStyle input
			, int lineCount, int lineRest) {
		draw.pxX += input.spaceWord;

		if (lineCount > 1
				&& input.stHori == ModData.StyleHorizontal.AVERATE) {
			// AVERATE spreads the leftover width over the gaps by integer division: 110 spare
			// across 3 children adds 55 per gap, and any remainder stays at the right edge.
			draw.pxX += lineRest / (lineCount - 1);
		}
	}

	//	此行的首个孩子相对于宿主的X
	private static void layoutSpaceFirst(ModData.DataDraw draw, ModData.DataStyle input
			, int lineCount, int lineRest) {
		switch (input.stHori) {
			case CENTER:
				draw.pxX += lineRest / 2;
				break;
			case RIGHT:
				draw.pxX += lineRest;
				break;
			case AVERATE:
				// A lone child has no gap to widen, so it is centred instead.
				if (lineCount == 1) draw.pxX += lineRest / 2;
				break;
			default:
				break;
		}
	}

	//	从此行到下一行之间的Y间距
	private static void layoutSpaceLine(ModData.DataDraw draw, ModData.DataStyle input
			, int lineHeight) {
		draw.pxY += lineHeight;
		draw.pxY += input.spaceLine;
	}

	/***********************************************************************************************
	 * Measure Children
	 **********************************************************************************************/

	//	数据累加的最大一次循环流程
	static ModData.DataWork getDataWork(ViewGroup father
			, int widthMeasureSpec, ModData.DataStyle input) {
		ModData.DataLoop loop = new ModData.DataLoop();
		loop.father = father;
		loop.maxCount = father.getChildCount();
		loop.maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
				- father.getPaddingLeft() - father.getPaddingRight();

		int lineLen = 0;
		// Every row holds at least one child, so the child count bounds the number of rows; the
		// arrays are trimmed to lineLen below.
		int[] lineCount = new int[loop.maxCount];
		int[] lineHeight = new int[loop.maxCount];
		int[] lineRest = new int[loop.maxCount];
		while (cutLineEnd(loop, input)) {
			lineCount[lineLen] = loop.lineCount;
			lineHeight[lineLen] = loop.lineHeight;
			lineRest[lineLen] = loop.lineRest;
			lineLen++;
		}

		if (input.sameLineHeight) {
			int i, maxHeight = 0;
			for (i = 0; i < lineLen; i++)
				if (lineHeight[i] > maxHeight) maxHeight = lineHeight[i];
			for (i = 0; i < lineLen; i++) lineHeight[i] = maxHeight;
		}

		ModData.DataWork work = new ModData.DataWork();
		work.lineCount = new int[lineLen];
		work.lineHeight = new int[lineLen];
		work.lineRest = new int[lineLen];
		System.arraycopy(lineCount, 0, work.lineCount, 0, lineLen);
		System.arraycopy(lineHeight, 0, work.lineHeight, 0, lineLen);
		System.arraycopy(lineRest, 0, work.lineRest, 0, lineLen);
		return work;
	}

	//	得到宿主换一行的循环流程
	private static boolean cutLineEnd(ModData.DataLoop loop, ModData.DataStyle input) {
		if (loop.startIndex < loop.maxCount) {
			loop.startWidth = 0;
			loop.lineCount = 0;
			loop.lineHeight = 0;
			// The extra spaceWord cancels the one subtracted after the row's last child, so
			// lineRest ends as maxWidth minus the widths minus the gaps: with maxWidth 300,
			// spaceWord 10 and children of 80 and 100 it is 310 - 90 - 110 = 110.
			loop.lineRest = loop.maxWidth + input.spaceWord;

			while (cutChildOne(loop, input.spaceWord)) {/*NULL*/}
			return true;
		} else return false;
	}

	//	得到宿主单个孩子的循环流程
	private static boolean cutChildOne(ModData.DataLoop loop, int spaceWord) {
		if (loop.startIndex < loop.maxCount) {
			int tw, th;
			View child = loop.father.getChildAt(loop.startIndex);
			tw = View.MeasureSpec.getSize(child.getMeasuredWidth());
			th = View.MeasureSpec.getSize(child.getMeasuredHeight());
			// Clamping means a lone over-wide child leaves lineRest at 0 rather than a negative
			// value.
			tw = Math.min(tw, loop.maxWidth);
			//	每行至少放一个孩子，过宽的孩子独占一行
			if (loop.lineCount == 0 || loop.startWidth + tw <= loop.maxWidth) {
				loop.startIndex++;
				loop.lineCount++;
				loop.startWidth += tw + spaceWord;
				loop.lineRest -= tw + spaceWord;
				if (th > loop.lineHeight) loop.lineHeight = th;
				return true;
			} else return false;
		} else return false;
	}
}
