/*
 * Lazily reads the client.sign asset, trims it and caches it; the static synchronized getter keeps
 * concurrent first calls from reading it twice.
 */
package cn.meldetro.framework.utils;

import android.text.TextUtils;

import cn.meldetro.app.MCApplication;
import cn.meldetro.framework.utils.fs.AssetsLoader;

public final class AppOpenTrace extends Thread
{
    private static String mAppPartner = null;

    public synchronized static String getPartner(MCApplication context)
    {
        if (TextUtils.isEmpty(mAppPartner))
        	mAppPartner = AssetsLoader.loadFileString(context, "client.sign").trim();

        return mAppPartner;
    }
}
