/*
 * Keeps an integer status per string key, defaulting to 0, and runs the callbacks registered for
 * that key and a specific value when the key is set to it. setStatus fires only on a change, while
 * setAlways fires every time, and both record the previous value so lastStatus can report it.
 * register adds a callback to the list for one key and value, and unregister removes it from every
 * list.
 */
package cn.meldetro.module.util;

import android.content.Context;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventAssistantUtil implements Serializable {
	/**
	 * 序列化版本号,不要随便修改,一旦修改无法反序列化
	 */
	private static final long serialVersionUID = 1L;
	Context m_context;
	Map<String, Integer> m_values;// 值
	Map<String, Integer> m_last;
	Map<String, SparseArray<List<Runnable>>> m_runnables;

	public EventAssistantUtil(Context context) {
		m_context = context;
		m_values = new HashMap<String, Integer>();
		m_last = new HashMap<String, Integer>();
		m_runnables = new HashMap<String, SparseArray<List<Runnable>>>();
	}

	public int getStatus(String key) {
		Integer rt = m_values.get(key);
		return rt == null ? 0 : rt;
	}

	public int lastStatus(String key) {
		Integer rt = m_last.get(key);
		return rt == null ? 0 : rt;
	}

	public void setStatus(String key, Integer value) {
		// Example: after register("net", 1, r) on a new object, setStatus("net", 1) sees 0, stores
		// 1 with last 0 and runs r; a second setStatus("net", 1) does nothing.
		final int last = getStatus(key);
		if (last != value) {
			setAlways(key, value);
		}
	}

	public void setAlways(String key, Integer value) {
		Runnable[] larr = null;
		m_last.put(key, getStatus(key));
		m_values.put(key, value);
		SparseArray<List<Runnable>> map = m_runnables.get(key);
		if (map != null) {
			List<Runnable> list = map.get(value);
			if (list != null) {
				// The callbacks are copied to an array first, so a callback can register or
				// unregister during the loop without changing the list being walked.
				larr = new Runnable[list.size()];
				list.toArray(larr);
			}
		}
		if (larr != null) {
			for (Runnable one : larr) {
				if (one != null) {
					one.run();
				}
			}
		}
	}

	public void register(String key, Integer value, Runnable run) {
		SparseArray<List<Runnable>> map = m_runnables.get(key);
		if (map != null) {
			List<Runnable> list = map.get(value);
			if (list != null) {
				list.add(run);
			} else {
				list = new ArrayList<Runnable>();
				list.add(run);
				map.put(value, list);
			}
		} else {
			List<Runnable> list = new ArrayList<Runnable>();
			list.add(run);
			map = new SparseArray<List<Runnable>>();
			map.put(value, list);
			m_runnables.put(key, map);
		}
	}

	public void unregister(Runnable run) {
		for (String name : m_runnables.keySet()) {
			SparseArray<List<Runnable>> map = m_runnables.get(name);
			for (int i = 0; i < map.size(); i++) {
				final List<Runnable> list = map.valueAt(i);
				list.remove(run);
			}
		}
	}
}
