/*
 * Insertion-ordered map of JSON values: put validates each value, and toString walks the entries
 * using writeValue and quote, which OrgArray shares.
 */
package cn.meldetro.framework.GaoJson.encode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Json对象，toString()得到紧凑的Json文本（无空白，键按放入顺序）。
 * 值可以是String、Character、数字、Boolean、OrgObject、OrgArray或null。
 */
public class OrgObject {
	private final Map<String, Object> m_map = new LinkedHashMap<String, Object>();

	/**
	 * 放入一个值，已有的同名键被替换。
	 * @throws OrgException 键为null，或数字不是有限值
	 */
	public void put(String key, Object value) throws OrgException {
		if (key == null) {
			throw new OrgException("Null key.");
		}
		testValidity(value);
		m_map.put(key, value);
	}

	@Override
	public String toString() {
		// Example: put("a", 1) then put("b", "x" plus a newline) gives {"a":1,"b":"x\n"}.
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> one : m_map.entrySet()) {
			// Before the first entry the builder holds only "{", so its length tells whether a
			// comma is needed.
			if (sb.length() > 1) sb.append(',');
			quote(sb, one.getKey());
			sb.append(':');
			writeValue(sb, one.getValue());
		}
		return sb.append('}').toString();
	}

	static void testValidity(Object value) throws OrgException {
		// Other Number types pass unchecked; a NaN Double would otherwise print as NaN, which JSON
		// cannot parse.
		if ((value instanceof Double && (((Double) value).isInfinite() || ((Double) value).isNaN()))
				|| (value instanceof Float && (((Float) value).isInfinite() || ((Float) value).isNaN()))) {
			throw new OrgException("Json does not allow non-finite numbers.");
		}
	}

	static void writeValue(StringBuilder sb, Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean
				|| value instanceof OrgObject || value instanceof OrgArray) {
			// Null appends as null; numbers, booleans and nested objects use their own toString
			// unquoted; anything else, Character included, is quoted.
			sb.append(value);
		} else {
			quote(sb, value.toString());
		}
	}

	/**
	 * 加引号并转义：引号、反斜杠和控制字符。
	 */
	static void quote(StringBuilder sb, String str) {
		sb.append('"');
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '"':
				case '\\':
					sb.append('\\').append(c);
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < ' ') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
					break;
			}
		}
		sb.append('"');
	}
}
