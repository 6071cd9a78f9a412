package com.x.utils;

public class StringUtils {

	/**
	 * 
	 * get trimmed value or the default
	 * 
	 * @param v
	 * @return
	 */
	public static String vText(String v, String d) {
		// Only a non-null value is trimmed; d comes back as given.
		if (v != null) {
			return v.trim();
		} else {
			return d;
		}
	}

	/**
	 * 
	 * is empty parameter
	 * 
	 * @param v
	 * @return boolean
	 */
	public static boolean isEmpty(String v) {
		// A whitespace-only string is not empty here.
		return v == null || v.equals("");
	}
}
