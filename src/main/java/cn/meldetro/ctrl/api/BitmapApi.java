/*
 * Bitmap helpers: one rounds chosen corners of a bitmap, the others decode a file or a byte range
 * at a reduced size. Decoding goes through BitmapDecode, which hides the source, and runs twice: a
 * bounds-only pass reads the full size, then a sampled pass is followed by an optional Matrix
 * scale to the requested box.
 */
package cn.meldetro.ctrl.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

public class BitmapApi {

    public static Bitmap roundCorner(Bitmap bitmap, int pixels, boolean lt, boolean lb, boolean rt, boolean rb) {

        if (bitmap == null) return null;
        if (pixels <= 0) pixels = 0;
        // In these cases the same bitmap object comes back, not a copy.
        if ((pixels == 0) || (!lt && !lb && !rt && !rb)) return bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The opaque rounded rectangle is a mask; each corner meant to stay square is filled back
        // with a pixels-by-pixels square.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);


        Rect check = new Rect(0, 0, pixels, pixels);
        if (!lt) {
            check.offsetTo(0, 0);
            canvas.drawRect(check, paint);
        }
        if (!lb) {
            check.offsetTo(0, height - pixels);
            canvas.drawRect(check, paint);
        }
        if (!rt) {
            check.offsetTo(width - pixels, 0);
            canvas.drawRect(check, paint);
        }
        if (!rb) {
            check.offsetTo(width - pixels, height - pixels);
            canvas.drawRect(check, paint);
        }

        // SRC_IN keeps source pixels only where the mask is opaque, so the cut-off corners turn
        // transparent. The input bitmap is neither changed nor recycled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap funGetPic(File file, int mw, int mh, int angle, int mode) {
        Bitmap rt = null;
        if ((file != null) && file.exists()) {
            BitmapDecode bdec = new BitmapDecode(file);
            rt = funGetPic(bdec, mw, mh, angle, mode);
        }
        return rt;
    }

    public static Bitmap funGetPic(byte[] base, int offset, int len, int mw, int mh, int angle, int mode) {
        Bitmap rt = null;
        if (base != null) {
            BitmapDecode bdec = new BitmapDecode(base, offset, len);
            rt = funGetPic(bdec, mw, mh, angle, mode);
        }
        return rt;
    }

    private static Bitmap funGetPic(BitmapDecode bdec, int mw, int mh, int angle, int mode) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        bdec.decode(opt);

        int oldW = opt.outWidth;
        int oldH = opt.outHeight;
        // the angle parameter is not applied; rotation stays at 0
        float rotate = 0;

        opt = new BitmapFactory.Options();
        // A bound of 0 or less means no limit on that side. Example: a 4000x3000 image with mw and
        // mh both 800 samples by max(3, 5) = 5 in mode 1 and by min(3, 5) = 3 otherwise.
        if ((mw <= 0) && (mh <= 0)) {
            opt.inSampleSize = 1;
        } else if (mw <= 0) {
            opt.inSampleSize = oldH / mh;
        } else if (mh <= 0) {
            opt.inSampleSize = oldW / mw;
        } else if (mode == 1) {
            opt.inSampleSize = Math.max(oldH / mh, oldW / mw);
        } else {
            opt.inSampleSize = Math.min(oldH / mh, oldW / mw);
        }
        // Covers images smaller than the box and a failed bounds pass that left negative sizes.
        if (opt.inSampleSize < 1) opt.inSampleSize = 1;
        Bitmap bp = bdec.decode(opt);

        int nowW = opt.outWidth;
        int nowH = opt.outHeight;
        // A failed decode leaves non-positive sizes and returns bp, which may be null.
        if ((nowW <= 0) || (nowH <= 0)) return bp;

        float wRate = mw / (float) nowW;
        float hRate = mh / (float) nowH;
        if ((mw <= 0) && (mh <= 0)) {
            hRate = wRate = 1;
        } else if (mw <= 0) {
            wRate = hRate;
        } else if (mh <= 0) {
            hRate = wRate;
        } else if (mode == 1) {
            // Mode 1 takes the smaller rate so the whole image fits inside mw by mh, mode 2 the
            // larger so it covers the box; any other mode with both bounds scales each side to
            // exactly mw by mh, which can stretch it. In the example, mode 1 decodes about
            // 800x600, giving rates 1 and 1.33, so rate 1 is used and bp returns unscaled.
            hRate = wRate = Math.min(wRate, hRate);
        } else if (mode == 2) {
            hRate = wRate = Math.max(wRate, hRate);
        }
        if ((wRate == 1) && (hRate == 1) && (rotate == 0)) return bp;


        Matrix matrix = new Matrix();
        matrix.setScale(wRate, hRate);
        if (rotate != 0) matrix.postRotate(rotate);

        Bitmap newPhoto = Bitmap.createBitmap(bp, 0, 0, nowW, nowH, matrix, true);
        // The intermediate is recycled only when createBitmap made a new bitmap, so the returned
        // one stays usable.
        if (newPhoto != bp) bp.recycle();
        return newPhoto;
    }

    /**
     * Holds either a file or a byte range; decode prefers the file and returns null when neither
     * is set.
     */
    private static class BitmapDecode {
        File m_file;
        byte[] m_data;
        int m_offset;
        int m_length;

        private BitmapDecode(File file) {
            m_file = file;
            m_data = null;
            m_offset = 0;
            m_length = 0;
        }

        private BitmapDecode(byte[] data, int offset, int length) {
            m_file = null;
            m_data = data;
            m_offset = offset;
            m_length = length;
        }

        private Bitmap decode(BitmapFactory.Options options) {
            Bitmap rt = null;
            if (m_file != null) {
                rt = BitmapFactory.decodeFile(m_file.getPath(), options);
            } else if (m_data != null) {
                rt = BitmapFactory.decodeByteArray(m_data, m_offset, m_length, options);
            }
            return rt;
        }

    }
}
