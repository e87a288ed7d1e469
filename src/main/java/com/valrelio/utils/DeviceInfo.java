/*
 * Reads app and device facts from the package manager and the secure settings. The package lookups
 * turn a missing package into an empty string or zero instead of throwing.
 */
package com.valrelio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device and build fields that HttpManager adds to every request.
 */
public class DeviceInfo {

	/**
	 * The CHANNEL meta-data of the application in the manifest.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A manifest with no meta-data bundle, or one without the CHANNEL key, yields an empty
			// string rather than null.
			return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 when getPackageInfo gave null.
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Flag 0 asks for no extra package details. A NameNotFoundException becomes null, and both
	 * version getters turn that into their defaults.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
