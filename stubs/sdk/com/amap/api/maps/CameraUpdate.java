// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdate: a change of centre, zoom or bounds.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
	private final LatLng mTarget;
	private final Float mZoom;
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}

	CameraPosition apply(CameraPosition old, int width, int height) {
		if (mBounds == null) {
			return new CameraPosition(mTarget != null ? mTarget : old.target,
					mZoom != null ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom)) : old.zoom);
		}
		LatLng sw = mBounds.southwest, ne = mBounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		float zoom = old.zoom;
		int w = width - 2 * mPadding, h = height - 2 * mPadding;
		if (w > 0 && h > 0) {
			// The largest zoom at which the bounds fit inside the padded view.
			double scale = Math.min(w / (ne.longitude - sw.longitude), h / (ne.latitude - sw.latitude));
			// Latitude degrees count as many pixels as longitude degrees here, whereas AMap's
			// Mercator map stretches latitude away from the equator, so this fitted zoom can
			// differ from the SDK's.
			zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale / Projection.pixelsPerDegree(0)) / Math.log(2)));
		}
		return new CameraPosition(centre, zoom);
	}
}
