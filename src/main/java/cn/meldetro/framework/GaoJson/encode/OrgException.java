/*
 * Checked exception that carries only a detail message, for errors during conversion.
 */
package cn.meldetro.framework.GaoJson.encode;

/**
 * 转换时的异常
 *
 */
public class OrgException extends Exception {
	private static final long serialVersionUID = -6771247992404029286L;
	public OrgException(String detailMessage) {
		super(detailMessage);
	}
	
	
}
