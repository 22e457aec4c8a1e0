/*
 * Static app-wide flags, keys and storage paths.
 */
package cn.meldetro.app.constant;

import android.os.Environment;

import java.io.File;

public class AppSettingStore {
	// 个人名片需要从服务器更新
	public static boolean PERSONAL_CARDDETAIL_UPDATE = false;
	// 编辑名片后需要刷新头像(oldcardinfo中的键)
	public static final String EDITCARD_REFRESH_LOGOPIC = "editcard_refresh_logopic";
	// SD卡根目录及应用目录(以分隔符结尾)
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * This path is built when the class loads. It ends with a separator so callers can append file
	 * names directly.
	 */
	public static final String MELDETRO_SDCARD_PATH = SDCARD_PATH + File.separator + "meldetro" + File.separator;
	// 额外数据表的版本, 变大时重新建表
	public static final int SQLITE_DB_VERSION = 1;
}
