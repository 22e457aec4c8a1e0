/*
 * Request data holding one verification string, empty by default.
 */
package cn.meldetro.ctrl.httpup;

public class RqPing {
	public String verifystr = "";

}
