/*
 * Stores strings in one private preferences file shared by all callers. put uses commit, so it
 * writes synchronously and returns whether the write succeeded.
 */
package com.x.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	private static final String FILE_NAME = "fmpt_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** The stored value, or null when the key was never written. */
	public static String get(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static boolean put(Context context, String key, String value) {
		return sp(context).edit().putString(key, value).commit();
	}
}
