// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptor: names the marker's icon resource.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}
}
