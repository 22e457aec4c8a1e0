// Stand-in for the AMap SDK class com.amap.api.maps.model.Marker: a marker an AMap keeps.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap mMap;
	private final MarkerOptions mOptions;
	private Object mObject;

	public Marker(AMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public Object getObject() {
		return mObject;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mMap.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return mMap.getInfoWindowMarker() == this;
	}
}
