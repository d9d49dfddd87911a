// Stand-in for the Chartboost SDK, which no registry reached here serves: it logs each call and shows no real ad.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

	private static final String TAG = "Chartboost";

	private static boolean mStarted = false;
	private static boolean mShowing = false;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		mStarted = true;
		Log.i(TAG, "startWithAppId " + appId + " " + appSignature);
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		mStarted = false;
		mShowing = false;
		Log.i(TAG, "onDestroy");
	}

	/**
	 * Closes a showing interstitial.
	 * 
	 * @return whether one was showing
	 */
	public static boolean onBackPressed() {
		boolean closed = mShowing;
		mShowing = false;
		Log.i(TAG, "onBackPressed " + closed);
		return closed;
	}

	/**
	 * Marks an ad as showing at once if started; the real SDK first fetches one over the network
	 * and may show none.
	 */
	public static void showInterstitial(String location) {
		mShowing = mStarted;
		Log.i(TAG, "showInterstitial " + location + " " + mShowing);
	}
}
