package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK, which no package registry serves: push is a remote service,
 * so these calls only let the activity run and do nothing.
 */
public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
