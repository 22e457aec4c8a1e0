/*
 * One-method contract with no arguments and no return value.
 */
package cn.meldetro.app.shortmessageassistant;

/** 短信助手界面的一部分: 界面建好后填数据 */
public interface PartInterface {
	void initData();
}
