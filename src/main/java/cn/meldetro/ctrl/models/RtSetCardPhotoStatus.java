/*
 * RtBase subclass that adds no fields beyond its serialVersionUID.
 */
package cn.meldetro.ctrl.models;

public class RtSetCardPhotoStatus extends RtBase {
	private static final long serialVersionUID = 1L;
}
