package cn.meldetro.ctrl.util;

/**
 * 由MCApplication创建并持有(mcApp.oneKeyRegister), 本版本中没有其他使用者;
 * 一键注册的流程在 ActivityWelcome/ActivityLogin 中.
 */
public class OneKeyRegister {
	public OneKeyRegister() {
	}
}
