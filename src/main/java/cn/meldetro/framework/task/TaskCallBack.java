/*
 * Callback that receives a task's DataItemResult once it finishes.
 */
package cn.meldetro.framework.task;

import cn.meldetro.framework.utils.DataItemResult;

public interface TaskCallBack
{
	public void onTaskFinished(DataItemResult result);
}
