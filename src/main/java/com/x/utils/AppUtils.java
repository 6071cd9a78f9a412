/*
 * Reads this app's own version name and version code from the package manager, returning null or 0
 * when the lookup throws NameNotFoundException.
 */
package com.x.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
	/**
	 * Flags 0 asks only for the basic PackageInfo, which already carries the version fields.
	 */
	private static PackageInfo info(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String getVersionName(Context context) {
		try {
			return info(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return info(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
