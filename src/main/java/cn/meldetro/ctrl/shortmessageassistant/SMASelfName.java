/*
 * Keeps the signature names as one newline-joined string under a single key in private
 * SharedPreferences; save rebuilds it with the given name first.
 */
package cn.meldetro.ctrl.shortmessageassistant;

import android.content.Context;
import android.content.SharedPreferences;

import cn.meldetro.app.MCApplication;

import java.util.ArrayList;

/** 短信助手的署名: 最近用过的在前, 最多保留MAX个 */
public class SMASelfName {
	private static final int MAX = 5;
	private static final String KEY = "names";
	private SharedPreferences sp;

	public SMASelfName(MCApplication mcApp) {
		sp = mcApp.getSharedPreferences("ShortMessageAssistantSelfName", Context.MODE_PRIVATE);
	}

	public String[] getNames() {
		String str = sp.getString(KEY, "");
		// An empty string means no names; splitting it would give one empty entry.
		if (str.length() == 0) {
			return new String[0];
		}
		return str.split("\n");
	}

	public void save(String name) {
		if (name == null || name.trim().length() == 0) {
			return;
		}
		// Newline is the separator, so it becomes a space.
		name = name.trim().replace('\n', ' ');
		ArrayList<String> list = new ArrayList<String>();
		list.add(name);
		// Example: with A,B,C,D,E stored, save("C") gives C,A,B,D,E and save("F") gives F,A,B,C,D,
		// dropping E.
		for (String one : getNames()) {
			if (!one.equals(name) && list.size() < MAX) {
				list.add(one);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String one : list) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(one);
		}
		sp.edit().putString(KEY, sb.toString()).commit();
	}
}
