/*
 * Empty holder with only a no-argument constructor.
 */
package cn.meldetro.ctrl.http;

/**
 * 由MCApplication创建并持有(mcApp.httpString), 本版本中没有其他使用者.
 */
public class HttpString {
	public HttpString() {
	}
}
