/*
 * RtBase subclass with no fields of its own beyond a serialVersionUID.
 */
package cn.meldetro.ctrl.models;

public class RtCardDetails extends RtBase {
	private static final long serialVersionUID = 1L;
}
