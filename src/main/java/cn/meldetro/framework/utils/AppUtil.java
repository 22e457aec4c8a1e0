/*
 * Static Android helpers: package presence, display metrics, px/dp/sp conversion, app version code
 * and name, simple class names and file-size text. The helpers share no state apart from the debug
 * proxy flags, and getFileSize hands its formatting to getStringSize. Several helpers catch
 * failures and return a default such as false, 0 or an empty string.
 */
package cn.meldetro.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.meldetro.app.MCApplication;

import java.io.File;

import org.apache.http.HttpHost;

public class AppUtil
{
	
	public static boolean isApkExist(Context context, String pkg)
	{
		boolean appInstalled = false;
		// When FormatUtil.isEmpty reports pkg empty, false is returned without any lookup.
		if(!FormatUtil.isEmpty(pkg))
		{
			try
			{
				// The lookup throws NameNotFoundException for unknown packages, which is mapped to
				// false.
				context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
				appInstalled = true;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				appInstalled = false;
			}
		}
		return appInstalled;
	}
	
	
	
	/** 
	 * 获取当前屏幕的显示参数
	 *  
	 * @param activity 
	 * @return 
	 */  
	@SuppressWarnings("deprecation")
	public static DisplayMetrics getResolution(Activity activity)
	{  
	    DisplayMetrics dm = new DisplayMetrics();  
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    return dm;
	}  
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(Resources resources,double pxValue)
	{
		final float fontScale = resources.getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds positive values to nearest, e.g. 31px at
		// scaledDensity 2.0 gives 15.5 + 0.5 = 16.
		return (int) (pxValue / fontScale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Resources resources,double spValue)
	{
		final float fontScale = resources.getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 dp(密度) 的单位 转成为 px(像素)
	 */
	public static int dip2px(Resources resources,double dpValue)
	{
		final float scale = resources.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(密度)
	 */
	public static float px2dip(Resources resources,double pxValue)
	{
		final float scale = resources.getDisplayMetrics().density;
		// Unlike the other converters, this returns the unrounded float.
		return (float) pxValue / scale;
	}

	/**
	 * This overload adds 0.55 rather than 0.5, so fractions from about 0.45 upward round up and
	 * results can differ by one from the Resources overload.
	 */
	public static int   dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.55f);
	}

	/**
	 * Returns a rounded int, whereas the Resources overload returns a float.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	
	private static HttpHost _debug_proxy_Httphost = null;
	/**
	 * Read by getDebugProxyEnable and false until assigned.
	 */
	private static boolean _debug_proxy_enabled = false;
	private static boolean _debug_has_checked = false;
	private static boolean _debug_has_enabled = false;
	
	
	public static int appVersionCode(MCApplication context)
	{
		// Stays 0 when the package info cannot be read, since any Throwable is swallowed.
		int ver = 0;
		try
		{
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (Throwable e)
		{
		}
		return ver;
	}
	
	/**
	 * 获得mainfest中定义的版本号
	 * @param context
	 * @return
	 */
	public static String appVersionName(MCApplication context)
	{
		String ver = "";
		try
		{
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Throwable e)
		{
		}
		return ver;
	}
	


	public static boolean getDebugProxyEnable()
	{
		return _debug_proxy_enabled;
	}
	
	
	/**
	 * 获取某一个类，或是对象的类名（不包含包名）
	 * @param x
	 * @return
	 */
	public static String getClassName(Object x)
	{
		try
		{
			if (x != null)
			{
				String fullName = null;
				if (x instanceof java.lang.Class<?>)
				{
					fullName = ((java.lang.Class<?>)x).getName();
				}
				else
				{
					fullName = x.getClass().getName();
				}
				// split takes a regex, so the dot is escaped; the last segment is kept, e.g.
				// java.lang.String gives String, while a nested class keeps its Outer$Inner form.
				String[] ss = fullName.split("\\.");
				return ss[ss.length-1];
			}
		}
		catch (Throwable e)
		{
		}
		
		// Reached for null input or after any exception.
		return "";
	}
	
	public static String getFileSize(String filePath)
	{
		// A null or empty path, or a file that does not exist, leaves this empty string as the
		// result.
		String fileSize = "";
		if (filePath != null && filePath.length() >= 1)
		{
			File file = new File(filePath);
			if (!file.exists()) {
				
			}else 
			{
				fileSize = AppUtil.getStringSize(file.length());
			}
		}
		return fileSize;
	}
	
	/**
	 * 将字节数格式化为带单位的大小字符串
	 * @param filesize
	 * @return
	 */
	public static String getStringSize(long filesize)
	{
		float finallysize = 0;
		String sizetype = "";

		// Zero and negative sizes return "0 Byte".
		if (filesize < 1)
		{
			return "0 Byte";
		}
		if (filesize < 1024)
		{
			finallysize = (float)(filesize);
			sizetype = "Bytes";
		}
		else if (filesize < 1048576)
		{
			// Math.ceil on hundredths rounds up to two decimals, e.g. 1500 bytes is 1.4648 KB,
			// 146.48 rounds up to 147, giving 1.47 KB.
			finallysize = (float) (Math.ceil(filesize / 1024.0f * 100.0f) / 100.0);
			sizetype = "KB";
		}
		else if (filesize < 1073741824)
		{
			finallysize = (float) (Math.ceil(filesize / 1024.0f / 1024.0f * 100.0f) / 100.0);
			sizetype = "MB";
		}
		else
		{
			// Anything from 1073741824 bytes up is shown in GB, with no larger unit.
			finallysize = (float) (Math.ceil(filesize / 1024.0f / 1024.0f / 1024.0f * 100.0f) / 100.0);
			sizetype = "GB";
		}

		// The float is printed with Float.toString, so whole values keep ".0", e.g. 2048 gives
		// "2.0 KB" and 512 gives "512.0 Bytes".
		return (finallysize + " " + sizetype);
	}
}
