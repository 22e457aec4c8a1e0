/*
 * Cleans up and splits search text. Splitting treats the separator literally and drops empty
 * pieces, and de-duplication keeps the first copy of each item in its original order. The space
 * helpers treat the full-width space like any other whitespace.
 */
package cn.meldetro.module.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

// 搜索关键字与历史记录字符串的处理
public class KeyWordUtil {
	private static final Pattern UUID_PATTERN = Pattern.compile(
			"^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

	// 按分隔符拆分, 去掉空项; 没有内容时返回null
	public static String[] array_splite(String str, String split) {
		List<String> list = stringToList(str, split);
		return list == null ? null : list.toArray(new String[list.size()]);
	}

	// 去重, 保持原来的顺序
	public static String[] array_unique(String[] array) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		for (String one : array) {
			set.add(one);
		}
		return set.toArray(new String[set.size()]);
	}

	// 去掉开头的空格(含全角空格)
	public static String deleteFrontSpace(String str) {
		return str == null ? null : str.replaceFirst("^[\\s\u3000]+", "");
	}

	// 连续的空格合并成一个
	public static String replaceMoreSpace(String str) {
		return str == null ? null : str.replaceAll("[\\s\u3000]+", " ");
	}

	// 是否为UUID(标签id), 否则为关键字
	public static boolean check_uuid(String str) {
		return str != null && UUID_PATTERN.matcher(str).matches();
	}

	// 拆分成可修改的列表; 没有内容时返回null
	public static List<String> stringToList(String str, String split) {
		if (str == null || split == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// Pattern.quote makes a separator such as "|" literal, so "a||b" splits into a, an empty
		// piece and b, and the empty piece is dropped.
		for (String one : str.split(Pattern.quote(split))) {
			if (one.length() > 0) {
				list.add(one);
			}
		}
		// Input made only of separators gives null rather than an empty list, so callers must
		// check for null.
		return list.size() > 0 ? list : null;
	}

	public static String bulidString(List<String> list, String split) {
		StringBuilder sb = new StringBuilder();
		for (String one : list) {
			// The separator goes only between items, and an empty list gives an empty string.
			if (sb.length() > 0) {
				sb.append(split);
			}
			sb.append(one);
		}
		return sb.toString();
	}

	public static List<String> arrayUnique(List<String> list) {
		return new ArrayList<String>(new LinkedHashSet<String>(list));
	}
}
