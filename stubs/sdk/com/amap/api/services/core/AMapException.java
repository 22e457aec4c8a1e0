// Stand-in for the AMap SDK class com.amap.api.services.core.AMapException.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
