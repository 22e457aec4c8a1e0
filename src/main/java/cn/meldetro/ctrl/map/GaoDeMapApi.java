/*
 * Wraps the AMap geocoder to turn an address string into a point with a blocking call.
 */
package cn.meldetro.ctrl.map;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

public class GaoDeMapApi {

	private GeocodeSearch geocoderSearch;
	/**
	 * Created on the first lookup, then reused with only its location name changed.
	 */
	private GeocodeQuery query;

	public GaoDeMapApi(Context context) {
		geocoderSearch = new GeocodeSearch(context);
	}

	/**
	 * Returns the first result's point, LatLonPoint(100, 0) when there are no results, and null
	 * when the search throws AMapException.
	 */
	public LatLonPoint getLatlon(String locationAddress) {
		LatLonPoint pt = null;
		if (query == null) {
			query = new GeocodeQuery(locationAddress, "");
		} else {
			query.setLocationName(locationAddress);
		}
		try {
			List<GeocodeAddress> geocodeAddressList = geocoderSearch.getFromLocationName(query);
			if (geocodeAddressList.size() > 0) {
				GeocodeAddress address = geocodeAddressList.get(0);
				pt = address.getLatLonPoint();
			} else {
				pt = new LatLonPoint(100, 0);
			}
		} catch (AMapException e) {
		}
		return pt;
	}
}
