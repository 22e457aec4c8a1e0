/*
 * Decodes image bytes into a Bitmap shaped by a BitmapStyle. It reads only the bounds first to
 * choose a power-of-two sample size, decodes, rotates, scales to the exact target size and finally
 * rounds the corners. Each step runs only when the style asks for it.
 */
package cn.meldetro.ctrl.cache2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

/**
 * 第二层: 把图片数据按样式解码成Bitmap.
 */
public class Floor2Bitmap {
	public static class BitmapStyle {
		public int w = 0;		// 目标宽高(像素), 0为原始大小
		public int h = 0;
		public int corner = 0;	// 圆角(像素)
		public int hv = 1;		// 方向: 1原样, 2顺时针90度, 3 180度, 4 270度(即逆时针90度)
	}

	public static Bitmap toBitmap(byte[] data, BitmapStyle style) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		// For 90 and 270 degrees width and height swap, so the source size is compared with the
		// target in its final orientation.
		boolean turn = style.hv % 2 == 0;
		int srcW = turn ? opt.outHeight : opt.outWidth;
		int srcH = turn ? opt.outWidth : opt.outHeight;
		opt.inSampleSize = 1;
		// The sample doubles while half the current size still covers the target. Example:
		// 1000x800 to 200x150 goes 1, 2, 4 and stops because 125 < 200, so it decodes about
		// 250x200.
		while (style.w > 0 && style.h > 0
				&& srcW / (opt.inSampleSize * 2) >= style.w && srcH / (opt.inSampleSize * 2) >= style.h) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		if (bm == null) {
			return null;
		}
		if (style.hv > 1) {
			// hv 2, 3 and 4 give 90, 180 and 270 degrees.
			bm = UsefulUtility.rotateBitmapByDegree(bm, (style.hv - 1) * 90);
		}
		if (style.w > 0 && style.h > 0 && (bm.getWidth() != style.w || bm.getHeight() != style.h)) {
			// The scaling is exact and ignores the aspect ratio, so a target of a different shape
			// stretches the image.
			bm = Bitmap.createScaledBitmap(bm, style.w, style.h, true);
		}
		return style.corner > 0 ? ImageLoaderUtil.toCorner(bm, style.corner) : bm;
	}
}
