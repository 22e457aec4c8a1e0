/*
 * Paces background sync. At construction the object schedules itself on timerAssistant, and each
 * run calls SyncApi.sync, asking for a download only when m_delayNum × 5 s have passed since
 * m_lasttime. Home focus and back events, plus card counts reported through onNumChange, retune
 * m_delayNum. Login and focus events trigger an immediate sync. m_lasttime is shared by every
 * path, so an immediate sync also pushes back the next timed download.
 */
package cn.meldetro.ctrl.sync;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.module.logutil.LogUtil;

import java.io.Serializable;

public class Sync implements Runnable, DefineFace, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * One pacing step of 5 seconds; m_delayNum counts these steps.
	 */
	private static final long DELAY_BASE = 5000;
		
	private MCApplication m_context;
	private int m_delayNum = 0;
	private long m_lasttime = 0;
	private int p_photonum = 0;
	private boolean p_isfocus = false;

	public Sync(MCApplication context) {
		m_context = context;
		m_context.timerAssistant.schedule(this, DELAY_BASE, 0);
		m_context.eventAssistant.register("ASSISTANT_HTTP", 20, new OnLogin());
		m_context.eventAssistant.register("ASSISTANT_HOME", 10, new OnFocus());
		m_context.eventAssistant.register("ASSISTANT_HOME", 0, new OnBack()); 
	}
	
	public void syncImmediately() {
		// With a 100 ms window the threshold is 100 − 500 = −400, so this passes on any forward
		// clock and only resets m_lasttime.
		if (sub_timeup(100)) {
			m_context.timerAssistant.schedule(new Runnable() {public void run() {
					m_context.timerAssistant.schedule(this, 0);
					SyncApi.sync(m_context, true);
			}}, 300);
		}
	}
	
	void onNumChange(int num) {
		if (p_photonum != num) {
			p_photonum = num;
			sub_setDelayTime();
		}
	}

	//================================================
	
	private void sub_setDelayTime() {
		// Example: in focus with 3 photos, m_delayNum is 1, so downloads run at most every 5 s; in
		// the background with 0 photos it is 0, and sub_timeup(0) is always false, so no download
		// runs.
		if (p_isfocus) {
			if (p_photonum == 0) {
				m_delayNum = 6;
			} else if (p_photonum < 6) {
				m_delayNum = 1;
			} else {
				m_delayNum = 3; 
			}
		} else {
			if (p_photonum == 0) {
				m_delayNum = 0;
			} else {
				m_delayNum = 12;
			}
		}
		LogUtil.print(getClass().getSimpleName(), "同步频率调整："+(m_delayNum*5));
	}
	
	private void sub_immediately() {
		if (sub_timeup(DELAY_BASE)) {
			new Thread() {public void run() {
				SyncApi.sync(m_context, true);
			}}.start();
		}
	}
	
	private boolean sub_timeup(long time) {
		if (time > 0) {
			long now = System.currentTimeMillis();
			// The 500 ms slack lets a tick that arrives slightly early still count: a 5000 ms
			// window passes after 4501 ms.
			if ((now - m_lasttime) > (time - 500)) {
				m_lasttime = now;
				return true;
			}
		}
		return false;
	}
	
	public void run() {
		// When get_time_sync is 0 or below, the tick does nothing.
		if (m_context.user.get_time_sync > 0) {
			// Uploads run on every tick; the download flag is true only when the delay window has
			// passed.
			SyncApi.sync(m_context, sub_timeup(m_delayNum * DELAY_BASE));
		}
	}
	
	//================================================
	
	private class OnFocus implements Runnable, Serializable {
		private static final long serialVersionUID = 1L;
				
		public void run() {
			p_isfocus = true;
			sub_setDelayTime();
			sub_immediately();
		}
	}
	
	private class OnBack implements Runnable, Serializable {
		private static final long serialVersionUID = 1L;
		
		public void run() {
			p_isfocus = false;
			sub_setDelayTime();
		}
	}
	
	private class OnLogin implements Runnable, Serializable {
		private static final long serialVersionUID = 1L;
				
		public void run() {
			syncImmediately();
		}
	}
	

}
