package com.valdabex.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * This class encapsulate the android log system.
 */

public class SystemLog {

	/**
	 * Every logMsg call uses this one tag, so logcat can be filtered by it.
	 */
	private static final String TAG = "net.valdabex";

	/**
	 * Custom logger method, via Toast.
	 * 
	 * @param show
	 *            The content to be show
	 * @param showTime
	 *            The period of time to show the hint
	 */
	public static void toastMsg(Context context, String show, int showTime) {
		SystemUtil.dismiessDialog();
		// showTime goes straight to Toast, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(context, show, showTime).show();
	}

	/**
	 * Custom logger method, via adb log cat.
	 * 
	 * @param show
	 *            The content to be show
	 */
	public static void logMsg(Context context, String show) {
		Log.i(TAG, show);
	}

	/**
	 * Does nothing.
	 * 
	 * @param show
	 *            The content to be show
	 */
	public static void log2SD(Context context, String show) {

	}

}
