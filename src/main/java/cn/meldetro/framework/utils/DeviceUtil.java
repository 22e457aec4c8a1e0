/*
 * Static display helpers reading density and width from DisplayMetrics.
 */
package cn.meldetro.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil
{
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px, not 4.
		return (int) (dipValue * scale + 0.5f);
	}

	//屏幕宽度(像素)
	public static int getScreenPixelsWidth(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm from the activity's default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	//屏幕密度
	public static float getScreenDensity(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
}
