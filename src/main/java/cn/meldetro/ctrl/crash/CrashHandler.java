/*
 * Writes the stack trace of each uncaught exception to SysLog as a crash entry, then passes the
 * exception on to the handler that was the default before. Building one installs it as the
 * process-wide default.
 */
package cn.meldetro.ctrl.crash;

import cn.meldetro.app.MCApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

// 未捕获的异常记入系统日志, 再交给原来的处理器
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private MCApplication context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(MCApplication context) {
		this.context = context;
		// If no handler was installed before, writing the log is all that happens.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		SysLog.addSysLog(context, SysLog.TYPE_CRASH, sw.toString());
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
