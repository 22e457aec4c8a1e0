/*
 * Application-wide connectivity receiver that starts UploadPictureTool.UploadAgain whenever
 * getNetAvailable changes to 1 from another value.
 */
package cn.meldetro.ctrl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;

/**
 * 连上wifi时重新上传失败的照片.
 */
public class WifiUploadAgain extends BroadcastReceiver {
	private MCApplication mcApp;
	private boolean isWifi;

	public WifiUploadAgain(MCApplication mcApp) {
		this.mcApp = mcApp;
		// 记下当前状态, 注册时收到的粘性广播不算重新连上
		isWifi = UsefulApi.getNetAvailable(mcApp) == 1;
		mcApp.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wifi = UsefulApi.getNetAvailable(mcApp) == 1;
		// Only a change into that state counts, and only after the application reports isInit.
		if (wifi && !isWifi && mcApp.isInit()) {
			new UploadPictureTool.UploadAgain(mcApp);
		}
		// Updated on every broadcast, so repeated broadcasts while already on wifi do nothing.
		isWifi = wifi;
	}
}
