/*
 * Sends an array of tags through the app's HTTP helper while a saving dialog is up, then reports
 * the outcome to LabelSelectedActivity's handler as message 1 when the response is non-null with
 * result 0, or message 0 otherwise.
 */
package cn.meldetro.app.label.util;

import android.os.Message;

import cn.meldetro.app.label.view.LabelSelectedActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.RtBase;

public class LabelHttpUtil {
	public LabelSelectedActivity activity;

	public LabelHttpUtil(LabelSelectedActivity activity) {
		this.activity = activity;
	}

	public void addLabel(ModTag[] arr) {
		activity.mumShow(null, activity.getString(R.string.saving), null);
		activity.mcApp.httpUtil.requestHttp(null, arr, null, null, new SameExecute.HttpBack<RtBase>() {
			@Override
			public void onHttpBack(RtBase rt, int tag, String cause) {
				// The dialog is closed on every response, including a null one, before the outcome
				// is reported.
				activity.mumDismiss();
				if (rt != null && rt.result == 0) {
					Message msg = new Message();
					msg.what = 1;
					activity.mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					activity.mHandler.sendMessage(msg);
				}
			}
		});
	}
}
