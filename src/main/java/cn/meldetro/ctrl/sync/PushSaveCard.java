/*
 * Each timer run exits unless the HTTP state is ASSISTANT_HTTP_DOWNLOADED and the stored date is
 * not today; only then does it request a push.
 */
package cn.meldetro.ctrl.sync;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.RtPush;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;

/**
 * 推送: 由MCApplication创建并持有(mcApp.pushSaveCard), 启动一分钟后起每半小时看一次,
 * 同步过的用户每天向服务器要一次推送(requestPush),
 * 有新的就用通知栏显示(NotificationApi.onGetPush).
 * other.pushSaveCardDate 记下要过推送的日子, other.pushSaveCardTime 记下显示过的推送的服务器时间.
 */
public class PushSaveCard implements Runnable, DefineFace {

	private static final long DELAY_BASE = 30 * 60 * 1000;
	private static final long DELAY_FIRST = 60 * 1000;

	private MCApplication context;

	public PushSaveCard(MCApplication context) {
		this.context = context;
		context.timerAssistant.schedule(this, DELAY_BASE, DELAY_FIRST);
	}

	@Override
	public void run() {
		if (context.eventAssistant.getStatus(ASSISTANT_HTTP) != ASSISTANT_HTTP_DOWNLOADED) {
			return;
		}
		// This date string uses the default time zone; comparing it with the stored one allows one
		// successful request per calendar day.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(context.other.pushSaveCardDate)) {
			return;
		}
		context.httpUtil.requestPush(new SameExecute.HttpBack<RtPush>() {
			@Override
			public void onHttpBack(RtPush rt, int code, String info) {
				// On failure the date is not stored, so a later run tries again the same day.
				if (code != SameExecute.HttpBack.CODE_SUCCESS) {
					return;
				}
				// Stored even when there is no message, so a quiet day still counts as done.
				context.other.pushSaveCardDate = today;
				// 同一条推送只显示一次
				if (rt.message.type != 0 && rt.time > context.other.pushSaveCardTime) {
					context.other.pushSaveCardTime = rt.time.intValue();
					NotificationApi.onGetPush(context, rt);
				}
				// Persists other after every successful reply, whether or not a notification was
				// shown.
				PreferencesManager.putEx(context, context.other);
			}
		});
	}
}
