/*
 * Stand-alone helpers: a shared Chinese-locale PrettyTime, removal of nulls from arrays, lookup of
 * the first non-loopback IPv4 address, and bitmap rotation. No state is shared between them except
 * the single PrettyTime.
 */
package cn.meldetro.module.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.meldetro.module.logutil.LogUtil;

import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * 通用工具类，一些无分类的通用函数
 */
public class UsefulUtility {
	
	/**
	 * One formatter is created for the class and handed to every caller.
	 */
	private static PrettyTime time_pt = new PrettyTime(Locale.CHINESE);

	public static PrettyTime getPrettyTime() {
		return time_pt;
	}

	/**
	 * 把数组中的空元素删除，例如{1, 2, null, 3}变成{1, 2, 3}
	 * @param in 要删除空元素的数组
	 * @return 删除完的数组
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] deleteNullItem(T[] in) {
		// Two passes: the first counts the non-null items, the second copies them; {1, 2, null, 3}
		// gives size 3 and then a three-item array.
		int size = 0;
		for (T one : in) {
			if (one != null) {
				size++;
			}
		}
		// When there are no nulls, the same array object is returned rather than a copy.
		if (size < in.length) {
			// The new array takes the runtime component type of in, so a String[] stays a String[]
			// and the unchecked cast holds.
			Class<?> ct = in.getClass().getComponentType();
			T[] temp = (T[]) Array.newInstance(ct, size);
			size = 0;
			for (T one : in) {
				if (one != null) {
					temp[size++] = one;
				}
			}
			in = temp;
		}
		return in;
	}
	
	/**
	 * 获取本机第一个非回环的IPv4地址
	 * 
	 * @return IP字符串，经过校验
	 */
	public static String getLocalAddress() {
		try {
			for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface
					.getNetworkInterfaces(); mEnumeration.hasMoreElements();) {
				NetworkInterface intf = mEnumeration.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf
						.getInetAddresses(); enumIPAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					// Interfaces and addresses are checked in enumeration order and the first
					// match wins; null comes back when nothing matches or on SocketException.
					if (!inetAddress.isLoopbackAddress()) {
						String s = inetAddress.getHostAddress().toString();
						// Non-loopback IPv6 addresses are skipped here, so only an IPv4 string is
						// returned.
						if (InetAddressUtils.isIPv4Address(s)) {
							return s;
						}
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.print(ex);
		}
		return null;
	}
	
	/**
	 * 旋转图片
	 * 
	 * @param bm
	 *            所要转换的bitmap
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的bitmap
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm,
			int degree) {
		
		Matrix m = new Matrix();
		m.postRotate(degree);

		Bitmap bitmap = null;
		try {
			// The filter flag smooths the rotated pixels; if memory runs out, bm itself is
			// returned unrotated, which callers can detect only by reference.
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
		}
		
		if (bitmap == null) {
			bitmap = bm;
		}
		
		return bitmap;
	}
}
