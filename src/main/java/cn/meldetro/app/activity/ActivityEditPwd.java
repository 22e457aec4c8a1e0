/*
 * Lets the signed-in user change their password, with field hints hidden while a field has focus.
 * On Done, savePwd checks the network, validates the fields and the repeated entry, then sends the
 * old and new passwords. doHttpBack handles the reply on the UI thread; on success it stores the
 * MD5 of the new password in the shared user object and closes.
 */
package cn.meldetro.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.widget.CommonTopView;

public class ActivityEditPwd extends MCBaseActivity implements View.OnClickListener{
	private EditText pre_pwd_et;
	private EditText new_pwd_et;
	private EditText new_pwd_again;
	private Button done_btn;
	private Handler handler;
	private int id = -1;
	
	//自定义头部
	private CommonTopView commonTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
	}

	@Override
	public void initViews() {
		pre_pwd_et = (EditText) findViewById(R.id.edit_pwd_pre_pwd_et);
		pre_pwd_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					pre_pwd_et.setHint("");
				}else{
					pre_pwd_et.setHint(R.string.input_old_password);
				}
			}
		});
		new_pwd_et = (EditText) findViewById(R.id.edit_pwd_new_pwd_et);
		new_pwd_again = (EditText) findViewById(R.id.edit_pwd_again_pwd_et);
		new_pwd_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					new_pwd_et.setHint("");
				}else{
					new_pwd_et.setHint(R.string.input_new_password);
				}
			}
		});
		new_pwd_again.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					new_pwd_again.setHint("");
				}else{
					new_pwd_again.setHint(R.string.input_new_password);
				}
			}
		});
		done_btn = (Button) findViewById(R.id.edit_pwd_done_btn);
		handler = new Handler();
		
		//自定义头部
		initTopView();
	
	}
	
	 //自定义头部
	public void initTopView(){
		commonTopView = (CommonTopView) findViewById(R.id.activity_edit_pwd_title);
		commonTopView.setTitle("修改密码");
		commonTopView.setGoBackVisible(true);
		commonTopView.setGoBackClick(true);
	}

	@Override
	public void initData() {
		done_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_pwd_done_btn:
			savePwd();
			break;
		}
	}
	
	private void savePwd(){
		//保存密码
		if (!UsefulApi.isNetAvailable(this)){
			return;
		}
		if (checkPwd()){
			String prePwd = pre_pwd_et.getText().toString().trim();
			String newPwd = new_pwd_et.getText().toString().trim();
			String newPwdAgain = new_pwd_again.getText().toString().trim();
			// The repeated entry only has to equal the trimmed new password, so it passes the 6 to
			// 16 length rule whenever the new one does.
			if (newPwdAgain.equals(newPwd)){
				
				// The returned request id is kept in id; the reply goes to doHttpBack, which moves
				// the work onto the UI thread before showing toasts or reading fields.
				id=mcApp.httpUtil.requestChangePassword(prePwd, newPwd, new SameExecute.HttpBack<RtBase>() {
					@Override
					public void onHttpBack(RtBase rt, int code, String info) {
						doHttpBack(rt);
					}
					
				});
			}else{
				showShortToast("两次输入密码不一致");
			}
		}
	}
	
	/**
	 * A result of 0 means success. Otherwise only errcode 305 (wrong old password) and 100 (bad
	 * new-password length) show a message, and other codes show nothing. A null rt is reported as
	 * a communication failure.
	 */
	private void doHttpBack(final RtBase rt){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (rt != null) {
					if (rt.result == 0) {
						// 修改成功，展示成功，回到上一级，本地记录新数据
						showShortToast("修改成功");
						// The new password is read from the field again when the reply arrives and
						// stored as its MD5 hash, not as plain text.
						mcApp.user.user_password = MD5.encode(new_pwd_et.getText().toString().trim());
						finish();
					} else {
						if ("305".equals(rt.errcode)) {
							showShortToast("旧密码输入错误");
						} else if ("100".equals(rt.errcode)) {
							showShortToast("请输入6至16个字符的新密码");
						}
					}
				} else {
					showShortToast("通信失败");
				}
			}
		});
	}

	/**
	 * Both values are trimmed first, so "  abcdef " counts as 6 characters and passes, while
	 * "abc12" (5) fails. An empty old password is reported before the length is checked.
	 */
	private boolean checkPwd(){
		boolean valid = false;
		String oldPwd = pre_pwd_et.getText().toString().trim();
		String newPwd = new_pwd_et.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			showShortToast("旧密码不能为空");
		} else {
			int length = newPwd.length();
			if (length >= 6 && length <= 16) {
				valid = true;
			} else {
				showShortToast("新密码为6~16个字符");
			}
		}
		return valid;
	}
}
