/*
 * Turns push messages and card-sync states into Android status-bar notifications. Both public
 * entry points fill a private ParametersOfNotification holder with defaults, override its fields
 * for the message type or sync state, then pass it to use_notification, which wraps the intent in
 * a PendingIntent and posts it under a computed id. For sync states 0 and 1, a count of zero
 * cancels that id instead of posting. Ids are offsets from 4352: sync states use 4352 plus the
 * state, and push messages use 4352 plus 50 plus the type, so a later post with the same id
 * replaces the earlier one.
 */
package cn.meldetro.ctrl.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.meldetro.app.shortcut.ActivityNotificationDefault;
import cn.meldetro.app.shortcut.ActivityNotificationFinishAll;
import cn.meldetro.app.shortcut.ActivityNotificationFinishWfsb;
import cn.meldetro.app.shortcut.ActivityNotificationQueueUp;
import cn.meldetro.app.shortcut.ActivityNotificationUploadFail;
import cn.meldetro.app.shortcut.ActivityNotificationUploading;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.RtPush;

import java.util.ArrayList;

public class NotificationApi {
	
	public static void onGetPush(Context context, RtPush push) {
		// Type 0 posts nothing, and types missing from the switch below build parameters that are
		// never used.
		if (push.message.type != 0) {			
			// Example: type 2 gives 2 + 4352 + 50 = 4404, which keeps push ids above the sync ids
			// built in onGetSync.
			int nid = push.message.type + 4352 + 50;
			ParametersOfNotification pon = new ParametersOfNotification();
			pon.intent = new Intent(context, ActivityNotificationDefault.class);
			pon.flags = Notification.FLAG_AUTO_CANCEL;
			pon.defaults = Notification.DEFAULT_ALL;
			pon.icon = R.drawable.ic_launcher;
			pon.tickerText = push.message.message;
			pon.contentTitle = context.getString(R.string.party_option_showname);
			pon.contentText = push.message.message;
			pon.count = 0;
			
			switch (push.message.type) {
			case 1:
			case 11:
			case 12:
				use_notification(context, nid, pon);
				break;
			case 2:
			case 3:
				// Types 2 and 3 open the message url in a viewer instead of the default activity.
				pon.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.message.url));
				use_notification(context, nid, pon);
				break;
			}
		}
	}	
	
	public static void onGetSync(Context context, int sync, ArrayList<String> list) {
		// A null list counts as zero, so states 0 and 1 cancel their notification instead of
		// posting it.
		int count = (list == null) ? 0 : list.size();
		// "unrecognizable" shares the notification id of "finished"
		int temptype = sync;
		if (sync == 4) {
			temptype = 2;
		}
		// Example: sync 3 gives id 4355, while sync 4 maps to temptype 2 and gives 4354, so an
		// unrecognizable notice and a finished notice replace each other.
		int nid = temptype + 4352;
		ParametersOfNotification pon = new ParametersOfNotification();
		// The intent starts empty and each case sets its target class; a sync value outside 0 to 4
		// posts nothing.
		pon.intent = new Intent();
		pon.flags = Notification.FLAG_AUTO_CANCEL;
		pon.defaults = 0;
		pon.icon = R.drawable.ic_launcher;
		pon.tickerText = "同步";
		pon.contentTitle = context.getString(R.string.party_option_appname);
		pon.contentText = "";
		pon.count = count;
		
		switch (sync) {
		case 1:
			if (count > 0) {
				pon.intent.setClass(context, ActivityNotificationQueueUp.class);
				pon.icon = R.drawable.ic_launcher;
				// The ongoing flag keeps the notification pinned while cards are being recognized.
				pon.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
				pon.tickerText = "名片识别中";
				pon.contentTitle = "名片识别中";
				pon.contentText = count + "张名片正在识别...";
				use_notification(context, nid, pon);
			} else {
				cancel_notivication(context, nid);
			}
			break;
		case 0:
			if (count > 0) {
				pon.intent.setClass(context, ActivityNotificationUploading.class);
				pon.icon = R.drawable.ic_launcher;
				// NO_CLEAR stops the user from dismissing it while uploads are pending; it goes
				// away only through the cancel path when the count reaches zero.
				pon.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				pon.tickerText = "名片正在准备识别中";
				pon.contentTitle = "名片正在准备识别中";
				pon.contentText = count + "张名片正在提交至" + context.getString(R.string.party_option_appname);
				use_notification(context, nid, pon);
			} else {
				cancel_notivication(context, nid);
			}
			break;
		case 2:
			pon.intent.setClass(context, ActivityNotificationFinishAll.class);
			pon.icon = R.drawable.ic_launcher;
			pon.flags = Notification.FLAG_AUTO_CANCEL;
			// Lights only, with no sound or vibration, unlike the unrecognizable case, which uses
			// DEFAULT_ALL.
			pon.defaults = Notification.DEFAULT_LIGHTS;
			pon.tickerText = "名片更新";
			pon.contentTitle = "名片全部识别完毕";
			pon.contentText = count + "张名片已存入联系人列表";
			use_notification(context, nid, pon);
			break;
		case 3:
			pon.intent.setClass(context, ActivityNotificationUploadFail.class);
			pon.icon = R.drawable.ic_launcher;
			pon.flags = Notification.FLAG_AUTO_CANCEL;
			pon.tickerText = "名片上传失败";
			pon.contentTitle = "名片上传失败";
			pon.contentText = count + "张名片上传失败，请在网络良好时重试。";
			use_notification(context, nid, pon);
			break;
		case 4:
			pon.intent.setClass(context, ActivityNotificationFinishWfsb.class);
			pon.icon = R.drawable.ic_launcher;
			pon.flags = Notification.FLAG_AUTO_CANCEL;
			pon.defaults = Notification.DEFAULT_ALL;
			pon.tickerText = "名片更新";
			pon.contentTitle = "有名片无法识别";
			pon.contentText = "试试找个纯色背景，在光线好的环境中拍摄。";
			use_notification(context, nid, pon);
			break;
		}
	}

	private static void use_notification(Context context, int id, ParametersOfNotification pon) {
		// Tapping the notification launches pon.intent through this pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, pon.intent, 0);
		// 构建Notification 
		Notification notification = new Notification(pon.icon, pon.tickerText, System.currentTimeMillis());
		notification.flags = pon.flags;
		notification.defaults = pon.defaults;
		// number shows the card count on the notification; pushes always pass 0.
		notification.number = pon.count;
		// 设置 标题栏的 标题 和 内容 
		notification.setLatestEventInfo(context, pon.contentTitle, pon.contentText, pendingIntent);
		// 用NotificationManager客户端发送notification 
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification.
		nm.notify(id, notification);
	}

	private static void cancel_notivication(Context context, int id) {
		// Any failure to cancel is swallowed, so the notification simply stays.
		try {
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(id);
		} catch (Exception e) {}		
	}

	//================================================
	
	private static class ParametersOfNotification {
		/**
		 * Every caller sets intent before posting, because it is passed to
		 * PendingIntent.getActivity.
		 */
		public Intent intent = null;
		public int flags = 0;			
		public int defaults = 0;			
		public int icon = 0;
		public int count = 0;
		public String tickerText = "";
		public String contentTitle = "";
		public String contentText = "";
	}


}
