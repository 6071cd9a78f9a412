/*
 * Shows short or long toasts, and does nothing when the context is null, so callers need not check
 * it.
 */
package com.x.utils;

import android.content.Context;
import android.widget.Toast;

public class Ts {
	public static void showShort(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLong(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
