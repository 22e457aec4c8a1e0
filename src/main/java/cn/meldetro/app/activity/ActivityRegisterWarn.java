/*
 * Shows the pre-registration choice page: one button opens the registration page, and the other
 * starts the login page for a result. A successful login then closes this page as well.
 */
package cn.meldetro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.register.ActivityRegister;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.widget.CommonTopView;

/**
 * 注册前提示页面
 */
public class ActivityRegisterWarn extends MCBaseActivity implements View.OnClickListener
{
	/**
	 * Request code that links the login launch in onClick to the check in onActivityResult, so
	 * both must use this same value.
	 */
	private final int REQUEST_RETAKE_LOGIN = 33;
	private CommonTopView commonTopView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_login_warn);
	}
	
	@Override
	public void initViews()
	{
		Button registerbtn = (Button)findViewById(R.id.register_btn);
		Button loginbtn = (Button)findViewById(R.id.login_btn);
		registerbtn.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		initTopView();
	}
	
	@Override
	public void initData()
	{
		
	}
	public void initTopView() {
		commonTopView = (CommonTopView) findViewById(R.id.register_login_warn_top_view);
		commonTopView.setTitle("注册");
		commonTopView.setGoBackVisible(true);
		commonTopView.setGoBackClick(true);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.register_btn: //注册
			showActivity(ActivityRegister.class);
			break;
		case R.id.login_btn: //登录
			Intent settingLogin = new Intent(this, ActivityLogin.class);
			// Started for a result, unlike registration, so that a successful login can also close
			// this page.
			startActivityForResult(settingLogin, REQUEST_RETAKE_LOGIN);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_RETAKE_LOGIN:
				// Any result other than RESULT_OK, such as backing out of login, leaves this page
				// open.
				if(resultCode == RESULT_OK)
				{
					finish();
				}
				break;
		}
	}
	
}
