/*
 * TextView that passes its size changes to a SizeChangeListener by posting itself to the view's
 * message queue, not by calling the listener during layout. onSizeChanged stores the four sizes in
 * fields and run reads them, so when several changes come before the posts run, each run reports
 * the latest values.
 */
package cn.meldetro.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SizeListener extends TextView implements Runnable {

	public interface SizeChangeListener {
		void onSizeChanged (int w, int h, int oldw, int oldh);
	}
	
	int w;
	int h;
	int oldw;
	int oldh;
	SizeChangeListener listener;
	
	public SizeListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SizeListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeListener(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without a listener, sizes are neither stored nor posted.
		if (listener != null) {
			this.w = w;
			this.h = h;
			this.oldw = oldw;
			this.oldh = oldh;
			post(this);
		}
	}

	@Override
	public void run() {
		// Checked again because the listener may be cleared between the post and the run.
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setOnSizeListener(SizeChangeListener listener) {
		this.listener = listener;
	}
}
