package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu analytics service, which can't be had here: the two calls the app makes,
 * doing nothing. No page view is counted or sent.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
