// Stand-in for the AMap SDK class com.amap.api.maps.Projection: a linear mapping around the camera's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final AMap mMap;

	Projection(AMap map) {
		mMap = map;
	}

	/** Pixels per degree: the world (360 degrees) is 256 pixels wide at zoom 0 and doubles each level. */
	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng p) {
		CameraPosition c = mMap.getCameraPosition();
		double s = pixelsPerDegree(c.zoom);
		return new Point((int) Math.round(mMap.width() / 2.0 + (p.longitude - c.target.longitude) * s),
				(int) Math.round(mMap.height() / 2.0 - (p.latitude - c.target.latitude) * s));
	}

	public LatLng fromScreenLocation(Point p) {
		CameraPosition c = mMap.getCameraPosition();
		double s = pixelsPerDegree(c.zoom);
		return new LatLng(c.target.latitude - (p.y - mMap.height() / 2.0) / s,
				c.target.longitude + (p.x - mMap.width() / 2.0) / s);
	}
}
