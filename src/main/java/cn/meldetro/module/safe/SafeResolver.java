/*
 * Wraps ContentResolver and Cursor calls so their exceptions are caught instead of thrown. The
 * resolver wrappers log the exception through LogUtil.print and return null or 0, while the cursor
 * helpers print the stack trace. A typical read goes query, then moveToNext in a loop, then close.
 * The query result can be null, so callers check it before reading columns, though moveToNext and
 * close both accept a null cursor.
 */
package cn.meldetro.module.safe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.meldetro.module.logutil.LogUtil;

public class SafeResolver {
    
    public static final Cursor query(ContentResolver resolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor rt = null;
        try {
            rt = resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (Exception e) {
            LogUtil.print(e);
        }
        // Null here covers both a provider that returned null and a call that threw; the caller
        // sees the same value for both.
        return rt;
    }

    public static final Uri insert(ContentResolver resolver, Uri url,
            ContentValues values) {

        Uri rt = null;
        try {
            rt = resolver.insert(url, values);
        } catch (Exception e) {
            LogUtil.print(e);
        }
        return rt;

    }

    public static final int delete(ContentResolver resolver, Uri url,
            String where, String[] selectionArgs) {

        // 0 doubles as the failure value, the same as a delete or update that matched no rows.
        int rt = 0;
        try {
            rt = resolver.delete(url, where, selectionArgs);
        } catch (Exception e) {
            LogUtil.print(e);
        }
        return rt;

    }

    public static final int update(ContentResolver resolver, Uri uri,
            ContentValues values, String where, String[] selectionArgs) {

        int rt = 0;
        try {
            rt = resolver.update(uri, values, where, selectionArgs);
        } catch (Exception e) {
            LogUtil.print(e);
        }
        return rt;

    }

    public static boolean moveToNext(Cursor cursor) {
        boolean rt = false;
        try {
            rt = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    public static void close(Cursor cursor) {
        if(cursor!=null){
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
