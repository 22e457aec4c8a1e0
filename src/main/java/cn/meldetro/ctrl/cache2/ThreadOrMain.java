/*
 * Moves work to a shared pool or to a handler's thread, and runs it inline when the caller is
 * already on the right thread.
 */
package cn.meldetro.ctrl.cache2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 保证代码在主线程或工作线程中执行
public class ThreadOrMain {
	/**
	 * Three worker threads shared by every caller, so at most three loads run at once.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	// 已在handler的线程中则直接执行, 否则投递过去
	public static void runMain(Handler handler, Runnable run) {
		// Comparing loopers runs the task inline on the handler's own thread, and posts it from
		// any other thread.
		if (Looper.myLooper() == handler.getLooper()) {
			run.run();
		} else {
			handler.post(run);
		}
	}

	// 在主线程中时交给线程池, 否则直接执行
	public static void runThread(Runnable run) {
		// Only callers on the main thread are sent to the pool. Any other thread, a pool thread
		// too, runs the task inline and blocks until it ends.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			pool.execute(run);
		} else {
			run.run();
		}
	}
}
