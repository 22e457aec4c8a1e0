/*
 * Runs the parent's blocking GET and POST calls on a fixed thread pool, so the caller returns at
 * once. The callback then runs on a pool thread, and its return value is dropped.
 */
package cn.meldetro.module.httptools;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpClientAsync extends HttpClientSync {

	private ExecutorService exec;

	public HttpClientAsync(int nThreads) {
		super(nThreads);
		// The pool gets the same nThreads that the parent uses as its total connection limit.
		exec = Executors.newFixedThreadPool(nThreads);
	}
	public HttpClientAsync(int nThreads, int timeOut) {
		super(nThreads, timeOut);
		exec = Executors.newFixedThreadPool(nThreads);
	}

	/**
	 * Runs any task on the request pool, so the task queues behind pending requests and competes
	 * with them for threads.
	 */
	public void execute(Runnable command) {
		exec.execute(command);
	}

	public <T> void getInThread(final String url, final List<Header> headers, final HttpClientSync.ResponseBack<T> back) {
		// 网络操作
		exec.execute(new Runnable() {
			public void run() {
				get(url, headers, back);
			}
		});
	}

	public <T> void postInThread(final String url, final List<Header> headers, final HttpEntity entity, final HttpClientSync.ResponseBack<T> back) {
		// 网络操作
		exec.execute(new Runnable() {
			public void run() {
				post(url, headers, entity, back);
			}
		});

	}

}
