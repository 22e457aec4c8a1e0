/*
 * Builds the Universal Image Loader setup. getConfig returns a loader configuration whose default
 * display options come from getOptions. Three getters each build one options object on first use
 * and then reuse it, for general images, list avatars and large card images. toCorner draws a
 * bitmap with rounded corners by masking it with a rounded rectangle.
 */
package cn.meldetro.module.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.meldetro.framework.utils.AppUtil;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

// universal-image-loader 的配置与显示选项
public class ImageLoaderUtil {
	private static DisplayImageOptions options, listOptions, cardDetailOptions;

	public static ImageLoaderConfiguration getConfig(Context context) {
		// The lower thread priority keeps decoding from competing with the UI. LIFO loads the most
		// recently requested images first, which favors rows just scrolled into view, and only one
		// size of each image is kept in memory.
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(getOptions())
				.build();
	}

	// 一般图片: 内存和磁盘缓存
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			// RGB_565 uses two bytes per pixel instead of four and gives up alpha in return.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	// 列表中的头像: 小图, 滚动复用时先清空
	public static DisplayImageOptions getListOptions() {
		if (listOptions == null) {
			listOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return listOptions;
	}

	// 名片大图: 只做磁盘缓存, 按控件尺寸缩放
	public static DisplayImageOptions getCardDetailOptions() {
		if (cardDetailOptions == null) {
			// ARGB_8888 keeps full color for the large view, and skipping the memory cache keeps
			// these big bitmaps out of RAM.
			cardDetailOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
		}
		return cardDetailOptions;
	}

	// 圆角图片(圆角5dip)
	public static Bitmap createRoundConerImage(Context context, Bitmap source) {
		return toCorner(source, AppUtil.dip2px(context, 5));
	}

	public static Bitmap toCorner(Bitmap source, float corner) {
		Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
		// where that mask is opaque, so the corners stay transparent.
		canvas.drawRoundRect(new RectF(rect), corner, corner, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return target;
	}
}
