/*
 * Welcome page that gates registration, login and direct use on the stored flag
 * mcApp.isrun.isAgree, which the checkbox writes and saves through PreferencesManager. Login and
 * direct use both run a login test and open the main page on success; registration opens the login
 * page, and the terms link opens ActivityWebView. A reused network alert offers retry, which calls
 * isJumpOtherActivity, or wireless settings, and cancelling it finishes the page. A receiver also
 * finishes the page on a "close" broadcast.
 */
package cn.meldetro.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtOther;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.ctrl.party.PartyApi;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;

/**
 * 欢迎页
 */
public class ActivityWelcome extends MCBaseActivity implements View.OnClickListener,DialogInterface.OnClickListener,DialogInterface.OnCancelListener
{
	private CheckBox checkBox;
	private Button onkey_register_btn,use_direct_btn;
	private TextView register_login_btn,privacy_items_btn;
	/**
	 * isFocus is true only between onStart and onStop. Login-test results that arrive outside that
	 * window show no dialog and open no page.
	 */
	private boolean isGold,isFocus;//是否为Gold账号.
	private Handler handler;
	private CloseMyself mReceiver;
	/**
	 * Built once by showAlertDialog and reused afterwards; onStop dismisses it so it does not stay
	 * up while the page is hidden.
	 */
	private AlertDialog alertDialog =null;
	
	private boolean consent = false; // 是否同意
	/**
	 * 对话框监听器
	 */
	android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
	{		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mcApp.httpUtil.logout();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		ClearTopUtility.clearTopWelcome(this, getIntent());
	}


	@Override
	public void initViews()
	{
		register_login_btn = (TextView)findViewById(R.id.welcome_register_login_btn);
		onkey_register_btn = (Button)findViewById(R.id.welcome_regishter_btn);
		use_direct_btn = (Button)findViewById(R.id.welcome_use_direct_btn);
		privacy_items_btn = (TextView)findViewById(R.id.welcome_privacy_items_btn);
		checkBox = (CheckBox)findViewById(R.id.check_box);
		// Restores the checkbox from the saved flag; only the value 1 counts as agreed.
		checkBox.setChecked(mcApp.isrun.isAgree ==1);//按保存的同意状态设置
	}

	@Override
	public void initData()
	{ 
		register_login_btn.setOnClickListener(this);
		privacy_items_btn.setOnClickListener(this);
		use_direct_btn.setOnClickListener(this);
		onkey_register_btn.setOnClickListener(this);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				XmlIsRun isrun = mcApp.isrun;						
				// Unchecking writes 0, so every change in either direction is saved with isUpload
				// reset to 0 and timeAgree set to now. Any later setChecked call that changes the
				// state also rewrites these values.
				isrun.isAgree = isChecked?1:0;
				// 同意状态变化后重置上传标记并记录时间
				isrun.isUpload = 0;
				isrun.timeAgree = System.currentTimeMillis();
				PreferencesManager.putEx(ActivityWelcome.this, isrun);//保存同意状态
			}
		});
		
		handler = new Handler();
		// Read once here; isJumpOtherActivity runs its login test only when this is true.
		isGold = PartyApi.isGold( this );
		PartyApi.setRegister(onkey_register_btn);		
		initBroadcast();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			//一键注册按钮
			case R.id.welcome_regishter_btn:
				// Without agreement, each gated button only shows the pop_to_agree dialog and goes
				// nowhere.
				if(mcApp.isrun.isAgree ==1)
				{
					showActivity(ActivityLogin.class);
				}else 
				{
					showDiagle();
				}
				break;
			//登录
			case R.id.welcome_register_login_btn:
				// Login and direct use both go through directUse, so they behave the same once the
				// user has agreed.
				if(mcApp.isrun.isAgree ==1)
				{
					directUse();
				}else 
				{
					showDiagle();
				}
				break;
			//用户协议
			case R.id.welcome_privacy_items_btn:
				Intent in = new Intent(this, ActivityWebView.class);
		     	startActivity(in);
				break;
			//直接使用
			case R.id.welcome_use_direct_btn:
				if(mcApp.isrun.isAgree ==1)
				{
					directUse();
				}else 
				{
					showDiagle();
				}
				break;
		default:
			break;
		}
	}
	public void showDiagle(){
		new AlertDialog.Builder(this)
		.setMessage(R.string.pop_to_agree) 
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setNegativeButton(R.string.ok,null) 
		.show(); 
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the alert built in showAlertDialog routes its buttons here: the positive button
		// repeats the login test, and the neutral one opens the system wireless settings page.
		switch (which) 
		{
		 case DialogInterface.BUTTON_POSITIVE:  //重试
			 isJumpOtherActivity();
			break;
		case DialogInterface.BUTTON_NEUTRAL:    //设置网络
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStart()
	{
		isFocus = true;
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		isFocus =false;
		// Dismissing here keeps the reused alert from lingering while the page is hidden; the next
		// showAlertDialog call shows it again.
		if (alertDialog!=null)
		{
			alertDialog.dismiss();
		}
		super.onStop();
	}
	

	/**
	 * 注销关闭页面的广播接收器
	 */
	@Override
	protected void onDestroy() 
	{
		// Null only if initBroadcast never ran, so the page never tries to unregister a receiver
		// it did not register.
		if (mReceiver!=null) 
		{
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		ClearTopUtility.clearTopWelcome(this, intent);
		super.onNewIntent(intent);
	}

	/**
	 * Cancelling the network alert, for example with the back key, closes the welcome page.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		finish();
	}
	/**
	 * Gold版且尚未登录时，联网请求登录测试，成功后进入首页
	 */
	private void isJumpOtherActivity()
	{		
		// Does nothing unless isGold is true and islogin is 0, so an account already marked as
		// logged in skips the test.
		if(isGold && mcApp.isrun.islogin==0)
		{
			if(UsefulApi.isNetAvailable(this))
			{
				// The progress indicator is dismissed in doJumpOtherActivityBack.
				mumShow("请稍后...",null, null);
				mcApp.httpUtil.requestLoginTest(new SameExecute.HttpBack<RtOther>()
				{							
					@Override
					public void onHttpBack(RtOther rt, int code, String info)
					{
						doJumpOtherActivityBack(rt);
					}
				});
			}else
			{
				// With no network, the alert shows its default first-use message instead of
				// sending the request.
				showAlertDialog(null);
			}
		}
	}
	/**
	 * 注册广播接收器，收到"close"广播时关闭本页面
	 */
	public void initBroadcast()
	{
		// The null check keeps repeated calls from registering a second receiver.
		if (mReceiver==null) 
		{
			mReceiver = new CloseMyself();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("close");
			registerReceiver(mReceiver, intentFilter);
		} 
	}
	/**
	 * 退出应用时，接收到退出程序的广播，关闭本页面。
	 *
	 */
	public class CloseMyself extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("close")) 
			{
				finish();
			}
		}
	}
	private void doJumpOtherActivityBack(final RtOther rt)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The login state is saved and the indicator dismissed even after the page has
				// stopped; dialogs and navigation happen only while it is visible.
				if(rt != null && rt.result == 0)
				{
					//请求成功，保存为已登录状态
					mcApp.isrun.islogin = 1;
					PreferencesManager.putEx(getApplicationContext(), mcApp.isrun);
				}
				if (isFocus) 
				{
					// A null reply shows the default network message, and a nonzero result shows
					// the server's errinfo in the same alert. A result of 0 opens ActivityMain and
					// finishes this page.
					if(rt == null)
					{
						showAlertDialog(null);
					}else if(rt.result != 0)
					{
						showAlertDialog(rt.errinfo); 
					}else 
					{
						showActivity(ActivityMain.class);
						finish();
					}
				}
				mumDismiss();
			}
		});	
	}
	
	
	/**
	 * 直接使用
	 */
	private void directUse()
	{
		// Unlike isJumpOtherActivity, this checks neither the network nor isGold and shows no
		// progress indicator; the callers check the agreement flag first.
		mcApp.httpUtil.requestLoginTest(new SameExecute.HttpBack<RtOther>()
		{
			@Override
			public void onHttpBack(RtOther rt, int code, String info)
			{
				doLoginTestBack(rt);
			}
		});
	}

	
	/**
	   * 直接使用的回调处理
	   */
	  private void doLoginTestBack(final RtOther rt)
	  {
		  runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A null reply shows a communication-failure toast and a nonzero result shows
					// errinfo, while 0 opens the main page and closes this one.
					if (rt != null)
					{
						if (rt.result== 0)
						{
							showActivity(ActivityMain.class);
							finish();
						} else
						{	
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
	     * 显现断网提示窗
	     */
	    private void showAlertDialog(String info)
	    {	
	    	if (alertDialog==null)
	    	{
	    		alertDialog = new AlertDialog.Builder(this).
		    			setTitle("检测网络").
		    			setPositiveButton("重试", this).
		    			setNeutralButton("设置网络", this).
		    			setOnCancelListener(this).
		    			create();
			}
			// A null info selects the default first-use network message; otherwise the given text
			// replaces the earlier message in the reused dialog.
			String s = info ==null ? "首次使用应用需要联网。请打开Wi-Fi或移动数据。":info;
			alertDialog.setMessage(s);
			// When the alert is already showing, the show call is posted through handler, which
			// initData creates, so it runs after the current UI-thread work; otherwise the alert
			// is shown at once.
			if(alertDialog.isShowing())
			{
				handler.post(new Runnable() 
				{
					
					@Override
					public void run()
					{
						alertDialog.show();
					}
				});
			}else
			{
				alertDialog.show();
			}
    				
	    }
	
}
