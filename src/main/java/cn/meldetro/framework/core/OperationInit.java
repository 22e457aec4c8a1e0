/*
 * Two-step screen setup contract, called in order by BaseActivity.setContentView(int).
 */
package cn.meldetro.framework.core;

/**
 * 界面初始化：先找控件，再填数据
 */
public interface OperationInit
{
	public void initViews();
	public void initData();
}
