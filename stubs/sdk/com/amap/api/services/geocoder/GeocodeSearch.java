// Stand-in for the AMap SDK class com.amap.api.services.geocoder.GeocodeSearch: hands on to Android's Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeocodeSearch {
	private static final int MAX_RESULTS = 10, TIMEOUT_SECONDS = 5;
	/** One Geocoder for the search, so that a run can set its answers (Robolectric's ShadowGeocoder). */
	private final Geocoder mGeocoder;

	public GeocodeSearch(Context context) {
		mGeocoder = new Geocoder(context);
	}

	/** Blocks until the Geocoder answers; the city, when given, goes before the name. */
	public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
		String name = TextUtils.isEmpty(query.getCity()) ? query.getLocationName() : query.getCity() + query.getLocationName();
		final List<Address> found = new ArrayList<Address>();
		final String[] error = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		try {
			mGeocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					found.addAll(addresses);
					done.countDown();
				}

				@Override
				public void onError(String errorMessage) {
					error[0] = errorMessage == null ? "geocode failed" : errorMessage;
					done.countDown();
				}
			});
			if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				throw new AMapException("geocode timed out");
			}
		} catch (InterruptedException | IllegalArgumentException e) {
			throw new AMapException(String.valueOf(e.getMessage()));
		}
		if (error[0] != null) {
			throw new AMapException(error[0]);
		}
		List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
		for (Address a : found) {
			if (a.hasLatitude() && a.hasLongitude()) {
				// Each result keeps only its point, whereas the SDK's GeocodeAddress also carries
				// the formatted address, province, city and district.
				list.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude())));
			}
		}
		return list;
	}
}
