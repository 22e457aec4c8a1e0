/*
 * Loads images into ImageViews through a Holder per view, kept in a static weak-keyed map.
 * initImageView must be called first, because the other init methods and gettingImageView read the
 * Holder without a null check. gettingImageView does its I/O on the pool through ThreadOrMain,
 * picks a source, decodes it with Floor2Bitmap, and then either passes the view to the callback or
 * posts showImageView to the main handler. A result is dropped when its Holder is no longer the
 * one stored for the view.
 */
package cn.meldetro.ctrl.cache2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.module.util.FileUtility;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 第三层: 给ImageView加载图片. 先用 init* 设置来源和样式, 再调用 gettingImageView;
 * 来源依次为本地文件、(头像)内存、网址对应的文件(没有时下载).
 * 列表复用ImageView时, 只显示最后一次设置的来源.
 */
public class Floor3ImageView {
	public enum ImageType {
		CARDLOGO,	// 名片头像, 经过 LogoMemory
		PICTURE		// 其他图片
	}

	public interface BackImageView {
		// 在工作线程中回调, 图片已准备好, 由调用方在主线程中 showImageView
		void onBackImageView(ImageView imageView);
	}

	private static class Holder {
		String url;
		File file, file2;
		ImageType type = ImageType.PICTURE;
		Floor2Bitmap.BitmapStyle style = new Floor2Bitmap.BitmapStyle();
		Bitmap bitmap;
	}

	/**
	 * Weak keys let discarded views drop out. The map is synchronized because pool threads read it
	 * while the main thread writes.
	 */
	private static final Map<ImageView, Holder> holders = Collections.synchronizedMap(new WeakHashMap<ImageView, Holder>());

	public static void initImageView(ImageView imageView, String url, int rid) {
		// A fresh Holder each time replaces the old one, so any load still running for the old
		// Holder is discarded in onData.
		Holder h = new Holder();
		h.url = url;
		holders.put(imageView, h);
		if (rid != 0) {
			imageView.setImageResource(rid);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	public static void initImageViewStyle(ImageView imageView, int w, int h, int corner) {
		// The style is changed in place on the Holder created by initImageView.
		Floor2Bitmap.BitmapStyle style = holders.get(imageView).style;
		style.w = w;
		style.h = h;
		style.corner = corner;
	}

	public static void initImageViewStyle(ImageView imageView, Floor2Bitmap.BitmapStyle style) {
		holders.get(imageView).style = style;
	}

	public static void initImageViewType(ImageView imageView, ImageType type) {
		holders.get(imageView).type = type;
	}

	// 优先使用的本地文件, file2为备用
	public static void initImageViewFile(ImageView imageView, File file, File file2) {
		Holder h = holders.get(imageView);
		h.file = file;
		h.file2 = file2;
	}

	public static void gettingImageView(final ImageView imageView, final BackImageView back) {
		final Holder h = holders.get(imageView);
		final MCApplication mcApp = (MCApplication) imageView.getContext().getApplicationContext();
		ThreadOrMain.runThread(new Runnable() {
			@Override public void run() {
				// file is tried first, then file2; the URL is used only when neither exists. With
				// no URL either, nothing happens and no callback runs.
				File local = h.file != null && h.file.exists() ? h.file
						: h.file2 != null && h.file2.exists() ? h.file2 : null;
				if (local != null) {
					onData(mcApp, imageView, h, FileUtility.readBytes(local), back);
				} else if (!TextUtils.isEmpty(h.url)) {
					// For avatars, memory and the existing local file are tried before any
					// download.
					byte[] data = h.type == ImageType.CARDLOGO ? LogoMemory.getBytes(mcApp, h.url) : null;
					if (data != null) {
						onData(mcApp, imageView, h, data, back);
					} else {
						Floor1File.getFile(mcApp, h.url, new Floor1File.BackFile() {
							@Override public void onBackFile(String url, File file) {
								// Avatars are read back through LogoMemory after the download, so
								// they also enter the memory cache.
								byte[] data = h.type == ImageType.CARDLOGO ? LogoMemory.getBytes(mcApp, url)
										: FileUtility.readBytes(file);
								onData(mcApp, imageView, h, data, back);
							}
						});
					}
				}
			}
		});
	}

	private static void onData(MCApplication mcApp, final ImageView imageView, Holder h, byte[] data, BackImageView back) {
		Bitmap bm = Floor2Bitmap.toBitmap(data, h.style);
		// 已被重新设置或回收的ImageView不再显示旧图
		if (bm == null || holders.get(imageView) != h) {
			return;
		}
		h.bitmap = bm;
		// With a callback the bitmap is only stored; the caller must call showImageView on the
		// main thread.
		if (back != null) {
			back.onBackImageView(imageView);
		} else {
			ThreadOrMain.runMain(mcApp.handler, new Runnable() {
				@Override public void run() {
					showImageView(imageView);
				}
			});
		}
	}

	public static void showImageView(ImageView imageView) {
		Holder h = holders.get(imageView);
		if (h != null && h.bitmap != null) {
			imageView.setImageBitmap(h.bitmap);
		}
	}

	public static void recycleImageView(ImageView imageView) {
		// Removing the Holder makes any pending load for this view end in the discard check. The
		// drawable is cleared before the bitmap is recycled.
		Holder h = holders.remove(imageView);
		imageView.setImageDrawable(null);
		if (h != null && h.bitmap != null) {
			h.bitmap.recycle();
		}
	}
}
