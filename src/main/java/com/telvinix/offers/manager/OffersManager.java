// Stand-in: no offers provider is part of this code. It keeps what it is handed and shows no offer.
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.PostCallback;
import com.telvinix.diag.Log;

import java.util.Map;

/**
 * Keeps one process-wide setup in static fields. init fills them, onDestroy clears them, and the
 * other lifecycle and result hooks have empty bodies.
 */
public class OffersManager {

	private static final String TAG = "TelvinixOffersManager";

	private static Activity mActivity;
	private static PostCallback mCallback;
	private static String mName;
	private static Map<String, String> mParams;
	private static boolean mDebug = false;

	/**
	 * A second call replaces every stored value, but mDebug keeps whatever toggleDebugOffers last
	 * set.
	 */
	public static void init(Activity activity, PostCallback callback, String name, Map<String, String> params) {
		mActivity = activity;
		mCallback = callback;
		mName = name;
		mParams = params;
		// This line is logged at debug level, so it prints nothing while diag.Log keeps its
		// default INFO threshold.
		Log.d(TAG, "Offers " + name + " started, debug " + mDebug);
	}

	/**
	 * Can be called before init; the flag survives init, and onDestroy resets it to false.
	 */
	public static void toggleDebugOffers(boolean debug) {
		mDebug = debug;
	}

	public static void onCreate(Bundle savedInstanceState) {
	}

	public static void onStart() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onRestart() {
	}

	public static void onDestroy() {
		// The stop message appears only when mName is set, which means after an init with a
		// non-null name and before the next onDestroy.
		if (mName != null) {
			Log.d(TAG, "Offers " + mName + " stopped");
		}
		// Holding the Activity in a static would keep it reachable after destruction, so the
		// reference is dropped here.
		mActivity = null;
		mCallback = null;
		mName = null;
		mParams = null;
		mDebug = false;
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
