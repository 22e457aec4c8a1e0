/*
 * Base activity that adds a click-debounce check and a public dialog field for subclasses.
 */
package cn.meldetro.app.activity;

import android.app.Dialog;

import cn.meldetro.app.MCBaseActivity;

/**
 * 提供点击间隔判断的Activity基类
 *
 */
public class BaseActivity extends MCBaseActivity
{
	
	public Dialog checkNetworkInfoDialog = null;
	
	private long mTimeOut = 0;
	
	/*
	 * 距上次有效点击超过500毫秒时返回true并记录本次时间
	 */
	public boolean timeOut() 
	{
		long time = System.currentTimeMillis();
		// Example: after an accepted click at 1000 ms, a call at 1300 returns false and one at
		// 1600 returns true; rejected calls do not move mTimeOut.
		if (time>mTimeOut+500) 
		{
			mTimeOut = time;
			return true;
		}else
		{
			return false;
		}
	}
	
	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}


}
