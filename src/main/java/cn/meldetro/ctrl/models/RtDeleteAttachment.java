/*
 * RtBase result for an attachment delete; it adds no fields.
 */
package cn.meldetro.ctrl.models;

/** errcode "203"表示服务器上已无此附件 */
public class RtDeleteAttachment extends RtBase {
	private static final long serialVersionUID = 1L;
}
