/*
 * In-memory byte cache for avatar images, limited by total bytes, backed by the files Floor1File
 * writes. getBytes reads memory first, then the local file, and caches only non-empty data; it
 * never downloads.
 */
package cn.meldetro.ctrl.cache2;

import android.text.TextUtils;
import android.util.LruCache;

import cn.meldetro.app.MCApplication;
import cn.meldetro.module.util.FileUtility;

/**
 * 头像数据的内存缓存(按字节数限制), 其下是 Floor1File 的本地文件.
 */
public class LogoMemory {
	/**
	 * The budget is 2 MiB of raw image bytes, because sizeOf counts array length. About twenty 100
	 * KB avatars fill it.
	 */
	private final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(2 * 1024 * 1024) {
		@Override protected int sizeOf(String key, byte[] value) {
			return value.length;
		}
	};

	public LogoMemory(MCApplication context) {
	}

	// 先查内存, 再查本地文件; 都没有时返回null(不下载)
	public static byte[] getBytes(MCApplication context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The cache belongs to the instance held in context.logoMemory; the constructor does no
		// setup of its own.
		LruCache<String, byte[]> cache = context.logoMemory.cache;
		byte[] rt = cache.get(url);
		if (rt == null) {
			rt = FileUtility.readBytes(Floor1File.toFile(context, url));
			// Missing or empty files are not cached and come back as null, so the caller goes on
			// to download.
			if (rt != null && rt.length > 0) {
				cache.put(url, rt);
			} else {
				rt = null;
			}
		}
		return rt;
	}
}
