// Stand-in for the AMap SDK class com.amap.api.location.AMapLocationClient: reports what Android's LocationManager knows.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class AMapLocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption mOption = new AMapLocationClientOption();
	private AMapLocationListener mListener;
	private boolean mStarted;

	/** Reports once on start, then every interval until stopped (or only once if the option says so). */
	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (mOption.isOnceLocation()) {
				mStarted = false;
			}
			if (mListener != null) {
				mListener.onLocationChanged(locate());
			}
			if (mStarted) {
				mHandler.postDelayed(this, mOption.getInterval());
			}
		}
	};

	public AMapLocationClient(Context context) {
		mContext = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		if (mListener == listener) {
			mListener = null;
		}
	}

	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
	}

	public void startLocation() {
		stopLocation();
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stopLocation() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public void onDestroy() {
		stopLocation();
		mListener = null;
	}

	/** The newest last known location of the providers the mode allows. */
	private AMapLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers;
		switch (mOption.getLocationMode()) {
			case Device_Sensors:
				providers = Collections.singletonList(LocationManager.GPS_PROVIDER);
				break;
			case Battery_Saving:
				providers = Collections.singletonList(LocationManager.NETWORK_PROVIDER);
				break;
			default:
				providers = lm.getAllProviders();
		}
		Location best = null;
		try {
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (mOption.isMockEnable() || !l.isFromMockProvider()) && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
		}
		if (best == null) {
			return failure(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位失败，没有可用的位置");
		}
		AMapLocation location = new AMapLocation(best);
		if (mOption.isNeedAddress()) {
			try {
				// Uses Android's Geocoder and fills only the province, whereas the SDK resolves
				// addresses itself and also fills city, district and street fields.
				List<Address> list = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (list != null && !list.isEmpty() && list.get(0).getAdminArea() != null) {
					location.province = list.get(0).getAdminArea();
				}
			} catch (IOException e) {
				// No address: the fix itself still counts.
			}
		}
		return location;
	}

	private static AMapLocation failure(int code, String info) {
		AMapLocation location = new AMapLocation("lbs");
		location.errorCode = code;
		location.errorInfo = info;
		return location;
	}
}
