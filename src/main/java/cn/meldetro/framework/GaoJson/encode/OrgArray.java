/*
 * Ordered list of values written with the same rules OrgObject uses.
 */
package cn.meldetro.framework.GaoJson.encode;

import java.util.ArrayList;
import java.util.List;

/**
 * Json数组，toString()得到紧凑的Json文本。值的种类同OrgObject，null写为null。
 */
public class OrgArray {
	private final List<Object> m_list = new ArrayList<Object>();

	public void put(Object value) {
		m_list.add(value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		// A comma goes before every element but the first; put("a"), put(1), put(null) yields
		// ["a",1,null].
		for (int i = 0; i < m_list.size(); i++) {
			if (i > 0) sb.append(',');
			OrgObject.writeValue(sb, m_list.get(i));
		}
		return sb.append(']').toString();
	}
}
