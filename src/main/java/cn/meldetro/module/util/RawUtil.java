/*
 * Reads a raw Android resource into memory as text, and turns such text into rows of
 * comma-separated cells. readCsv relies on readRaw, so a read failure there yields an empty string
 * and therefore one row holding a single empty cell.
 */
package cn.meldetro.module.util;

import android.content.Context;

import cn.meldetro.module.logutil.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class RawUtil {
	
	/**
	 * 把csv文件转为二维数组
	 * @param context 上下文
	 * @param rid 资源ID
	 * @return 转好的数组
	 */
	public static String[][] readCsv(Context context, int rid) {
		// The pattern matches only a CR LF pair, so rows ending in a bare LF stay joined; split
		// also drops trailing empty rows.
		String[] arr = readRaw(context, rid, "GB2312").split("\\\r\\\n");
		String[][] rt = new String[arr.length][];
		for (int i = 0; i < arr.length; i++) {
			// split drops trailing empty cells, so "a,b," gives two cells while "a,,b" gives
			// three.
			rt[i] = arr[i].split(",");
		}
		return rt;
	}
	
	/**
	 * 获取raw目录下的文件内容
	 * @param context 上下文
	 * @param rid 资源ID
	 * @param encoding 编码，为null时使用系统默认编码
	 * @return 文件内容
	 * */
	public static String readRaw(Context context, int rid, String encoding) {
		InputStream is = context.getResources().openRawResource(rid);
		StringBuilder sb = new StringBuilder();
		// Bytes are gathered whole before decoding, so a multibyte character split across two 8 KB
		// reads is still decoded correctly.
		byte[] buf = new byte[8 * 1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			if (encoding != null) {
				sb.append(bos.toString(encoding));
			} else {
				sb.append(bos.toString());
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.print("getFromRes", e.toString());
		} catch (IOException e) {
			LogUtil.print("getFromRes", e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					
				}
			}
		}
		return sb.toString();
	}

}
