/*
 * Gives the clickable children of a container a pressed-state background in one colour, rounding
 * only the corners on the container's outer edge. cutCorner takes the visible children and gives
 * each radii chosen by its position, with inner corners zeroed. buildDrawable turns those radii
 * into a StateListDrawable. In a vertical list, cutCornerSub1 unwraps a child that is a divider
 * wrapper, or splits a nested row again from left to right.
 */
package cn.meldetro.module.quadrangle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class QuadrangleCutCorner {

	private static final ColorDrawable draw_default = new ColorDrawable(Color.TRANSPARENT);
	private static final int[] state_pressed = new int[]{android.R.attr.state_pressed};
	private static final int[] state_default = new int[0];

	private float[] radii;
	private int color;

	public QuadrangleCutCorner(int color, float size) {
		this.color = color;
		this.radii = new float[8];
		for (int i = 0; i < radii.length; i++) {
			radii[i] = size;
		}
	}

	public void cutCorner(ViewGroup ll) {

		float[] arr = radii;
		ArrayList<View> list = getVisibleList(ll);
		int n = list.size();
		// A container with no visible children is hidden; otherwise it is made visible again.
		if (n > 0) {
			ll.setVisibility(View.VISIBLE);
			if (checkHorizontalLinearLayout(ll)) {
				for (int i = 0; i < n; i++) {
					cutCornerSub2(list.get(i), directFromLeft(arr, i, n));
				}
			} else {
				for (int i = 0; i < n; i++) {
					cutCornerSub1(list.get(i), directFromTop(arr, i, n));
				}
			}
		} else {
			ll.setVisibility(View.GONE);
		}
	}
	private void cutCornerSub1(View v, float[] arr) {
		if (checkHorizontalLine(v)) {
			// 带分隔线的纵向布局
			LinearLayout ll = (LinearLayout) v;
			// 获取第二个view
			v = ll.getChildAt(1);
			// 根据arr的值是大于0，还是小于等于0，来设置第一个view的可视
			if (arr[0] > 0) {
				// arr[0] is the top-left radius, which is non-zero only for the first or only
				// visible child. So when size is positive, the divider above the first row is
				// hidden and the others are shown.
				ll.getChildAt(0).setVisibility(View.GONE);
			} else {
				ll.getChildAt(0).setVisibility(View.VISIBLE);
			}
		}

		if (checkClickable(v)) {
			v.setBackgroundDrawable(buildDrawable(arr));
		} else if (v instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) v;
			// 获取可视列表
			ArrayList<View> list = getVisibleList(ll);
			// 循环每个子view
			int n = list.size();
			// Splits this row's radii from left to right. In a first row of three items, only the
			// left item keeps the top-left corner and only the right item the top-right.
			for (int i = 0; i < n; i++) {
				cutCornerSub2(list.get(i), directFromLeft(arr, i, n));
			}
		}
	}

	private void cutCornerSub2(View v, float[] arr) {
		if (checkClickable(v)) {
			v.setBackgroundDrawable(buildDrawable(arr));
		}
	}

	private ArrayList<View> getVisibleList(ViewGroup group) {
		ArrayList<View> list = new ArrayList<View>();
		int n = group.getChildCount();
		for (int i = 0; i < n; i++) {
			View one = group.getChildAt(i);
			if (one.getVisibility() == View.VISIBLE) {
				list.add(one);
			}
		}
		return list;
	}

	private Drawable buildDrawable(float[] arr) {
		Drawable draw_pressed;
		if (arr != null) {
			GradientDrawable gra = new GradientDrawable();
			gra.setColor(color);
			// 设置圆角，顺序：（左上x，左上y）（右上x，右上y）（右下x，右下y）（左下x，左下y）
			gra.setCornerRadii(arr);
			draw_pressed = gra;
		} else {
			draw_pressed = new ColorDrawable(color);
		}

		StateListDrawable draw_list = new StateListDrawable();
		// The pressed entry must come first. A StateListDrawable uses the first matching entry,
		// and the empty state set matches every state, so the transparent default applies only
		// when the view is not pressed.
		draw_list.addState(state_pressed, draw_pressed);
		draw_list.addState(state_default, draw_default);

		return draw_list;
	}

	private static boolean checkClickable(View v) {
		boolean rt = false;
		if (v != null && v.isClickable()) {
			rt = true;
		}
		return rt;
	}

	private static boolean checkHorizontalLine(View v) {
		if (v != null && !v.isClickable() && (v instanceof LinearLayout)) {
			LinearLayout ll = (LinearLayout) v;
			if (ll.getOrientation() == LinearLayout.VERTICAL &&
					ll.getChildCount() == 2) {
				View line = ll.getChildAt(0);
				if (line instanceof TextView) {
					if (line.getBackground() != null) {
						TextView tv = (TextView) line;
						CharSequence c = tv.getText();
						if (c == null || c.length() == 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private static boolean checkHorizontalLinearLayout(ViewGroup ll) {
		boolean rt = false;
		if (ll instanceof LinearLayout) {
			LinearLayout linear = (LinearLayout) ll;
			if (linear.getOrientation() == LinearLayout.HORIZONTAL) {
				rt = true;
			}
		}
		return rt;
	}

	private static float[] directFromTop(float[] in, int i, int n) {
		// A single child keeps the shared radii array itself, with all corners. The first child
		// keeps the top corners, the last keeps the bottom corners, and a middle child gets all
		// zeros.
		if (n != 1) {
			if (i == 0) {
				in = directUpDown(in, false);
			} else if (i == n - 1) {
				in = directUpDown(in, true);
			} else {
				in = new float[8];
			}
		}
		return in;
	}

	private static float[] directFromLeft(float[] in, int i, int n) {
		if (n != 1) {
			if (i == 0) {
				in = directLeftRight(in, false);
			} else if (i == n - 1) {
				in = directLeftRight(in, true);
			} else {
				in = new float[8];
			}
		}
		return in;
	}

	private static float[] directUpDown(float[] in, boolean isDown) {
		float[] out;
		if (in == null) {
			out = null;
		} else {
			out = in.clone();
			for (int i = 0; i < out.length; i++) {
				// Indices 0–3 are the top corners and 4–7 the bottom ones; isDown false zeroes
				// 4–7, and isDown true zeroes 0–3.
				if (i < 4 == isDown) {
					out[i] = 0;
				}
			}
		}
		return out;
	}

	private static float[] directLeftRight(float[] in, boolean isRight) {
		float[] out;
		if (in == null) {
			out = null;
		} else {
			out = in.clone();
			for (int i = 0; i < out.length; i++) {
				// 3 minus (int) Math.abs(i - 3.5) maps i = 0..7 to 0,1,2,3,3,2,1,0, which is below
				// 2 for 0, 1, 6 and 7, the left corners. isRight false zeroes the right corners at
				// 2–5, and isRight true zeroes the left ones.
				if (3 - (int) Math.abs(i - 3.5) < 2 == isRight) {
					out[i] = 0;
				}
			}
		}
		return out;
	}

}
