/*
 * Keeps a timestamp and an accumulated string of user ids in a private SharedPreferences file.
 * initShared appends an id to the stored string and records the current time. setValue clears only
 * the id string, leaving the time. getValue and getShowTime read back with defaults of "" and 0.
 */
package cn.meldetro.app.camera;

import android.content.Context;
import android.content.SharedPreferences;

public class ShowCameraFirst {

	private String fileName = "show_camera_first_today";
	private String firstShowTime = "is_first_showtime";
	private String useid = "is_first_use_id";
	private Context context;
	private String use_id_Camera = "";
	
	public ShowCameraFirst(Context context) {
		this.context = context;
	}
	
	/**
	 * The id is appended with no separator, so storing 12 then 3 yields "123". A null argument
	 * appends the text "null" by string concatenation.
	 */
	public void initShared(Integer use_id) {
		
	   use_id_Camera = getValue();
	   SharedPreferences spf = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
	   SharedPreferences.Editor editor = spf.edit();
	   
	   editor.putLong(firstShowTime, (System.currentTimeMillis()));
	   use_id_Camera = use_id_Camera+use_id;
	   editor.putString(useid, use_id_Camera);
	   // commit writes synchronously; its boolean result is ignored.
	   editor.commit();
		
		return;
	}
	
	public void setValue() {
		use_id_Camera = "";
		SharedPreferences spf = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(useid, use_id_Camera);
		editor.commit();
	}
	
	public String getValue() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
				context.MODE_PRIVATE);
		return sharedPreferences.getString(useid, "");
	}
	
	public long getShowTime() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
		return sharedPreferences.getLong(firstShowTime, 0);
	
	}
}
