/*
 * Mutable holder with three public string fields and no logic; each field starts as null.
 */
package cn.meldetro.app.open;

/**
 * 外部打开app时链接中的参数(字段名即参数名, 由ActivityOpen按名填充).
 */
public class OpenInData {
	public String key;
	public String sign;
	public String uid;
}
