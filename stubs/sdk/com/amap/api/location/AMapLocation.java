// Stand-in for the AMap SDK class com.amap.api.location.AMapLocation: an Android Location with AMap's error and address fields.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
	public static final int LOCATION_SUCCESS = 0, ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12, ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;
	public static final int LOCATION_TYPE_GPS = 1, LOCATION_TYPE_CELL = 6;
	int errorCode = LOCATION_SUCCESS;
	String errorInfo = "success";
	String province = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * Only GPS or cell types come back here, while the SDK also reports Wi-Fi and other fix types.
	 */
	public int getLocationType() {
		return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_CELL;
	}
}
