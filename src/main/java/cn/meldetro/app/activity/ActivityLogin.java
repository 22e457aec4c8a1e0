/*
 * Login screen: the account field is filled from the shared user object, and the entered values go
 * to LoginTool once the network and empty-field checks pass. Both the header's forget button and
 * the right text button hook open ActivityResendPwd. A receiver registered at runtime closes the
 * screen when a "close" broadcast arrives. The activity is also the click listener for the network
 * dialogs, where one button retries login and another opens the wireless settings.
 */
package cn.meldetro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.common.LoginTool;
import cn.meldetro.app.register.ActivityRegister;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.party.PartyApi;
import cn.meldetro.module.widget.CommonTopView;

public class ActivityLogin extends MCBaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	private EditText account_et;
	private EditText password_et;
	private Button login_btn;
	private Button register_btn;
	private LoginTool loginTool;
	private CloseMyself	mReceiver;

	// 自定义头部
	private CommonTopView commonTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initViews() {
		account_et = (EditText) findViewById(R.id.login_account_et);
		password_et = (EditText) findViewById(R.id.login_password_et);
		account_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					account_et.setHint("");
				}else{
					account_et.setHint(R.string.activity_login_phonenum);
				}
			}
		});
		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					password_et.setHint("");
				}else{
					password_et.setHint(R.string.activity_login_password);
				}
			}
		});
		login_btn = (Button) findViewById(R.id.login_login_btn);
		register_btn = (Button) findViewById(R.id.login_register_btn);
		// 自定义头部
		initTopView();
	}

	// 自定义头部
	public void initTopView() {
		commonTopView = (CommonTopView) findViewById(R.id.activity_login_top);
		commonTopView.setTitle("登录");
		commonTopView.setGoBackVisible(true);
		commonTopView.setGoBackClick(true);

		// 设置右上角文本
		commonTopView.setForgetPsdTitle(R.string.forget_password);
		// These clicks come to this activity's onClick, which handles them in the
		// rightForgetPsdButton case.
		commonTopView.getForgetPsdButton().setOnClickListener(this);
		// 忘记密码
		commonTopView.setRightButtonClick(true);

	}

	// 右上角文本事件
	@Override
	protected void rightBtnClick() {
		showActivity(ActivityResendPwd.class);
	}

	@Override
	public void initData() {
		account_et.setText(mcApp.user.user_account_show);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		loginTool = new LoginTool(this);
		// 初始化广播接收
		initBroadcast();
		PartyApi.setRegister(register_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_btn:
			login();
			break;
		case R.id.login_register_btn:
			showActivity(ActivityRegister.class);
			break;
		case R.id.rightForgetPsdButton:
			showActivity(ActivityResendPwd.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case DialogInterface.BUTTON_POSITIVE:
			login();
			break;
		default:
			break;
		}
	}

	private void login() {
		if (!UsefulApi.checkNetworkState(this)) {
			return;
		}
		if (checkInputData()) {
			// Both values are trimmed, so surrounding spaces are not passed to LoginTool.
			loginTool.onLogin(account_et.getText().toString().trim(), password_et.getText().toString().trim());
		}
	}

	/**
	 * The account is checked first, so when both fields are empty only the account prompt appears.
	 */
	private boolean checkInputData() {
		boolean valid = false;
		if (TextUtils.isEmpty(account_et.getText().toString().trim())) {
			showDialog("提示", "请输入账号", null, null, "好的", null, null, null, null);
		} else if (TextUtils.isEmpty(password_et.getText().toString().trim())) {
			showDialog("提示", "请输入密码", null, null, "好的", null, null, null, null);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * A null info shows a fixed message about turning on Wi-Fi or mobile data; any other info is
	 * not shown, and the dialog has only the title and the retry and settings buttons.
	 */
	private void showAlertDialog(String info) {
		if (info == null) {
			showDialog("检查网络", "登录需要联网。请打开Wi-Fi或移动数据。", null, null, "重试", "设置网络", null, this, null);
		} else {
			showDialog("检查网络", null, null, null, "重试", "设置网络", null, this, null);
		}
	}

	/** 初始化广播 */
	public void initBroadcast() {
		// The null check keeps the receiver from being registered twice if initData runs again.
		if (mReceiver == null) {
			mReceiver = new CloseMyself();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("close");
			registerReceiver(mReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// A null receiver means initBroadcast never registered one, so there is nothing to
		// unregister.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/** 监控编辑框的变化，及时设置光标是否可见 */
	class ChangedListener implements TextWatcher {
		/**
		 * Makes the watched field's cursor visible again each time its text changes.
		 */
		private EditText editText;

		public ChangedListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			editText.setCursorVisible(true);
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	}

	/** 收到close广播时关闭本界面 */
	public class CloseMyself extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to the "close" action, so any such broadcast that
			// reaches this receiver finishes the screen.
			if (intent.getAction().equals("close")) {
				ActivityLogin.this.finish();
			}
		}
	}

}
