/*
 * Sends info and error text to android.util.Log when isLog is set, then passes it to
 * saveToLocalFile, which checks isSave.
 */
package com.fennoto.common.common.util;

import android.util.Log;

public class LogUtil {

	public static final boolean isLog = true;

	public static final boolean isSave = true;

	/**
	 * Only content, not the tag, reaches saveToLocalFile.
	 */
	public static void i(String TAG, String content) {
		if (isLog) {
			Log.i(TAG, content);
			saveToLocalFile(content);
		}
	}

	public static void e(String TAG, String content) {
		if (isLog) {
			Log.e(TAG, content);
			saveToLocalFile(content);
		}
	}

	private static void saveToLocalFile(String content) {
		if (!isSave) {
			return;
		}
	}
}
