/*
 * Decodes an image file in two passes: first the bounds only, then the pixels at a power-of-two
 * sample size.
 */
package cn.meldetro.module.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/**
	 * 读取本地图片; 文件不存在或无法解码时返回null. 过大的图片按2的倍数缩小, 使长边不超过2048像素.
	 */
	public static Bitmap getBitmapForPath(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// For example, with a 5000px long side, 5000/2 = 2500 is still above 2048, while 5000/4 =
		// 1250 is not, so inSampleSize ends at 4.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 2048) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
