/*
 * Thin wrappers over android.util.Log that tag every message with one fixed tag, at the error,
 * info and verbose levels.
 */
package com.qualerix.utils;

/**
 * 库内日志，统一tag
 */
public class Log {

	private static final String TAG = "qualerix";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}
}
