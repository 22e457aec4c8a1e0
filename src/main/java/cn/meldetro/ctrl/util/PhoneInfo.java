/*
 * Reads app version and device details once at construction into public fields for other code to
 * use. The package version name is converted into two numeric forms and a zero-padded string. The
 * hardware id comes from a fallback chain: IMEI, then IMSI, then the Wi-Fi MAC, then ANDROID_ID.
 * Screen size is measured and saved into the system preferences only when it has not been stored
 * before. The static converters atov, updateAtov, vtoa and vtoa2 can also be used on their own.
 */
package cn.meldetro.ctrl.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.meldetro.app.MCApplication;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.modelsxml.XmlSystem;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.safe.SafeParse;

import java.util.Locale;
import java.util.TimeZone;

public class PhoneInfo {

	// 手机硬件ID信息(imei=>imsi=>wifi=>android_id)
	public String m_machine_id = "";
	// 手机品牌
	public String m_mobile_brand = "";
	// 手机型号
	public String m_mobile_model = "";
	// 手机移动终端平台(android)
	public String m_mobile_system = "";
	// 移动平台版本号
	public String m_mobile_system_number = "";
	// 手机语言(语言_国家)
	public String m_mobile_language = "";
	// 时区,间隔几小时(8)
	public int m_timezon = 0;
	// 本程序版本号(versionCode)
	public int m_versionCode = 0;
	// 本程序版本号(1.2.34)
	public String m_versionName = "";
	// 本程序版本号(10234)
	public long m_version = 0;
	// 本程序版本号(1020034)
	public long m_version_count = 0;
	/**
	 * Eight-digit string form of m_version_count, made by vtoa.
	 */
	public String m_versionNet = "";
	/**
	 * Upper-cased first character of the version_1 string resource, used as the prefix in
	 * getVersionShow.
	 */
	private String m_firstChar = "";

	public PhoneInfo(MCApplication mcApp, Activity activity) {
		// If the package lookup fails, every version field keeps its default of 0 or an empty
		// string.
		try {
			PackageInfo info = mcApp.getPackageManager().getPackageInfo(
					mcApp.getPackageName(), 0);
			m_versionCode = info.versionCode;
			m_versionName = info.versionName;
			m_version = updateAtov(m_versionName);
			m_version_count = atov(m_versionName);
			m_versionNet = vtoa(m_version_count);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.print(getClass().getSimpleName(), e.toString());
		}
		m_machine_id = getHardID(mcApp);
		m_mobile_brand = Build.BRAND;
		m_mobile_model = Build.MODEL;
		m_mobile_system = "android";
		m_mobile_system_number = Build.VERSION.RELEASE;
		m_mobile_language = Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
		m_timezon = getTimeZone();
		m_firstChar = mcApp.getString(R.string.version_1).substring(0, 1)
				.toUpperCase();
		saveDisplaySize(mcApp.system, activity);
	}

	public String getVersionShow() {
		// Only the first two arguments have placeholders. For example, a first character "V" and
		// the name "1.2.34" give "V1.2.34".
		return String.format("%s%s", m_firstChar, m_versionName, m_versionCode);
	}

	/**
	 * Weights the parts by 1000000, 10000 and 1, so "1.2.34" gives 1000000 + 20000 + 34 = 1020034.
	 * Two parts drop the last term, so "1.2" gives 1020000. Empty input, or more than three parts,
	 * gives 0.
	 */
	public static long atov(String a) {
		long rt = 0;
		if (!FormatUtil.isEmpty(a)) {
			String[] nums = a.split("\\.");
			switch (nums.length) {
			case 1:
				rt = SafeParse.parseLong(nums[0]);
				break;
			case 2:
				rt = SafeParse.parseLong(nums[0]) * 100 * 10000 + SafeParse.parseLong(nums[1])
						* 10000;
				break;
			case 3:
				rt = SafeParse.parseLong(nums[0]) * 100 * 10000 + SafeParse.parseLong(nums[1])
						* 10000 + SafeParse.parseLong(nums[2]);
				break;
			}
		}
		return rt;
	}

	/**
	 * Weights the parts by 10000, 100 and 1, so "1.2.34" gives 10000 + 200 + 34 = 10234. A part of
	 * 100 or more spills into the next position.
	 */
	public static long updateAtov(String a) {
		long rt = 0;
		if (!FormatUtil.isEmpty(a)) {
			String[] nums = a.split("\\.");
			switch (nums.length) {
			case 1:
				rt = SafeParse.parseLong(nums[0]);
				break;
			case 2:
				rt = SafeParse.parseLong(nums[0]) * 10000 + SafeParse.parseLong(nums[1]) * 100;
				break;
			case 3:
				rt = SafeParse.parseLong(nums[0]) * 10000 + SafeParse.parseLong(nums[1]) * 100
						+ SafeParse.parseLong(nums[2]);
				break;
			}
		}
		return rt;
	}

	/**
	 * Left-pads with zeros to 8 characters, so 1020034 gives "01020034". Values longer than 8
	 * digits keep only their last 8 digits.
	 */
	public static String vtoa(long v) {
		StringBuilder sb = new StringBuilder();
		sb.append("00000000");
		sb.append(String.valueOf(v));
		return sb.substring(sb.length() - 8);
	}

	/**
	 * Splits an updateAtov-style number back into parts. 10234 gives v3=1, v2=2, v1=34, so
	 * "1.2.34". 10205 pads the last part to give "1.2.05". When v3 is 0, only two parts are
	 * printed, so 234 gives "2.34".
	 */
	public static String vtoa2(long v) {
		String rt;
		long v3 = v / 10000;
		long v2 = (v % 10000) / 100;
		long v1 = (v % 10000) % 100;
		if (v3 > 0) {
			if (v1 < 10) {
				rt = String.format("%d.%d.0%d", v3, v2, v1);
			} else {
				if (v2 < 10) {
					rt = String.format("%d.0%d.%d", v3, v2, v1);
				} else {
					rt = String.format("%d.%d.%d", v3, v2, v1);
				}
			}
		} else {
			rt = String.format("%d.%d", v2, v1);
		}
		return rt;
	}

	/**************************************************************************
	 * sub method
	 **************************************************************************/

	private void saveDisplaySize(XmlSystem system, Activity activity) {
		// Measures only when width or height is still 0, and only with an activity to read the
		// display from. The result is written back to preferences so later starts skip this.
		if (activity != null
				&& (system.m_mobile_width == 0 || system.m_mobile_height == 0)) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			system.m_mobile_width = dm.widthPixels;
			system.m_mobile_height = dm.heightPixels;
			PreferencesManager.putEx(activity, system);
		}
	}

	/**
	 * 获取本地时间相对格林时间的小时差(东八区为8)
	 * 
	 * @return
	 */
	private static int getTimeZone() {
		// Uses the raw offset, so daylight saving is ignored. Integer division truncates, so a
		// +5:30 zone gives 5.
		return TimeZone.getDefault().getRawOffset() / (3600 * 1000);
	}

	/**
	 * Each source is tried in turn. The first one that is non-empty and not all zeros wins;
	 * otherwise the result is "".
	 */
	private static String getHardID(Context context) {
		String hard_id = getIMEI(context);
		if (!isEnableId(hard_id)) {
			hard_id = getIMSI(context);
			if (!isEnableId(hard_id)) {
				hard_id = getWIFI(context);
				if (!isEnableId(hard_id)) {
					hard_id = getID(context);
					if (!isEnableId(hard_id)) {
						hard_id = "";
					}
				}
			}
		}
		return hard_id;
	}

	/**
	 * Null, empty, or all '0' characters such as "000000000000000" count as unusable.
	 */
	private static boolean isEnableId(String hard_id) {
		boolean enable = false;
		if (hard_id != null && hard_id.length() > 0) {
			for (int i = 0; i < hard_id.length(); i++) {
				if (hard_id.charAt(i) != '0') {
					enable = true;
					break;
				}
			}
		}
		return enable;
	}

	/**
	 * Any exception from the telephony call, such as one thrown for a missing permission, leaves
	 * an empty string.
	 */
	private static String getIMEI(Context context) {
		String IMEI = "";
		try {
			TelephonyManager tm = (TelephonyManager) ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			IMEI = tm.getDeviceId();
		} catch (Exception e) {
			IMEI = "";
		}
		return IMEI;
	}

	private static String getIMSI(Context context) {
		String IMSI = "";
		try {
			TelephonyManager tm = (TelephonyManager) ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			IMSI = tm.getSubscriberId();
		} catch (Exception e) {
			IMSI = "";
		}
		return IMSI;
	}

	private static String getWIFI(Context context) {
		String WIFI = "";
		try {
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = manager.getConnectionInfo();
			WIFI = wifiInfo.getMacAddress();
		} catch (Exception e) {
			WIFI = "";
		}
		return WIFI;
	}

	private static String getID(Context context) {
		String ID = "";
		try {
			ID = Settings.System.getString(context.getContentResolver(),
					Settings.System.ANDROID_ID);
		} catch (Exception e) {
			ID = "";
		}
		return ID;
	}
}
