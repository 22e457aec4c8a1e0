/*
 * Callback for httpup requests, carrying the same result codes as the http package's HttpBack plus
 * code 20 for a user cancel.
 */
package cn.meldetro.ctrl.httpup;

public interface HttpBack<T extends RpBase>{

	/** 请求成功 */
	int CODE_SUCCESS = 0;
	/** 返回【result】不为0 */
	int CODE_FAIL_RESULT = 1;
	/** 解析失败 */
	int CODE_FAIL_DECODE = 2;
	/** 返回状态码异常 */
	int CODE_FAIL_NULL = 3;
	/** 请求超时 */
	int CODE_FAIL_TIMEOUT = 4;
	/** 没有联网 */
	int CODE_FAIL_NETWORK = 5;
	/** 重复请求 */
	int CODE_FAIL_REPEAT = 6;
	/** 未知错误 */
	int CODE_FAIL_UNKNOW = 9;

	/** 用户取消请求 */
	int CODE_USER_CANCLE = 20;

	void onHttpBack(T rt, int code, String info);
}
