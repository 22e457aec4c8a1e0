/*
 * Maps an image URL to a local file named by the MD5 of the URL. getFile returns an existing file
 * straight away, or hands a download to context.httpDownload and reports back only when the
 * download succeeded.
 */
package cn.meldetro.ctrl.cache2;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.module.interfaces.ObjectBack;

import java.io.File;

/**
 * 第一层: 网址对应的本地文件(FileApi "image"/MD5(url)), 没有时下载.
 */
public class Floor1File {
	public interface BackFile {
		void onBackFile(String url, File file);
	}

	public static File toFile(MCApplication context, String url) {
		// The same URL always maps to the same file, so a file already downloaded is found again
		// without a lookup table.
		return FileApi.getFile(context, "image", MD5.encode(url));
	}

	// 文件已存在时立即回调; 否则下载, 成功后在下载线程中回调
	public static void getFile(MCApplication context, final String url, final BackFile back) {
		final File file = toFile(context, url);
		if (file.exists()) {
			// An existing file is reported at once on the caller's thread.
			back.onBackFile(url, file);
		} else {
			context.httpDownload.addDownload(url, file, new ObjectBack<Boolean>() {
				@Override public void onObjectBack(Boolean sucess) {
					// On failure back is never called, so callers get no signal and simply show
					// nothing.
					if (sucess && file.exists()) {
						back.onBackFile(url, file);
					}
				}
			});
		}
	}
}
