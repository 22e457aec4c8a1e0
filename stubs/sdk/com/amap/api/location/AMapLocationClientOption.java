// Stand-in for the AMap SDK class com.amap.api.location.AMapLocationClientOption.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
	private boolean mNeedAddress = true, mOnceLocation, mWifiActiveScan = true, mMockEnable;
	private long mInterval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		mMode = mode;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		mOnceLocation = onceLocation;
		return this;
	}

	/**
	 * The value is only stored, since AMapLocationClient never reads it, while the SDK uses it to
	 * start active Wi-Fi scans.
	 */
	public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
		mWifiActiveScan = wifiActiveScan;
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		mMockEnable = mockEnable;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		mInterval = interval;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return mMode;
	}

	public boolean isNeedAddress() {
		return mNeedAddress;
	}

	public boolean isOnceLocation() {
		return mOnceLocation;
	}

	public boolean isWifiActiveScan() {
		return mWifiActiveScan;
	}

	public boolean isMockEnable() {
		return mMockEnable;
	}

	public long getInterval() {
		return mInterval;
	}
}
