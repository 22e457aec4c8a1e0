/*
 * Rate-limits named events. isTimeUp compares the current time with the last time recorded under
 * the name. That time is kept in a memory map and mirrored to the private preferences file
 * "TimeUpXml", so it survives a restart.
 */
package cn.meldetro.ctrl.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.meldetro.app.MCApplication;

import java.util.HashMap;

/**
 * 这个方法用来判断一个事件是否随时间推移关闭。
 *
 */
public class TimeUpHelper {
	private MCApplication mcApp;
	private HashMap<String, Long> hash;
	private static final String keyName = "TimeUpXml";

	public TimeUpHelper(MCApplication mcApp) {
		this.mcApp = mcApp;
		hash = new HashMap<>();
	}
	
	/**
	 * 距上次记录的时间超过指定间隔时，记录当前时间并返回true。
	 * @param information
	 * @param timeMillis
	 * @return
	 */
	public boolean isTimeUp(String information,long timeMillis){
		//获取当前时间
		long time = System.currentTimeMillis();
		// A name never recorded reads as 0, so its first check is true for any ordinary interval.
		long oldTime = getLong(information);
		// The test is strictly greater: with a 60000 ms interval, a call 30000 ms after the last
		// record returns false and records nothing, while one 61000 ms after returns true and
		// stores the new time.
		if(time-oldTime>timeMillis){
			putLong(information,time);
			return true;
		}
		return false;
	}

	private void putLong(String name,long data){
		hash.put(name,data);
		SharedPreferences settings = mcApp.getSharedPreferences(
				keyName , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong( name, data);
		// commit writes synchronously, so the new time is stored before isTimeUp returns.
		editor.commit();
	}
	private long getLong(String name){
		Long data = hash.get(name);
		if(data==null){
			SharedPreferences settings = mcApp.getSharedPreferences(
					keyName , Context.MODE_PRIVATE);
			data = settings.getLong(name, 0);
			hash.put( name,data);
		}
		return data;
	}
	
}
