/*
 * Reads app and device identity strings from the package manager, Build constants and the
 * telephony service, using the application context from ResourceUtil. Failures inside the try
 * blocks are swallowed, so callers get an empty version string or a null IMEI instead of an
 * exception.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	/**
	 * Type 1 returns the version name and type 2 the version code as text; any other type, or a
	 * failed lookup, returns "".
	 */
	public static String getAppVersion(int type) {
		Context context = ResourceUtil.getAppContext();
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (type == 1) {
				version = pi.versionName;
			} else if (type == 2) {
				version = pi.versionCode + "";
			}
		} catch (Exception e) {
		}
		return version;
	}
	
	public static String getOsVersion() {
		String osVersion = "android"+Build.VERSION.RELEASE;
		return osVersion;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getImei() {
		Context context = ResourceUtil.getAppContext();
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				imei = telephonyManager.getDeviceId();
			// Only a non-empty id other than the two listed values is lower-cased; those values
			// come back unchanged.
			if (imei != null && imei.length() != 0
					&& !imei.equals("000000000000000") && !imei.equals("0")) {
				imei = imei.toLowerCase();
			}
		} catch (Exception e) {
		}
		return imei;
	}

}
