/*
 * Static string helpers for null-or-empty checks and line-by-line joining.
 */
package cn.meldetro.framework.utils;

public class FormatUtil
{
	/**
	 * null和""都算空
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * 非空时在末尾加换行，空时返回""，用于逐行拼接名片字段
	 */
	public static String appendLineBreak(String str)
	{
		return isEmpty(str) ? "" : str + "\n";
	}
}
