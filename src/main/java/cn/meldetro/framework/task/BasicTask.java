/*
 * AsyncTask base that may show a non-cancelable wait dialog from onPreExecute and always removes
 * it before onTaskFinished or on cancel.
 */
package cn.meldetro.framework.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.core.BaseActivity;
import cn.meldetro.framework.utils.DataItemResult;

//后台任务：doInBackground在线程中执行，结果交给主线程的onTaskFinished
public abstract class BasicTask extends AsyncTask<String, Void, DataItemResult>
{
	private BaseActivity mActivity;
	private boolean mShowTips;
	private ProgressDialog mTipsDialog;

	public BasicTask(boolean showTips)
	{
		// No activity means no dialog, whatever showTips says.
		this(null, showTips);
	}

	/**
	 * With showTips and an activity, a wait dialog is shown while the task runs.
	 */
	public BasicTask(BaseActivity activity, boolean showTips)
	{
		mActivity = activity;
		mShowTips = showTips;
	}

	@Override
	protected void onPreExecute()
	{
		// A finishing activity gets no dialog, since it is about to leave the screen.
		if (mShowTips && mActivity != null && !mActivity.isFinishing())
			mTipsDialog = mActivity.showProgressDialog(null, R.string.please_wait, true, false, null);
	}

	@Override
	protected void onPostExecute(DataItemResult result)
	{
		dismissTips();
		onTaskFinished(result);
	}

	@Override
	protected void onCancelled()
	{
		// After a cancel AsyncTask skips onPostExecute, so onTaskFinished is not called; only the
		// dialog is cleared.
		dismissTips();
	}

	private void dismissTips()
	{
		if (mTipsDialog != null && mTipsDialog.isShowing())
			mTipsDialog.dismiss();
		mTipsDialog = null;
	}

	protected abstract void onTaskFinished(DataItemResult result);
}
