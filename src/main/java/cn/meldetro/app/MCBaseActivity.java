/*
 * Shared base for the app's screens: it hides the title bar, tints the status bar, reports resume
 * and pause to Umeng analytics and runs the lock-pattern check in onResume. On each onStart it
 * passes the event to the registered StackElement objects, then binds the optional header buttons
 * to hooks that subclasses can override. It also keeps one reusable progress dialog and one
 * reusable error dialog per activity, and has helpers that hide the soft keyboard when the user
 * touches outside the editing views.
 */
package cn.meldetro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.meldetro.app.carddetail.view.PhotoViewPager;
import cn.meldetro.app.managemultypeople.SlipButton;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.framework.core.BaseActivity;
import cn.meldetro.module.logutil.LogUtil;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

// 通用界面一些界面行为
public abstract class MCBaseActivity extends BaseActivity implements DefineFace {
	public MCApplication	mcApp;
	private ProgressDialog mumDlg;
	private AlertDialog errorDlg;
	/**
	 * getClass().toString() gives "class " plus the full name, so these fields hold that exact
	 * form; onCreate compares against them to skip the status-bar tint for the camera, welcome and
	 * flash screens.
	 */
	private String cameraClass = "class cn.meldetro.app.camera.ActivityCamera";
	private String welcomeClass = "class cn.meldetro.app.activity.ActivityWelcome";
	private String flashClass = "class cn.meldetro.app.ActivityFlash";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before any content view is set; the subclasses shown call setContentView
		// only after super.onCreate returns, so the request is in time.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mcApp = (MCApplication) getApplication();
		if (!getClass().toString().equals(cameraClass) && !getClass().toString().equals(welcomeClass) && !getClass().toString().equals(flashClass)){
			setStatusbarColor(Color.parseColor("#01a9f0"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (StackElement one : stackArr) {
			one.onStart();
		}
		// Runs on every start, after subclasses have set their layout in onCreate, so the header
		// views exist; running it again just replaces the same click listeners.
		initView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (StackElement one : stackArr) {
			one.onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String className = getClass().getSimpleName().toString();
		LogUtil.print("className = " + className);
		//当启动的activity是ActivityFlash或者是ActivityLockPattern的时候，不进行接下来的操作
		if (("ActivityFlash").equals(getClass().getSimpleName().toString()+"") || ("ActivityLockPattern").equals(getClass().getSimpleName().toString()+"")){
			return;
		}else{
			//运用手势处理后台问题
			mcApp.lockPatternUtil.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Each header view is optional: a layout without that id gets null from findViewById and is
	 * skipped, so a screen includes only the buttons it uses.
	 */
	private void initView() {
		View backBtn = findViewById(R.id.goback);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBackButtonClick();
				}
			});
		}

		View rightImgBtn = findViewById(R.id.rightImageButton);
		if (rightImgBtn != null) {
			rightImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightImgBtnClick();
				}
			});
		}

		View rightBtn = findViewById(R.id.rightTextButton);
		if (rightBtn != null) {
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightBtnClick();
				}
			});
		}
	}

	/**
	 * Elements are only ever added, so each stays registered and gets onStart and onStop for the
	 * whole life of the activity.
	 */
	private ArrayList<StackElement> stackArr = new ArrayList<StackElement>();

	public void addStackElement(StackElement elm) {
		stackArr.add(elm);
	}

	/**
	 * title and message may each be a String or an Integer string-resource id; when both resolve
	 * to null nothing is shown. The first call creates an indeterminate, cancelable dialog, and
	 * later calls reuse it with the new texts and cancel listener.
	 */
	public void mumShow(Object title, Object message, DialogInterface.OnCancelListener cancelListener) {
		String strTitle = obj2Str(title);
		String strMessage = obj2Str(message);
		if (strTitle == null && strMessage == null) {
			return;
		}
		if (mumDlg == null) {
 			mumDlg = ProgressDialog.show(this, strTitle, strMessage, true, true, cancelListener);
		} else {
			mumDlg.setOnCancelListener(cancelListener);
			mumDlg.setTitle(strTitle);
			mumDlg.setMessage(strMessage);
			mumDlg.show();
		}
	}

	public void mumDismiss() {
		if (mumDlg != null) {
			mumDlg.dismiss();
		}
	}

	/**
	 * Any other type gives null, so for example a Long id is not looked up.
	 */
	private String obj2Str(Object obj) {
		String rt = null;
		if (obj instanceof String) {
			rt = (String) obj;
		} else if (obj instanceof Integer) {
			rt = getString((Integer) obj);
		}
		return rt;
	}

	public void netDlgShow(String title, RtBase rt, DialogInterface.OnClickListener retry) {
		String errinfo = null;
		String errcode = null;
		if (rt != null) {
			errinfo = rt.errinfo;
			errcode = rt.errcode;
		}
		netDlgShow(title, errinfo, errcode, retry);
	}

	/**
	 * The message is errinfo, then the error_code label, then the code in braces: errinfo
	 * "timeout", label "E:" and code "42" give "timeoutE:{42}". A null or empty code shows errinfo
	 * alone, and a null title or errinfo falls back to a string resource.
	 */
	public void netDlgShow(String title, String errinfo, String errcode, DialogInterface.OnClickListener retry) {
		if (isFinishing()) {
			return;
		}
		if (title == null) {
			title = getString(R.string.some_error);
		}
		if (errinfo == null) {
			errinfo = getString(R.string.no_network);
		}
		String show = getString(R.string.error_code);
		String message;
		if (errcode != null && errcode.length() > 0) {
			message = String.format("%s%s{%s}", errinfo, show, errcode);
		} else {
			message = errinfo;
		}
		// The dialog is built only once, and that first build fixes which buttons exist; later
		// calls retitle it and hide or rebind the negative retry button.
		if (errorDlg == null) {
			AlertDialog.Builder bu = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null);
			if (retry != null) {
				bu.setNegativeButton(R.string.retry, retry);
			}
			errorDlg = bu.show();
			LogUtil.print("dlg创建");
		} else {
			LogUtil.print("dlg存在");
			errorDlg.setTitle(title);
			errorDlg.setMessage(message);
			errorDlg.show();
			Button positivebtn = errorDlg.getButton(DialogInterface.BUTTON_POSITIVE);
			Button negativeBtn = errorDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (retry == null) {
				negativeBtn.setVisibility(View.GONE);
			} else {
				errorDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "", retry);
				negativeBtn.setVisibility(View.VISIBLE);
				negativeBtn.setText(R.string.retry);
				// Copies OK's layout weight onto the retry button so both carry the same weight,
				// but only when both use LinearLayout params.
				put1to2(positivebtn, negativeBtn);
			}
		}
	}
	private static void put1to2(View v1, View v2) {
		ViewGroup.LayoutParams p1 = v1.getLayoutParams();
		ViewGroup.LayoutParams p2 = v2.getLayoutParams();
		if (p1 instanceof LinearLayout.LayoutParams && p2 instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) p2).weight = ((LinearLayout.LayoutParams) p1).weight;
			v2.setLayoutParams(p2);
		}
	}

	/**
	 * Default action for the goback header view; subclasses can override it.
	 */
	protected void goBackButtonClick() {
		finish();
	}

	protected void rightImgBtnClick() {
	}

	protected void rightBtnClick() {
	}

	public interface StackElement {
		void onStart();

		void onStop();
	}
	/**
	 * Has an effect only on API 19 and later. The translucent status bar lets content draw under
	 * it, so fitsSystemWindows on the root pads the content back below the bar, and the tint
	 * manager paints the color behind it.
	 */
	public void setStatusbarColor(int color){
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View view = window.getDecorView().getRootView();
			view.setFitsSystemWindows(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
		}
	   }
	/**
	 * 隐藏输入法
	 * @param activity
	 */
	
	public static void hideSoftKeyboard(Activity activity) {
		// Uses the focused view's window token; when nothing has focus the call is skipped.
		InputMethodManager inputMethodManager =  (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    if (inputMethodManager != null && activity!=null && activity.getCurrentFocus() != null) {
	        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	/**
	 * Walks the whole tree under view and gives every view except EditText, SurfaceView,
	 * PhotoViewPager and SlipButton a touch listener that hides the keyboard. This replaces any
	 * touch listener those views already had, while the excluded types keep their own.
	 */
	public void keyboardHide(View view){
		//设置除了编辑区意外的区域隐藏键盘
		if(!(view instanceof EditText) && !(view instanceof SurfaceView) && !(view instanceof PhotoViewPager)
				&& !(view instanceof SlipButton)){
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.v("instanceof", view.getClass().getName());
					hideSoftKeyboard(MCBaseActivity.this);
	                // Returning false leaves the touch unconsumed, so the view's normal click and
	                // scroll handling still runs.
	                return false;
	            }

	        });
	    }

	   //递归处理所有子视图
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            keyboardHide(innerView);
	        }
	    }
	}
}
