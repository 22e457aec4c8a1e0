// Stand-in for the AMap SDK class com.amap.api.services.geocoder.GeocodeQuery.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private String mLocationName;
	private final String mCity;

	public GeocodeQuery(String locationName, String city) {
		mLocationName = locationName;
		mCity = city;
	}

	public void setLocationName(String locationName) {
		mLocationName = locationName;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public String getCity() {
		return mCity;
	}
}
