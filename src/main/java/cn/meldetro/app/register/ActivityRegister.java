/*
 * Runs phone-number registration as three stacked layouts: phone number, captcha and password. The
 * buttons and captcha views are wired to RegisterPhoneNum, RegisterCaptcha and RegisterPassword,
 * each given this activity. showViewByStep slides one layout out and another in. When the incoming
 * animation ends, that step's field gets focus and the keyboard, and the captcha step also
 * restarts the countdown. Back steps one layout back, and the final login goes through LoginTool
 * with the shown account and the password stored by setPwd.
 */
package cn.meldetro.app.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.api.Api;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.common.LoginTool;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegister extends MCBaseActivity implements View.OnClickListener {

	/** 电话号码注册 */
	protected Button register_phonenum_register_btn;
	/** 密码完成注册 */
	protected Button register_completed_btn;
	/** 重新发送验证码 */
	protected Button resend_captcha_btn;
	/** 电话号码布局 */
	private LinearLayout register_phonenum_ll;
	/** 密码布局 */
	private LinearLayout register_password_ll;
	/** 验证码布局 */
	private LinearLayout register_captcha_ll;
	/** 电话号码 */
	public EditText register_phonenum_et;
	/** 验证码 */
	public EditText register_verify_captcha_et;
	/** 密码 */
	public EditText register_password_et;
	/** 可点击的验证码文本 */
	private TextView captchafirst_tv, captchaSecond_tv, captchaThird_tv;
	/** 自定义标题栏 */
	private CommonTopView commonTopView;
	/** 开始计时命令 */
	protected static final int STARTTIMER = 40;
	/** 登陆验证 */
	private LoginTool loginTool;

	/** 命令 */
	protected static final int HTTP_SUCCESS = 0;
	/** 命令 */
	protected static final int HTTP_FAILED = 1;

	/** 电话号码布局命令 */
	protected static final int PHONENUM = 1;
	/** 密码布局命令 */
	protected static final int PASSWORD = 3;
	/** 验证码布局命令 */
	protected static final int CAPTCHA = 2;

	/** 注册密码 */
	private String pwd;

	/** 总的布局集合 */
	protected List<LinearLayout> viewList = new ArrayList<LinearLayout>();
	/** 验证码集合 */
	public List<TextView> verifyList = new ArrayList<TextView>();
	/** 验证码输入与倒计时处理 */
	private RegisterCaptcha registerCaptcha;

	/** 是否显示前进布局 */
	private boolean isShowNext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

	}

	@Override
	public void initViews() {
		// init must run first: set() attaches listeners to the views and to the RegisterCaptcha
		// that init creates.
		init();
		set();
	}

	@Override
	public void initData() {
		// Insertion order defines the steps: index 0 phone, 1 captcha, 2 password. This matches
		// the 1-based PHONENUM, CAPTCHA and PASSWORD constants that moveIn and moveOut subtract
		// one from.
		viewList.add(register_phonenum_ll);
		viewList.add(register_captcha_ll);
		viewList.add(register_password_ll);
		loginTool = new LoginTool(this);
		loginTool.isRegister = true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_start_use_btn:
			// Logs in with the account shown on the user object and the password stored by setPwd;
			// pwd is still null if setPwd was never called.
			loginTool.onLogin(mcApp.user.user_account_show, pwd);
			break;

		default:
			break;
		}
	}

	/** 登陆验证 */
	public void startUse() {
		loginTool.onLogin(mcApp.user.user_account_show, pwd);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Back always re-enables the forward flag before stepping back.
		isShowNext = true;
		int visibleView = getVisibleView();
		// getVisibleView gives a 0-based index while showViewByStep takes 1-based steps. With the
		// password layout visible (index 2) the call is showViewByStep(3, 2), sliding password out
		// and captcha back in. On the phone step (index 0), or with nothing shown, back leaves the
		// activity.
		if (visibleView > 0) {
			showViewByStep(visibleView + 1, visibleView);
		} else {
			super.onBackPressed();
		}
	}

	protected void showViewByStep(int currentview, int nextview) {
		// Direction follows the step numbers: moving forward slides right to left and moving back
		// slides left to right, while equal steps do nothing.
		if (currentview < nextview) {
			moveOut(currentview, R.anim.register_view_out_from_right_to_left);
			moveIn(nextview, R.anim.register_view_in_from_right_to_left);
		}
		if (currentview > nextview) {
			moveOut(currentview, R.anim.register_view_out_from_left_to_right);
			moveIn(nextview, R.anim.register_view_in_from_left_to_right);
		}
	}

	/** 设置注册密码 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * 是否显示下一页
	 */
	public boolean isShowNext() {
		return isShowNext;
	}

	/**
	 * 设置是否显示下一页
	 */
	public void setIsShowNext(boolean isShowNext) {
		this.isShowNext = isShowNext;
	}

	/**
	 * 各控件的初始化
	 */
	private void init() {
		registerCaptcha = new RegisterCaptcha(this);
		register_phonenum_ll = (LinearLayout) findViewById(R.id.register_phonenum);
		register_captcha_ll = (LinearLayout) findViewById(R.id.register_captcha);
		register_password_ll = (LinearLayout) findViewById(R.id.register_password);
		register_phonenum_register_btn = (Button) findViewById(R.id.register_phonenum_register_btn);
		resend_captcha_btn = (Button) findViewById(R.id.register_resend_captcha_btn);
		register_completed_btn = (Button) findViewById(R.id.register_password_register_btn);
		register_phonenum_et = (EditText) findViewById(R.id.register_phonenum_et);
		register_verify_captcha_et = (EditText) findViewById(R.id.register_verify_et);
		register_password_et = (EditText) findViewById(R.id.register_password_et);
		// 文本变化的监听事件，
		ChangedListener register_password = new ChangedListener(
				register_password_et);
		register_password_et.addTextChangedListener(register_password);
		captchafirst_tv = (TextView) findViewById(R.id.register_captcha_first_tv);
		captchaSecond_tv = (TextView) findViewById(R.id.register_captcha_second_tv);
		captchaThird_tv = (TextView) findViewById(R.id.register_capcha_third_tv);

		showKeyBoard(register_phonenum_et);

		verifyList.add(captchafirst_tv);
		verifyList.add(captchaSecond_tv);
		verifyList.add(captchaThird_tv);
		initTopView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the RegisterCaptcha timer started when the captcha step appears; registerCaptcha
		// is null only if init never ran.
		if(registerCaptcha!=null){
			registerCaptcha.cancelTimer();
		}
	}
	/**
	 * 标题栏的初始化
	 */
	private void initTopView() {
		commonTopView = (CommonTopView) findViewById(R.id.activity_register_top_view);
		commonTopView.setTitle("手机注册");
		commonTopView.setGoBackVisible(true);
		commonTopView.setGoBackClick(true);

	}

	/**
	 * 点击事件，文本变化的事件
	 */
	private void set() {
		register_phonenum_register_btn
				.setOnClickListener(new RegisterPhoneNum(this));
		// The one RegisterCaptcha instance is the click listener for the resend button and all
		// three captcha text views, and the text watcher for the captcha field.
		resend_captcha_btn.setOnClickListener(registerCaptcha);
		register_completed_btn
				.setOnClickListener(new RegisterPassword(this));
		register_verify_captcha_et.addTextChangedListener(registerCaptcha);
		captchafirst_tv.setClickable(true);
		captchaSecond_tv.setClickable(true);
		captchaThird_tv.setClickable(true);
		captchafirst_tv.setOnClickListener(registerCaptcha);
		captchaSecond_tv.setOnClickListener(registerCaptcha);
		captchaThird_tv.setOnClickListener(registerCaptcha);
	}

	/**
	 * 返回当前可见的view的下标
	 * 
	 */
	private int getVisibleView() {
		// Picks the first layout in viewList that isShown reports, or -1 when none is; isShown
		// also requires every ancestor to be visible.
		int visibleView = -1;
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i).isShown()) {
				visibleView = i;
				break;
			}
		}
		return visibleView;
	}

	/**
	 * 让指定布局移出屏幕
	 * 
	 */
	private void moveOut(int currentview, int anim_id) {
		// currentview is a 1-based step number, so step 1 maps to viewList index 0.
		final View view = viewList.get(currentview - 1);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), anim_id);
		view.setAnimation(animation);

		animation.setAnimationListener(new RegisterAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The layout is hidden only when the exit animation ends, so it stays drawn while
				// sliding out.
				view.setVisibility(android.view.View.GONE);
			}
		});
	}

	/**
	 * 让指定布局移入屏幕
	 * 
	 * @param nextview
	 *            指定的布局编号（从1开始）
	 */
	private void moveIn(final int nextview, int anim_id) {
		final View view = viewList.get(nextview - 1);
		// Made visible before the animation is attached, so it is drawn while sliding in.
		view.setVisibility(android.view.View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), anim_id);
		view.setAnimation(animation);

		// 动画结束后让对应输入框获得焦点并弹出软键盘
		animation.setAnimationListener(new RegisterAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Entering the captcha step clears any earlier code and starts the countdown; each
				// step then focuses its own field.
				if (nextview == CAPTCHA) {
					register_verify_captcha_et.setText("");
					Api.showKeyBoard(ActivityRegister.this,register_verify_captcha_et);
					registerCaptcha.startCountDown();
					showKeyBoard(register_verify_captcha_et);
				} else if (nextview == PHONENUM) {
					Api.showKeyBoard(ActivityRegister.this,register_phonenum_et);
					showKeyBoard(register_phonenum_et);
				} else if (nextview == PASSWORD) {
					Api.showKeyBoard(ActivityRegister.this,register_password_et);
					showKeyBoard(register_password_et);
				}
			}
		});
	}

	/**
	 * 展示软键盘
	 * 
	 * @param editText
	 *            当前可用的文本输入控件
	 */
	public void showKeyBoard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state rather than forcing it open, so calling it
		// while the keyboard is shown hides it.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		editText.setFocusable(true);
		editText.requestFocus();
	}

	/**
	 * 动画的监听
	 * 
	 */
	private abstract class RegisterAnimationListener implements
			Animation.AnimationListener {

		/**
		 * Empty start and repeat callbacks let each use override only onAnimationEnd.
		 */
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public abstract void onAnimationEnd(Animation animation);

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * 
	 * 文本改变事件
	 */
	class ChangedListener implements TextWatcher {

		private EditText editText;

		public ChangedListener(EditText et) {
			this.editText = et;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit makes the cursor visible again in the watched field.
			editText.setCursorVisible(true);
		}

		public void afterTextChanged(Editable s) {
		}
	}

}
