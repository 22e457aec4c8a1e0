/*
 * Holds the plain data shared by the wrapping layout: the alignment enums that callers pick, the
 * style settings, the per-line measuring results, and the position and loop state used while
 * measuring and placing children.
 */
package cn.meldetro.module.autolinefeedview;

import android.view.ViewGroup;

// 自动换行布局用到的数据
public class ModData {
	// 横向排列: 左、中、右、平均
	public enum StyleHorizontal {
		LEFT, CENTER, RIGHT, AVERATE
	}

	// 纵向排列: 上、中、下
	public enum StyleVertical {
		TOP, CENTER, BOTTOM
	}

	// 外部设置的样式
	static class DataStyle {
		int spaceWord = 0;
		int spaceLine = 0;
		StyleHorizontal stHori = StyleHorizontal.LEFT;
		StyleVertical stVert = StyleVertical.TOP;
		boolean sameLineHeight = false;
	}

	// 测量结果: 每行的孩子数、行高、剩余宽度
	static class DataWork {
		int[] lineCount;
		int[] lineHeight;
		int[] lineRest;
	}

	// 排列时的当前位置
	static class DataDraw {
		int pxX, pxY;
		int idX, idY;
	}

	// 测量换行时的循环状态
	static class DataLoop {
		ViewGroup father;
		int maxCount, maxWidth;
		int startIndex, startWidth;
		int lineCount, lineHeight, lineRest;
	}
}
