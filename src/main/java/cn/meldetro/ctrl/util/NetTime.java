/*
 * Callers must call setTimeBefore on the same thread before setTimeAfter; the resulting offset is
 * then shared by every thread using this instance.
 */
package cn.meldetro.ctrl.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 以服务器时间为准的当前时间(秒). 每次请求前记下本机时间, 收到服务器时间后,
 * 按请求往返的中点计算与本机的差值.
 */
public class NetTime {
	private final ThreadLocal<Long> timeBefore = new ThreadLocal<Long>();
	private volatile long offset = 0;	// 服务器时间 - 本机时间(毫秒)

	public void setTimeBefore() {
		timeBefore.set(System.currentTimeMillis());
	}

	public void setTimeAfter(Long serverTime) {
		Long before = timeBefore.get();
		// A null or zero server time, or no earlier stamp on this thread, keeps the old offset.
		if (serverTime != null && serverTime != 0 && before != null) {
			// Example: sent at 1,000,000 ms, reply at 1,000,400 ms, server says 1005 s, so the
			// offset is 1,005,000 - 1,000,200 = 4,800 ms.
			offset = serverTime * 1000L - (before + System.currentTimeMillis()) / 2;
		}
	}

	public long getNetTime() {
		return (System.currentTimeMillis() + offset) / 1000L;
	}

	// 秒 -> 日期 "yyyy-MM-dd"
	public static String Time2String(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000L));
	}

	// 秒 -> 显示用的日期时间
	public static String Time2String2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000L));
	}
}
