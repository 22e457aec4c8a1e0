/*
 * Registers a task on the ASSISTANT_HOME event that runs two independent housekeeping steps, each
 * gated by its own named timer.
 */
package cn.meldetro.ctrl.assistant;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.interfaces.DefineFace;

public class CleanData implements DefineFace
{
	MCApplication m_context;


	public CleanData(MCApplication context)
	{
		m_context = context;

		context.eventAssistant.register("ASSISTANT_HOME", 10, new Runnable() {
			@Override
			public void run() {//首页开始01
				// The database clean also needs the ASSISTANT_HTTP status to be 30; 604800000 is
				// seven times 86400000, so its interval is seven times the file-move interval.
				if (m_context.eventAssistant.getStatus("ASSISTANT_HTTP") == 30
						&& m_context.timeUpHelper.isTimeUp("LastCleanDB", 604800000L)) {
					m_context.localDB.safeClean();
				}
				if (m_context.timeUpHelper.isTimeUp("LastCleanFile", 86400000L)) {
					FileApi.moveToSdcard(m_context);
				}
			}
		});
	}
}
