/*
 * Reads a file from the application's assets into a String. It returns an empty string when the
 * path is null or empty, or when opening or reading throws.
 */
package cn.meldetro.framework.utils.fs;

import android.content.res.AssetManager;

import cn.meldetro.app.MCApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsLoader {

    public static String loadFileString(MCApplication mcAPP, String URL) {
        String s = "";
        if (URL == null || URL.length() < 1)
            return s;

        try {
            AssetManager assets = mcAPP.getAssets();
            InputStream fileInputStream = assets.open(URL);
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (true) {
                    int count = fileInputStream.read(buffer);
                    if (-1 == count)
                        break;
                    bo.write(buffer, 0, count);
                }
                // toString decodes the bytes with the platform default charset. The finally block
                // closes the stream whether the method returns or fails, and any Throwable,
                // including one from close, falls through to the empty result.
                return bo.toString();
            } finally {
                fileInputStream.close();
            }
        } catch (Throwable ignored) { }
        return s;
    }

}
