/*
 * Keeps a capped list of log entries in one file. Each add reads the whole file, appends the
 * entry, trims the list to the newest 50 and writes everything back. All three public methods are
 * synchronized on the class, so two adds on different threads cannot overwrite each other's
 * entries in this process.
 */
package cn.meldetro.ctrl.crash;

import android.content.Context;

import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.models.ModLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统日志(如崩溃记录), 保存在 sys/SysLog, 由 CountUtil 上传后删除.
 */
public class SysLog {
	public static final String TYPE_CRASH = "crash";
	private static final int MAX_LOGS = 50;

	public static class SysLogData {
		public ModLog[] logs;
	}

	public static synchronized void addSysLog(Context context, String type, String info) {
		List<ModLog> list = getSysLogs(context);
		ModLog log = new ModLog();
		log.type = type;
		// Seconds since the epoch, not milliseconds.
		log.time = System.currentTimeMillis() / 1000L;
		log.info = info;
		list.add(log);
		// 只保留最新的记录
		while (list.size() > MAX_LOGS) {
			list.remove(0);
		}
		SysLogData data = new SysLogData();
		data.logs = list.toArray(new ModLog[list.size()]);
		ChildApi.encodeFile(getFile(context), data);
	}

	public static synchronized List<ModLog> getSysLogs(Context context) {
		List<ModLog> rt = new ArrayList<ModLog>();
		SysLogData data = ChildApi.dncodeFile(getFile(context), SysLogData.class);
		if (data != null && data.logs != null) {
			Collections.addAll(rt, data.logs);
		}
		return rt;
	}

	public static synchronized void delSysLog(Context context) {
		// Removes the whole file; the next getSysLogs then returns an empty list.
		getFile(context).delete();
	}

	private static File getFile(Context context) {
		return FileApi.getContextFile(context, "sys", "SysLog");
	}
}
