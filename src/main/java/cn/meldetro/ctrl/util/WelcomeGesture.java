/*
 * Detects a hidden vertical shake once the application reports it is initialised, then shows a
 * long toast with version text and the trimmed contents of the client.sign asset. The touch state
 * lives in three fields. ACTION_DOWN resets them and each move updates them through moveEvent.
 */
package cn.meldetro.ctrl.util;

import android.view.MotionEvent;
import android.widget.Toast;

import cn.meldetro.app.MCApplication;
import cn.meldetro.framework.utils.fs.AssetsLoader;
import cn.meldetro.module.logutil.LogUtil;

public class WelcomeGesture {

	float touch_min;
	float touch_max;
	int touch_step;
	
	public void onTouchEvent(MotionEvent event,MCApplication context) {
		if(context.isInit()){
			float eventY = event.getY();
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					touch_step = 0;
					touch_min = eventY;
					touch_max = eventY;
					break;
				case MotionEvent.ACTION_MOVE:
					moveEvent(eventY);
					LogUtil.print("debug", "触摸："+touch_step);
					// The fourth counted swing shows the toast and the count jumps to 5, so the
					// toast appears once per touch until the next ACTION_DOWN.
					if(touch_step==4){
						touch_step = 5;
						Toast.makeText(context, getInfoShow(context), Toast.LENGTH_LONG).show();
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
			}
		}
	}
	
	private static String getInfoShow(MCApplication context){
		return context.phoneInfo.getVersionShow()+AssetsLoader.loadFileString(context, "client.sign").trim();
	}
	
	private void moveEvent(float eventY) {
		// Even steps grow the range by upward travel (Y falling) and odd steps by downward travel;
		// moving the other way restarts the range at the current point, so the gesture is
		// alternating up and down swings of more than 30 pixels.
		if(touch_step%2==0){
			if(eventY>touch_max){
				touch_min = eventY;
				touch_max = eventY;
			}else if(eventY<touch_min){
				touch_min = eventY;
			}
		}else{
			if(eventY>touch_max){
				touch_max = eventY;
			}else if(eventY<touch_min){
				touch_min = eventY;
				touch_max = eventY;
			}
		}
		if(touch_max-touch_min>30){
			touch_step++;
		}
	}

}
