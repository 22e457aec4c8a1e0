/*
 * Builds a dialog whose content is the customprogress_dialog layout, centred inside padded nested
 * LinearLayouts at least 34dp tall. The content width is the screen width minus 52dp. show is
 * overridden with an empty body, so every call to show on this class, including the one in
 * initView, does nothing.
 */
package cn.meldetro.module.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.DeviceUtil;

public class CustomProgressDialog extends AlertDialog {

	private int mViewHeight;
	private int mPaddingH;
	private int mPaddingV;

	public CustomProgressDialog(MCBaseActivity activity) {

		super(activity, R.style.custom_progress_dialog);

		// The dip sizes are converted to pixels once here and reused by initView, which must run
		// after these assignments.
		mViewHeight = DeviceUtil.dip2px(activity, 34);
		mPaddingH = DeviceUtil.dip2px(activity, 24);
		mPaddingV = DeviceUtil.dip2px(activity, 10);

		setOwnerActivity(activity);

		initView(activity);
	}

	private void initView(Activity activity) {

		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.setMinimumHeight(mViewHeight);

		LinearLayout layout1 = new LinearLayout(activity);
		layout1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout1.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
		layout1.setGravity(Gravity.CENTER);

		layout.addView(layout1);

		layout1.addView(LayoutInflater.from(activity).inflate(
				R.layout.customprogress_dialog, null));

		// For example, a screen 1080 px wide at density 3 gives 1080 - 52 * 3 = 924 px.
		int contentViewWidth = (int) (DeviceUtil.getScreenPixelsWidth(activity) - 52 * DeviceUtil.getScreenDensity(activity));

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(contentViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);

		// This dispatches to the empty override below.
		if (activity != null && !activity.isFinishing()) {

			show();
		}
        setContentView(layout, lp);
		// Touches outside the dialog do not cancel it.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void show() {}
}
