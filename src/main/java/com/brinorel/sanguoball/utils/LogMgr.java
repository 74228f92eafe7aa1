/*
 * Sends info and error messages to logcat under one fixed tag.
 */
package com.brinorel.sanguoball.utils;

import android.util.Log;

public class LogMgr {
	private static final String TAG = "fans1";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
