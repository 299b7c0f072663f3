/*
 * Stand-in for AMap's location SDK. The SDK itself is served (com.amap.api:location), but under
 * Robolectric it hands the listener no fix, so the app's location step can't be run with it.
 * startLocation here reads Android's LocationManager for the newest last known fix of the GPS and
 * network providers and reports it once, on the main thread, to the listener; with no fix or no
 * location permission it reports a non-zero error code and its reason instead.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** The options ask for what this client always does (see AMapLocationClientOption). */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		final AMapLocation result = locate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(result);
				}
			}
		});
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return new AMapLocation(1, "no location service");
		}
		Location newest = null;
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location fix;
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				return new AMapLocation(12, "no location permission");
			} catch (IllegalArgumentException e) {
				continue; // a provider this device lacks
			}
			if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
				newest = fix;
			}
		}
		return newest != null ? new AMapLocation(newest) : new AMapLocation(1, "no location fix yet");
	}

	public void onDestroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
