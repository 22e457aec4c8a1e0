/*
 * Splash screen that runs the application's init on a background thread and at the same time waits
 * a fixed delay. Each of the two jobs sets one slot of a two-slot MultiOnOff, and onOnOff acts
 * only when it reports true. It then checks for a machine id, records the user's agreement in the
 * persisted XmlIsRun, and forwards the launching Intent to ActivityMain if a local user exists, or
 * to ActivityWelcome if not. For the "openmaketion" scheme it also copies share parameters parsed
 * from the data string into the forwarded extras.
 */
package cn.meldetro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.counts.CountUtils;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.ctrl.util.WelcomeGesture;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.multitools.MultiOnOff;

public class ActivityFlash extends MCBaseActivity implements MultiOnOff.OnOffListener {
	/**
	 * Slot indexes in onoff: WAIT_INIT is set when init finishes, and WAIT_MS500 is set when the
	 * delay runs out.
	 */
	private static final int WAIT_INIT = 0;
	private static final int WAIT_MS500= 1;
	private MultiOnOff onoff;
	private WelcomeGesture welcomeGesture;
	String schemeName;
	private String sharecid;
	private int shareuid;
	private String key;
	/**
	 * Set in initData from the app-name string; it removes the delay and makes ModuleAgree force
	 * agreement on.
	 */
	private boolean isZsm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_flash);
		schemeName = getIntent().getScheme();
		// The count service is started with the application object before initData runs.
		CountUtils.initCountService(mcApp);
	}
	
	@Override public void initViews() {
	}

	@Override public void initData() {
		// Default minimum splash time of 2000 ms, cut to 0 when the app-name resource starts with
		// the checked character.
		int flashDelay = 2000;
		if (this.getString(R.string.party_option_appname).startsWith("掌"))
		{
			isZsm = true;
		    flashDelay = 0;
		}
		onoff = new MultiOnOff(this, 2);
		// Both slots start cleared, so onOnOff waits for both jobs below.
		onoff.setAll(false);
		welcomeGesture = new WelcomeGesture();
		// 用thread初始化app
		new Thread(new Runnable() {
			@Override public void run() {
				// The activity is passed so that PhoneInfo can be built with it;
				// MCApplication.init returns at once if it has already run.
				mcApp.init(ActivityFlash.this);
				runOnUiThread(new Runnable() {
					@Override public void run() {
						// The slot is set back on the UI thread, so onoff is only touched from
						// that thread.
						onoff.set(WAIT_INIT	, true);
					}
				});
			}
		}).start();
		// 延时一点做确认
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				onoff.set(WAIT_MS500, true);
			}
		}, flashDelay);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		// 1.监听左右滑动
		welcomeGesture.onTouchEvent(event,mcApp);
		return super.onTouchEvent(event);
	}
	
	@Override 
	public void onOnOff(boolean status) {
		// The isFinishing check keeps the flow from starting after checkMid's dialog or the user
		// has closed the screen.
		if(status && checkMid() && !isFinishing()) {
			new ModuleAgree(this, new Runnable() {
				@Override public void run() {
					theEnd();
				}
			});
		}
	}
	
	/**
	 * The launching Intent is reused, and its flags are cleared so that they are not passed on to
	 * the next activity.
	 */
	private void theEnd() { Intent it = getIntent(); it.setFlags(0);
		if(mcApp.user.user_id > 0) { //已经有本地账号
			//(1)判断是否为微信端分享的名片
			if(schemeName != null && schemeName.equals("openmaketion")){
				//分享过来的名片
				try {
				String name = getIntent().getDataString();				
				String[] value = name.split("\\?|\\&|\\&");
				String cidurl = value[1];
				String uidurl = value[2];
				String keyurl = value[3];
				sharecid = cidurl.substring(4);
				shareuid = Integer.parseInt(uidurl.substring(4));
				key = keyurl.substring(4);
				Bundle bundle = new Bundle();
				bundle.putString("sharecid", sharecid);
				bundle.putInt("shareuid", shareuid);
				bundle.putString("key", key);
				bundle.putBoolean("isfromwechat", true);
				// Missing parts throw ArrayIndexOutOfBoundsException and a non-numeric uid throws
				// NumberFormatException; either one skips this line, so the share extras are not
				// attached.
				it.putExtras(bundle);
				} catch (RuntimeException e) {
					// 链接参数不完整或格式错误,按普通启动处理
				}
			}
			it.setClass(getApplicationContext(), ActivityMain.class);
		} else {
			it.setClass(getApplicationContext(), ActivityWelcome.class);
		}
		startActivity(it); finish();
	}

	private boolean checkMid() {
		String mid = mcApp.phoneInfo.m_machine_id;
		
		// An empty machine id blocks startup: the dialog closes the activity whether it is
		// confirmed or cancelled.
		if(FormatUtil.isEmpty(mid)) {
			FinishListener fl = new FinishListener(); 
			new AlertDialog.Builder(this)
				.setTitle(R.string.not_run)
				.setMessage("抱歉,您的设备无法运行此软件")
				.setNegativeButton(R.string.ok, fl)
				.setOnCancelListener(fl)
				.show();
			return false;
		} return true;
	}
	
	/**
	 * One listener serves both the button and a cancel, and both finish the activity.
	 */
	private class FinishListener implements
			DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		@Override public void onClick(DialogInterface dialog, int which) {
			finish();
		}
		@Override public void onCancel(DialogInterface dialog) {
			finish();
		}
	}
	
	/**
	 * Records the agreement choice and then runs the continuation; here the constructor itself
	 * completes the flow.
	 */
	private static class ModuleAgree implements
			DialogInterface.OnClickListener, DialogInterface.OnCancelListener{

		private ActivityFlash activity;
		private Runnable run;
		
		public ModuleAgree(ActivityFlash activity, Runnable run) {
			this.activity = activity;
			this.run = run;
			// For the isZsm build, isAgree is set to 1 before isAgree() runs.
			if (activity.isZsm)
			{
				XmlIsRun isrun = activity.mcApp.isrun;
				isrun.isAgree = 1;
			}
			
			// No dialog is shown: agreement is recorded and run executes right away, inside the
			// constructor.
			isAgree();
		}
		
		private void isAgree() {
			clickButton(true);
			run.run();
		}

		@Override public void onClick(DialogInterface dialog, int which) {
			// The positive button records agreement and continues; any other button records
			// refusal and closes the splash.
			if(which == DialogInterface.BUTTON_POSITIVE) {
				clickButton(true);
				run.run();
			} else {
				clickButton(false);
				activity.finish();
			}
		}

		@Override public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
		
		/**
		 * The choice is saved with a current timestamp and isUpload reset to 0, then written back
		 * through PreferencesManager.
		 */
		private void clickButton(boolean agree) {
			XmlIsRun isrun = activity.mcApp.isrun;
			isrun.isAgree = agree ? 1 : 0;
			isrun.isUpload = 0;
			isrun.timeAgree = System.currentTimeMillis();
			PreferencesManager.putEx(activity, isrun);
		}
	}
}
