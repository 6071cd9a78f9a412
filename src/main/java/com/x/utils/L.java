/*
 * Log wrappers; String.valueOf turns a null message, such as getLocalizedMessage can return, into
 * "null".
 */
package com.x.utils;

import android.util.Log;

public class L {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
