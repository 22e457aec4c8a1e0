/*
 * Keeps a single first-visit flag in a private SharedPreferences file. getValue reports true until
 * setValue has stored false, and from then on it reports false. The Context passed in is used only
 * to open that file.
 */
package cn.meldetro.app.label;

import android.content.Context;
import android.content.SharedPreferences;

public class LabelGuidePage {
	
	private String fileName = "label_enter_into";
	//是否第一次进入标签页面...
	private String isFirst = "is_first";
	private Context context;
	
	public LabelGuidePage(Context context) {
		this.context = context;
	}
	public void setValue() {
		SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean(isFirst, false);
		// commit writes synchronously, so a getValue right after this already sees false.
		edit.commit();
	}
	public boolean getValue() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(isFirst, true);
	}
}
