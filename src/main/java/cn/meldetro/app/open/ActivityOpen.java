/*
 * Handles a link that opens the app from outside. The data URI's encoded query is parsed into an
 * OpenInData. Only when key, sign and uid are all non-empty is the user marked as logged in, the
 * data stored on mcApp.remember and ClearTopUtility.clearTopImport called. The activity finishes
 * itself in every case.
 */
package cn.meldetro.app.open;

import android.net.Uri;
import android.os.Bundle;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.logutil.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 外部打开app
 * */
public class ActivityOpen extends MCBaseActivity {

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String query = uri == null ? null : uri.getEncodedQuery();
		OpenInData data = query == null ? null : checkQuery(query, OpenInData.class);
		boolean success = data != null && !FormatUtil.isEmpty(data.key) && !FormatUtil.isEmpty(data.sign) && !FormatUtil.isEmpty(data.uid);
		if(success){
			if(mcApp.isrun.islogin == 0){
				mcApp.isrun.islogin = 1;
				PreferencesManager.putEx(getApplicationContext(), mcApp.isrun);
			}
		    mcApp.remember.setOpenInData(data);
			ClearTopUtility.clearTopImport(this, 7, null, false);
		}
		finish();
	}
	
	
	public  static <T> T checkQuery(String query,Class<T> cz){
		
		// The whole query, values included, is lowercased, and values keep their URL encoding. A
		// pair is kept only if it splits into exactly two parts, so "a=" or "a=b=c" is dropped,
		// and a repeated key keeps its last value.
		String[] arrays = query.toLowerCase().split("&");
		HashMap<String, String> map = new HashMap<String, String>(arrays.length);
		for(String i:arrays){
			String[] kv = i.split("=");
			if(kv.length==2){
				map.put(kv[0], kv[1]);
			}
		}

		T rt = null;
		try {
			// Needs an accessible no-argument constructor; if creation fails the method returns
			// null.
			rt = cz.newInstance();
		} catch (IllegalAccessException e) {
			LogUtil.print(e);
		} catch (InstantiationException e) {
			LogUtil.print(e);
		}

		if(rt!=null){
			Field[] fields = cz.getFields();
			for(Field i:fields){
				// Only fields whose modifiers are exactly public, not also static or final, and
				// whose type is String are filled; a field with no matching key is set to null.
				if(i.getModifiers()==Modifier.PUBLIC && String.class.equals(i.getType())) {
					String nl = i.getName().toLowerCase();
					String v = map.get(nl);
					try {
						i.set(rt, v);
					} catch (IllegalArgumentException e) {
						LogUtil.print(e);
					} catch (IllegalAccessException e) {
						LogUtil.print(e);
					}

				}
			}
		}
		
		return rt;
	}
}
