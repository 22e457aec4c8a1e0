/*
 * Builds file paths for two storage roots and creates parent folders before returning. The
 * moveToSdcard pair copies files from the private files folder into the matching SD-card folder.
 * It deletes each source only after its copy succeeded, and goes through the fixed list of folders
 * in MOVE_DIRS.
 */
package cn.meldetro.ctrl.cache;

import android.content.Context;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.module.util.FileUtility;

import java.io.File;

/**
 * 文件位置: getFile 在SD卡的应用目录下(MELDETRO_SDCARD_PATH/dir/name),
 * getContextFile 在应用私有目录下(files/dir/name). 父目录按需创建.
 */
public class FileApi {
	// 私有目录中要搬到SD卡的图片目录
	private static final String[] MOVE_DIRS = { "pic", "picse", "attachment" };

	public static File getFile(Context context, String dir, String name) {
		// The SD path and dir are joined as plain strings, so the separator must already be part
		// of one of them.
		return makeParent(new File(AppSettingStore.MELDETRO_SDCARD_PATH + dir, name));
	}

	public static File getContextFile(Context context, String dir, String name) {
		return makeParent(new File(new File(context.getFilesDir(), dir), name));
	}

	// 把私有目录中的一个文件搬到SD卡
	public static void moveToSdcard(MCApplication context, String dir, String name) {
		File from = new File(new File(context.getFilesDir(), dir), name);
		// The source is deleted only when it is a regular file, an SD card is present and the copy
		// succeeded. A failed copy keeps the original.
		if (from.isFile() && FileUtility.hasSdcard()
				&& FileUtility.copyStream(from, getFile(context, dir, name))) {
			from.delete();
		}
	}

	// 把私有目录中的全部图片搬到SD卡
	public static void moveToSdcard(Context context) {
		for (String dir : MOVE_DIRS) {
			// list returns null when the folder does not exist, and such folders are skipped.
			String[] names = new File(context.getFilesDir(), dir).list();
			if (names != null) {
				for (String name : names) {
					// The application context must be an MCApplication or this cast throws.
					moveToSdcard((MCApplication) context.getApplicationContext(), dir, name);
				}
			}
		}
	}

	private static File makeParent(File file) {
		File parent = file.getParentFile();
		// The return value of mkdirs is not checked, so a file in a folder that could not be
		// created fails only when it is opened.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		return file;
	}
}
