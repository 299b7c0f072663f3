/*
 * Stand-in for AMap's location SDK (see AMapLocationClient): the request options. The
 * stand-in client always answers once with the newest fix it has, which is what these ask for.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
		return this;
	}
}
