package cn.meldetro.ctrl.sync;

import cn.meldetro.app.MCApplication;

/**
 * 由MCApplication创建并持有(mcApp.pushSaveCard), 本版本中没有其他使用者:
 * 服务器没有推送接口, 推送通知的显示在 NotificationApi.onGetPush.
 */
public class PushSaveCard {
	private MCApplication context;

	public PushSaveCard(MCApplication context) {
		this.context = context;
	}
}
