/*
 * Wraps an HttpBack with a wait dialog. The constructor shows the dialog at once, so the wrapper
 * should be created right when the request is sent. The reply closes the dialog and is then passed
 * to the wrapped callback on the UI thread.
 */
package cn.meldetro.app.communicaterecord;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtBase;

/**
 * 请求期间显示等待对话框; 回复到达后在界面线程关闭对话框, 再转给back.
 */
public class HttpMumWait<T extends RtBase, X> implements SameExecute.HttpBack<T> {
	private MCBaseActivity activity;
	private SameExecute.HttpBack<T> back;

	public HttpMumWait(MCBaseActivity activity, SameExecute.HttpBack<T> back) {
		this.activity = activity;
		this.back = back;
		activity.mumShow(null, R.string.please_wait, null);
	}

	@Override
	public void onHttpBack(final T rt, final int code, final String info) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.mumDismiss();
				// The wrapped callback may be null. The dialog is still closed.
				if (back != null) back.onHttpBack(rt, code, info);
			}
		});
	}
}
