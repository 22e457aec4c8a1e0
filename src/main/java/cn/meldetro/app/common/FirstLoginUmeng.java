/*
 * Keeps a string of user ids appended with no separator, and the time of the last append, in a
 * private SharedPreferences file. Each method opens the same file. Writes use commit, which saves
 * before returning.
 */
package cn.meldetro.app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录当天已统计过"登录"事件的用户id(直接拼接)和记录时间, 与 ShowCameraFirst 相同.
 */
public class FirstLoginUmeng {
	private String fileName = "first_login_umeng_today";
	private String firstShowTime = "is_first_showtime";
	private String useid = "is_first_use_id";
	private Context context;

	public FirstLoginUmeng(Context context) {
		this.context = context;
	}

	// 追加用户id并记下当前时间
	public void initShared(Integer use_id) {
		SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Appends to the stored string. For example, "12" plus 345 becomes "12345", so separate
		// ids cannot be told apart afterwards. A null id appends "null".
		spf.edit().putLong(firstShowTime, System.currentTimeMillis())
				.putString(useid, getValue() + use_id).commit();
	}

	// 清空用户id, 保留时间
	public void setValue() {
		SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Only the ids are cleared. The time stays, so getShowTime still returns the last append.
		spf.edit().putString(useid, "").commit();
	}

	public String getValue() {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(useid, "");
	}

	public long getShowTime() {
		// 0 when nothing has been appended yet.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(firstShowTime, 0);
	}
}
