/*
 * Every three minutes, after a first wait of the same length, asks the server for maintenance tips
 * through httpUtil. Any non-success code clears other.serversHasNotice; a successful response
 * leaves the flag unchanged here.
 */
package cn.meldetro.ctrl.sync;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtServerMaintain;

public class SyncNotice implements Runnable {
	
	private static final long DELAY_BASE = 3 * 60 * 1000;
	
	private MCApplication m_context;	
	
	public SyncNotice(MCApplication context) {
		m_context = context;
		m_context.timerAssistant.schedule(this, DELAY_BASE, 0);
	}

	@Override
	public void run() {
		m_context.httpUtil.requestServerTips(new SameExecute.HttpBack<RtServerMaintain>() {
			public void onHttpBack(RtServerMaintain rt, int code, String info) {
				if (code != SameExecute.HttpBack.CODE_SUCCESS) {
					m_context.other.serversHasNotice = false;
				}
					
			}
			
		});
		
	}
	
	
	

}
