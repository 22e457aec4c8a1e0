/*
 * Static helpers that take the caller's Activity: hiding or showing the soft keyboard, checking
 * that external storage is mounted, showing a toast from text or a string resource id, and opening
 * a file in an app that handles its type. No helper keeps state, and each works only on the
 * arguments it is given.
 */
package cn.meldetro.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

// 界面常用的小功能
public class Api {
	/**
	 * Hides the keyboard using the window token of the view that has focus. If no view has focus
	 * or the input service is missing, it does nothing.
	 */
	public static void hideKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showKeyBoard(Activity activity, EditText editText) {
		// Focus is requested first, so the input method has this field to attach the keyboard to.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	// 对话框等刚显示时输入框还没准备好, 稍后再弹出键盘
	public static void showKeyBoard(Handler handler, final Activity activity, final EditText editText) {
		// Waits 300 ms on the given handler and then calls the two-argument overload.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				showKeyBoard(activity, editText);
			}
		}, 300);
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// obj为字符串或字符串资源id
	public static void showMessageToast(Activity activity, Object obj, boolean isLong) {
		// An Integer is read as a string resource id. Any other object goes through
		// String.valueOf, so a null obj shows the text "null".
		String text = obj instanceof Integer ? activity.getString((Integer) obj) : String.valueOf(obj);
		Toast.makeText(activity, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	// 用系统应用打开文件(如安装apk)
	public static void openFile(Activity activity, File file) {
		String name = file.getName();
		// The extension is the text after the last dot, in lower case, so "Card.APK" gives "apk".
		// With no dot, lastIndexOf returns -1 and the whole name is used, so "README" gives
		// "readme".
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the viewer app start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		activity.startActivity(intent);
	}
}
