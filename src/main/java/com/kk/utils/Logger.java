/*
 * Thin wrappers over android.util.Log; every method except the two-argument error writes under one
 * fixed tag.
 */
package com.kk.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "navier";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
