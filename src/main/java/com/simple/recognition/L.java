/*
 * Sends error messages to the Android log under one tag while debug is on.
 */
package com.simple.recognition;

import android.util.Log;

public class L {

	private static boolean debug = true;
	private static final String TAG = "baidu";

	public static void e(String msg) {
		if (debug) {
			Log.e(TAG, msg);
		}
	}
}
