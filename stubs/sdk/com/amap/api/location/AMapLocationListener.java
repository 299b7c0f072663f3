/*
 * Stand-in for AMap's location SDK (see AMapLocationClient): receives the fixes of an
 * AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
