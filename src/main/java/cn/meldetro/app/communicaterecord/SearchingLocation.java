/*
 * Wraps an AMapLocationClient. The constructor registers this object as its listener.
 * enableMyLocation and disableMyLocation start and stop updates, and close unregisters and
 * destroys the client, so the object should not be used after close. Only successful fixes are
 * reported to back.
 */
package cn.meldetro.app.communicaterecord;

import cn.meldetro.app.MCApplication;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 用高德定位取得当前经纬度, 每次成功定位都回调.
 */
public class SearchingLocation implements AMapLocationListener {
	public interface LocationBack {
		void onLocationBack(double geoLongitude, double geoLatitude);
	}

	private AMapLocationClient client;
	private LocationBack back;

	public SearchingLocation(MCApplication mcApp, LocationBack back) {
		this.back = back;
		client = new AMapLocationClient(mcApp);
		client.setLocationListener(this);
	}

	public void enableMyLocation() {
		client.startLocation();
	}

	public void disableMyLocation() {
		client.stopLocation();
	}

	public void close() {
		client.unRegisterLocationListener(this);
		client.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null locations, fixes with any error code, or a null back are dropped without a
		// callback.
		if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS && back != null) {
			// The callback takes longitude first, then latitude.
			back.onLocationBack(location.getLongitude(), location.getLatitude());
		}
	}
}
