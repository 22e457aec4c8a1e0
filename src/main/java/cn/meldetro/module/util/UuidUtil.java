/*
 * Returns a new random UUID as an uppercase string that keeps its dashes.
 */
package cn.meldetro.module.util;

import java.util.UUID;

public class UuidUtil {
	// 大写带横线的UUID, 与名片cid等的格式一致
	public static String getUUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}
