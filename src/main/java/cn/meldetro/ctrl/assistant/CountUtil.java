/*
 * On each ASSISTANT_HOME event, the stored system logs are sent as a count request; a successful
 * reply deletes them and saves the returned app id if it changed. A separate method can fetch an
 * advertisement and download the first entry.
 */
package cn.meldetro.ctrl.assistant;

import cn.meldetro.app.MCApplication;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.AdvertisementApi;
import cn.meldetro.ctrl.crash.SysLog;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModLog;
import cn.meldetro.ctrl.models.RtAd;
import cn.meldetro.ctrl.models.RtCount;
import cn.meldetro.ctrl.party.PartyApi;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;

import java.io.Serializable;
import java.util.List;

public class CountUtil implements DefineFace, Serializable
{
	private static final long serialVersionUID = 1L;

	MCApplication m_context;

	// constructors
	public CountUtil(MCApplication context)
	{
		m_context = context;

		context.eventAssistant.register("ASSISTANT_HOME", 10, new Runnable() {
			@Override
			public void run() {
				onCount();
			}
		});
	}

	private void onCount()
	{
		List<ModLog> list_log = SysLog.getSysLogs(m_context);
		// The list is copied into an array because requestCount takes ModLog[]; an empty list
		// still sends a request with a zero-length array.
		ModLog[] logs = new ModLog[list_log.size()];
		list_log.toArray(logs);
		m_context.httpUtil.requestCount(logs, new SameExecute.HttpBack<RtCount>() {
			@Override
			public void onHttpBack(RtCount rt, int code, String info) {
				// Logs are deleted only when the reply is non-null with result 0, so after any
				// failure they are kept.
				if (rt != null && rt.result == 0) {
					// The system settings are written to preferences only when the app id differs,
					// which avoids a save on every successful count.
					if (!m_context.system.m_count_appid.equals(rt.appid)) {
						m_context.system.m_count_appid = rt.appid;
						PreferencesManager.putEx(m_context, m_context.system);
					}
					SysLog.delSysLog(m_context);
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void onAd()
	{
		// The fetch runs only when the party_show_advertisement switch is on.
		if (! PartyApi.checkOnOff(m_context, R.string.party_show_advertisement)) {
			return;
		}
		m_context.httpUtil.requestAdvertisement(new SameExecute.HttpBack<RtAd>() {
			@Override
			public void onHttpBack(RtAd rt, int code, String info) {
				// Only the first ad entry is downloaded; a reply with an empty ad array does
				// nothing.
				if (rt != null && rt.result == 0 && rt.ad.length > 0) {
					AdvertisementApi.downloadAdvertisement(m_context, rt.ad[0].url, rt.ad[0].adno, rt.ad[0].duration);
				}
			}
		});
	}
}
