/*
 * Holds one static get helper that takes a context and returns null.
 */
package com.gartavia.runner.utils;

import android.content.Context;

/**
 * 
 * Http 操作类
 * 
 *
 */
public class FmptHttptUtils {

	public static String get(Context context){
		return null;
	}

}
