/*
 * Decides whether the app counts as active, meaning in the foreground with the screen on and no
 * call, and sets the ASSISTANT_HOME status to 10 or 0 when that changes. run() is handed to the
 * timer assistant and polls the foreground state. A broadcast receiver tracks the screen, and
 * setCalling pushes the call state. trigger() combines the three flags and acts only on
 * transitions.
 */
package cn.meldetro.ctrl.assistant;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.module.logutil.LogUtil;

import java.util.List;

public class FocusOrBack implements Runnable, DefineFace
{
	private MCApplication m_context;

	/**
	 * Caches the last combined state so the event status is set only when it changes, not on every
	 * poll.
	 */
	private boolean m_appEnable = false;
	private boolean m_isCalling = false;
	/**
	 * The screen is assumed on until a SCREEN_OFF broadcast arrives.
	 */
	private boolean m_isScreen = true;

	private boolean m_isFocus = false;
	private ActivityManager m_activityManager;
	private String m_packageName;
	BroadcastReceiver m_br;

	// constructors
	public FocusOrBack(MCApplication context)
	{
		m_context = context;

		m_context.timerAssistant.schedule(this, 1000L);


		m_activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		m_packageName = m_context.getPackageName();


		m_br = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context , Intent intent)
			{
				if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				{
					m_isScreen = false;
					trigger();
				}
				else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				{
					m_isScreen = true;
					trigger();
				}
			}
		};

		// Both actions go to the same receiver through separate filters; close() unregisters that
		// receiver once, which removes both registrations.
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);

		context.registerReceiver( m_br ,filter1);
		context.registerReceiver( m_br ,filter2);
	}


	@Override
	public void run() {

		if(isAppOnForeground())
		{
			// The focus flag flips only on a transition, so trigger runs once per foreground or
			// background switch rather than on every poll.
			if(!m_isFocus)
			{
				m_isFocus = true;
				trigger();
			}
		}
		else
		{
			if(m_isFocus)
			{
				m_isFocus = false;
				trigger();
			}
		}
	}



	private boolean isAppOnForeground()
	{
		boolean result = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = m_activityManager.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null)
		{
			return result;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			if (appProcess == null)
			{
				continue;
			}

			// Only this package's own process at IMPORTANCE_FOREGROUND counts; other importance
			// levels are background.
			if (appProcess.processName.equals(m_packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{

				result = true;
				break;
			}
		}

		return result;
	}

	public void setCalling(boolean isCalling)
	{
		m_isCalling = isCalling;

		trigger();
	}
	
	public void close()
	{
		m_context.unregisterReceiver(m_br);
	}

	private void trigger()
	{
		// Example: focused with the screen on but a call in progress fails this test, so an
		// enabled app is disabled and the status set to 0.
		if (m_isFocus && m_isScreen && !m_isCalling)
		{
			if (!m_appEnable) {
				m_appEnable = true;
				m_context.eventAssistant.setStatus("ASSISTANT_HOME", 10);
				LogUtil.print(getClass().toString(), "后台变前台");
			}
		}
		else
		{
			if (m_appEnable) {
				m_appEnable = false;
				m_context.eventAssistant.setStatus("ASSISTANT_HOME", 0);
				LogUtil.print(getClass().toString(), "前台变后台");
			}
		}
	}
}
