/*
 * Task base whose constructors pass false to BasicTask's flag; executeOnPool starts it on
 * AsyncTask's shared thread pool.
 */
package cn.meldetro.framework.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import cn.meldetro.framework.core.BaseActivity;

//后台执行任务，不出现加载框
public abstract class SilentTask extends BasicTask
{
	public SilentTask()
	{
		super(false);
	}
	
	public SilentTask(BaseActivity context)
	{
		super(context, false);
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeOnPool()
    {
    	// Unlike plain execute on Honeycomb and later, this pool lets several tasks run in
    	// parallel.
    	executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
