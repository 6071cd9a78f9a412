/*
 * Returns the path of an "offlineMap" folder inside "amapsdk" on external storage, with a trailing
 * slash, creating the parent folder before the child. When storage is not mounted it returns an
 * empty string.
 */
package com.x.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {
	public static String getSdCacheDir(Context context) {
		String cacheDir = "";
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File extStorDir = Environment.getExternalStorageDirectory();
			{
				File autonaviDir = new File(extStorDir, "amapsdk");
				if (!autonaviDir.exists()) {
					autonaviDir.mkdir();
				}
				File minimapDir = new File(autonaviDir, "offlineMap");
				if (!minimapDir.exists()) {
					minimapDir.mkdir();
				}
				cacheDir = minimapDir.toString() + "/";
			}
		}
		return cacheDir;
	}
}
