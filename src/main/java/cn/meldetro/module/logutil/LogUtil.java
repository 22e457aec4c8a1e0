/*
 * Mirrors debug, warning and error messages to the Android log and, for long entries, to text
 * files on external storage. The private d, w and e helpers log through android.util.Log and then
 * call saveThread, which writes on a new thread through saveFile. TimeName supplies the month
 * folder and a time-stamped file name, and getTagInfo builds a caller tag from the current stack.
 */
package cn.meldetro.module.logutil;

import android.util.Log;

import cn.meldetro.module.util.FileUtility;

import java.io.File;
import java.util.Calendar;

public class LogUtil {
	private static final String DEF_START = "cn.meldetro.";
	private static final boolean DEBUG = false;

	public static void print(Object o) {
		print(null, o);
	}

	public static void print(String tag, Object o) {}

	private static void d(String tag, String info) {
		android.util.Log.d(tag, info);
		saveThread("d", tag, info);
	}
	private static void w(String tag, Throwable e) {
		android.util.Log.w(tag, e);
		saveThread("w", tag, Log.getStackTraceString(e));
	}
	private static void e(String tag, RuntimeException e) {
		android.util.Log.e(tag, e.getMessage(), e);
		saveThread("e", tag, Log.getStackTraceString(e));
	}

	/**
	 * Uses the first stack frame outside Thread and LogUtil, formatted as "class.method.line" with
	 * the "cn.meldetro." prefix stripped. Falls back to the bare prefix when no such frame exists.
	 */
	private static String getTagInfo() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) continue;
			String cName = st.getClassName();
			if (cName.equals(Thread.class.getName())) continue;
			if (cName.equals(LogUtil.class.getName())) continue;
			if (cName.startsWith(DEF_START)) cName = cName.substring(DEF_START.length());
			String mName = st.getMethodName();
			int lNum = st.getLineNumber();
			return String.format("%s.%s.%d", cName, mName, lNum);
		}
		return DEF_START;
	}

	private static void saveThread(final String level, final String tag, final String info) {
		// Only entries longer than 4000 characters with a non-null tag go to a file; shorter ones
		// stay in the Android log alone.
		if (tag == null || info == null || info.length() <= 1000 * 4) return;
		// 文件操作应开启线程
		new Thread() {
			@Override
			public void run() {
				saveFile(level, tag, info);
			}
		}.start();
	}

	/**
	 * Writes under meldetro/log/<year-month> on the sdcard, and does nothing without one. Slashes
	 * in tag become dots so the tag cannot add directory levels.
	 */
	private static void saveFile(String level, String tag, String info) {
		if (FileUtility.hasSdcard()) {
			String[] tNames = TimeName();
			File dir = FileUtility.getSdcardDir("meldetro/log/" + tNames[0]);
			dir.mkdirs();
			tag = tag.replace('/', '.');
			// With level w and tag "a/b", the name is the time stamp followed by " w a.b.txt". Two
			// entries in the same millisecond with the same level and tag get the same name.
			File file = new File(dir, tNames[1] + " " + level + " " + tag + ".txt");

			FileUtility.writeBytes(file, info.getBytes());
		}
	}
	private static String[] TimeName() {
		Calendar cal = Calendar.getInstance();
		int year	= cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1. The year-month folder is not zero-padded,
		// unlike the day and time fields of the file name.
		int month	= cal.get(Calendar.MONTH) + 1;
		int day		= cal.get(Calendar.DAY_OF_MONTH);
		int hour	= cal.get(Calendar.HOUR_OF_DAY);
		int minute	= cal.get(Calendar.MINUTE);
		int second	= cal.get(Calendar.SECOND);
		int msecond	= cal.get(Calendar.MILLISECOND);

		return new String[] {
			String.format("%d-%d", year, month),
			String.format("%02d.%02d-%02d-%02d.%03d", day, hour, minute, second, msecond)
		};
	}

}
