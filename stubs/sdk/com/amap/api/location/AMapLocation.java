/*
 * Stand-in for AMap's location SDK (see AMapLocationClient): a fix as android.location.Location
 * with an error code (0 = a fix) and an error text.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int errorCode;
	private String errorInfo = "";

	public AMapLocation(Location fix) {
		super(fix);
	}

	public AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
