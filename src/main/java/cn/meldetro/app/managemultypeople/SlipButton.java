/*
 * A toggle switch drawn as a rounded track with a round knob, right-aligned in its bounds.
 * Clicking toggles it through CompoundButton. setChecked notifies the custom listener only when
 * the state actually changes.
 */
package cn.meldetro.app.managemultypeople;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

/**
 * 滑动开关: 点击切换开/关, 画在控件右侧.
 */
public class SlipButton extends CompoundButton {
	public interface OnChangedListener {
		void OnChanged(View view, boolean CheckState);
	}

	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the view clickable so a click toggles the checked state.
		setClickable(true);
	}

	// 开关变化时回调; 监听者同时是 CompoundButton.OnCheckedChangeListener 时也收到 onCheckedChanged
	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
		// This replaces any earlier OnCheckedChangeListener, and sets none when the listener is
		// not one.
		setOnCheckedChangeListener(l instanceof OnCheckedChangeListener ? (OnCheckedChangeListener) l : null);
	}

	@Override
	public void setChecked(boolean checked) {
		// The old state is read before super.setChecked changes it, so setting the same value does
		// not call the listener.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed && listener != null) {
			listener.OnChanged(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is 50x30dp, adjusted to the parent's constraints by resolveSize.
		setMeasuredDimension(resolveSize(dp(50), widthMeasureSpec), resolveSize(dp(30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track is capped at 50x30dp, pinned to the right edge and centred vertically. For
		// example, at density 2 with h = 60px, r is 30 and the knob radius is 30 - 4 = 26. The
		// knob sits at the right end when checked and at the left end otherwise.
		int w = Math.min(getWidth(), dp(50));
		int h = Math.min(getHeight(), dp(30));
		float left = getWidth() - w;
		float top = (getHeight() - h) / 2f;
		float r = h / 2f;
		rect.set(left, top, left + w, top + h);
		paint.setColor(isChecked() ? Color.parseColor("#01a9f0") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isChecked() ? left + w - r : left + r, top + r, r - dp(2), paint);
	}

	private int dp(float dip) {
		// Converts dp to pixels, rounding to the nearest pixel.
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}
}
