/*
 * Encodes text as a QR code with zxing and writes it to a PNG file. It returns false for empty
 * text, and logs the exception and returns false when encoding or writing throws.
 */
package cn.meldetro.module.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.meldetro.module.logutil.LogUtil;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片: 交给zxing编码, 存为PNG
 */
public class QRCodeUtil {
	public static boolean createQRImage(String content, int widthPix, int heightPix, String filePath) {
		if (content == null || content.length() == 0) {
			return false;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A margin of one module keeps a thin quiet zone around the code.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Pixels are filled row by row: pixel (x, y) sits at y*width + x and is opaque
					// black for a set module, opaque white otherwise.
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even when compress throws.
				out.close();
			}
		} catch (Exception e) {
			LogUtil.print(e);
		}
		return false;
	}
}
