package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent, which can't be had here: the two calls the app makes,
 * doing nothing. No session is counted or sent.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
