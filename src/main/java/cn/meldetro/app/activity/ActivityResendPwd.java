/*
 * Forgotten-password page: the user types the phone number used at registration, and the button
 * sends it to the find-password request once the network and number checks pass. The reply is
 * handled on the UI thread. Success shows a toast naming the number from the account field and
 * closes the page; failure shows the server's error text or a communication-failure toast.
 */
package cn.meldetro.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.widget.CommonTopView;

import java.util.regex.Pattern;

/**
 * 忘记密码：输入注册时的手机号，请求发送账户信息。
 */
public class ActivityResendPwd extends MCBaseActivity implements View.OnClickListener 
{
	private String account;//请求时提交的手机号
	private CommonTopView commonTopView;
	private Button resendPwdBtn;
	private EditText accountEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_resendpwd);
	}

	@Override
	public void initViews() {
		resendPwdBtn = (Button) findViewById(R.id.resendpwd_resendpwd_btn);
		accountEt  = (EditText) findViewById(R.id.resendpwd_account_et);
	    // Clears the hint while the field has focus and puts the phone-number hint back when focus
	    // leaves.
	    accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		  {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					accountEt.setHint("");
				} else
				{
					accountEt.setHint(R.string.activity_login_phonenum);
				}
			
			}
		  });
	  	initTopView();
	}
	

	 
	 public void initTopView(){
	 		commonTopView = (CommonTopView) findViewById(R.id.activity_resendpwd_top_view);
	 		commonTopView.setTitle("忘记密码");
	 		commonTopView.setGoBackVisible(true);
	 		commonTopView.setGoBackClick(true);
	 }

	@Override
	public void initData() {
		// The button's listener is attached here rather than in initViews, so it relies on
		// resendPwdBtn having already been found there.
		resendPwdBtn.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		   case R.id.resendpwd_resendpwd_btn:  //发送密码
			   resendPwd();
			   break;
		   default:
			   break;
			
		}
		
	}
	
	/**
	 * 发送密码
	 */
	private void resendPwd()
	{
		// Leading and trailing spaces are trimmed, so a number pasted with surrounding spaces
		// still passes the pattern check.
		account =  accountEt.getText().toString().trim();
		// The && short-circuits: with no network the number is not checked, no dialog appears and
		// nothing is sent.
		if (UsefulApi.isNetAvailable(this)&&isNumAvailable(account))
		{	
		  	mcApp.httpUtil.requestFindPassword(account,new SameExecute.HttpBack<RtBase>()
		  	{
				@Override
				public void onHttpBack(RtBase rt, int code, String info)
				{
				  doHttpBack(rt);
				}
			    });	
		}
	}
	/**
	 * 忘记密码处理
	 */
	private void doHttpBack(final RtBase rt)
	{
		// Moves to the UI thread so the toasts and finish run there, whichever thread delivers the
		// callback.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (rt != null)
				{
					// A result of 0 means success; any other value shows the server's errinfo
					// text.
					if (rt.result == 0)
					{
						//忘记密码请求成功
						showShortToast("正在将账户信息发送至"+account);
						finish();
					} else
					{
						//忘记密码请求失败
						showShortToast(rt.errinfo);
					}
				} else
				{
					showShortToast("通信失败");
				}
			}
		});
		
	}
	  /**
	   * 提交数据之前判断手机号是否有效
	   */
	  private boolean isNumAvailable(String account)
	  {
		  // Accepts exactly 11 digits starting with 13 to 19. For example, 13812345678 matches,
		  // while 12812345678 or a 10-digit number fails and opens the dialog.
		  Pattern PhonePattern = Pattern.compile("^(13|14|15|16|17|18|19)\\d{9}$");
		  boolean numberIsTrue=true;		  
		  if (!PhonePattern.matcher(account).find())
		   {
			  // The dialog's only button just dismisses it, leaving the typed number in place for
			  // correction.
			  showDialog("请检查手机号码","请检查您输入的手机号码是否有误，目前我们只支持大陆手机。",
				   null, null, "好", null, null, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}, null);
			 numberIsTrue=false;
		  }
		  return numberIsTrue;
	  }

	 /**
	   * 输入内容变化时显示光标
	   */
	  class ChangedListener implements TextWatcher
	  {
		private EditText editText;
		public ChangedListener(EditText editText)
		{
			this.editText = editText;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
			editText.setCursorVisible(true);
		}
		@Override
		public void afterTextChanged(Editable editable)
		{
		}
	}
	                         
}
