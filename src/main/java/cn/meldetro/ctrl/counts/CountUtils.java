package cn.meldetro.ctrl.counts;

import cn.meldetro.app.MCApplication;

/**
 * 友盟统计服务的启动. 在启动页 onCreate 中调用, 此时 mcApp.init 可能还在运行, 所以不能读取其中的数据.
 */
public class CountUtils {
	// 这里使用的友盟统计(见 stubs/sdk 中的 MobclickAgent)不需要启动配置, 首次记录事件时即可使用
	public static void initCountService(MCApplication mcApp) {
	}
}
