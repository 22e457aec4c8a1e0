/*
 * Wraps a SearchingLocation search with a 30-second timeout and reports the result to back: either
 * the coordinates that were found, or (0, 0) when the timeout fires or no network is available.
 * Each outcome calls stop first, which cancels the timeout and closes the search.
 */
package cn.meldetro.app.communicaterecord;

import android.os.Handler;
import android.os.Message;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache2.ThreadOrMain;

public class SearchingLocationEx implements SearchingLocation.LocationBack {

	private static final int FAIL_WHAT = 200;
	private static final int FAIL_DELAY = 30000;

	private MCApplication mcApp;
	private MyHandler handler;
	private SearchingLocation.LocationBack back;

	private SearchingLocation location = null;

	public SearchingLocationEx(MCApplication mcApp, SearchingLocation.LocationBack back) {
		this.mcApp = mcApp;
		this.back = back;

		// The handler is created inside a Runnable given to runMain, so start, stop and getState
		// do nothing or return false until it exists.
		ThreadOrMain.runMain(mcApp.handler, new Runnable() {
			@Override
			public void run() {
				handler = new MyHandler();
			}
		});
	}

	public void start() {
		if (handler != null) {
			if(UsefulApi.isNetAvailable(mcApp)) {
				// A pending timeout means a search is already running, so it is kept and only the
				// 30-second timer is restarted.
				if (handler.hasMessages(FAIL_WHAT))
					handler.removeMessages(FAIL_WHAT);
				else {
					location = new SearchingLocation(mcApp, this);
					location.enableMyLocation();
				}
				handler.sendEmptyMessageDelayed(FAIL_WHAT, FAIL_DELAY);
			} else {
				// With no network there is no search, and back receives (0, 0) at once.
				stop();
				if (back != null)
					back.onLocationBack(0,0);
			}
		}
	}

	public void stop() {
		if (handler != null) {
			handler.removeMessages(FAIL_WHAT);

			if (location != null) {
				location.disableMyLocation();
				location.close();
				location = null;
			}
		}
	}

	public boolean getState() {
		return handler != null && handler.hasMessages(FAIL_WHAT);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			stop();

			if (back != null)
				back.onLocationBack(0, 0);
		}
	}

	@Override
	public void onLocationBack(double geoLongitude, double geoLatitude) {
		stop();

		if (back != null)
			back.onLocationBack(geoLongitude, geoLatitude);
	}
}
