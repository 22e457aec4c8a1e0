// Stand-in for the AMap SDK class com.amap.api.maps.MapView: a plain view that keeps its AMap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap mMap = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
		mMap.restoreCamera(savedInstanceState);
	}

	/** Nothing renders in the background, so there is nothing to pause or resume. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		mMap.saveCamera(outState);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mMap.onLaidOut();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mMap.onTouch(event);
	}
}
