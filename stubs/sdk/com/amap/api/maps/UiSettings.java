// Stand-in for the AMap SDK class com.amap.api.maps.UiSettings: keeps the map's control settings.
package com.amap.api.maps;

public final class UiSettings {
	private boolean mZoomControls = true, mMyLocationButton, mRotateGestures = true;

	/**
	 * Only the flag is stored here, while AMap's setting also shows or hides the zoom buttons on
	 * the map.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGestures = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControls;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButton;
	}

	public boolean isRotateGesturesEnabled() {
		return mRotateGestures;
	}
}
