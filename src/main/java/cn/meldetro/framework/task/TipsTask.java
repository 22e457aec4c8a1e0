/*
 * Task base that passes true to BasicTask's flag, where SilentTask passes false.
 */
package cn.meldetro.framework.task;

import cn.meldetro.framework.core.BaseActivity;

//后台执行任务，并且出现通知框
public abstract class TipsTask extends BasicTask
{
	public TipsTask()
	{
		super(true);
	}

	public TipsTask(BaseActivity content)
	{
		super(content, true);
	}
}
