// Stand-in: no billing provider is part of this code. It keeps what it is handed and answers no purchase.
package com.telvinix.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.telvinix.PostCallback;
import com.telvinix.diag.Log;

import java.util.Map;

/**
 * Keeps one process-wide billing setup in static fields. init sets them, dispose clears them, and
 * resume and handleActivityResult do nothing.
 */
public class PurchaseManager {

	private static final String TAG = "TelvinixPurchaseManager";

	private static Activity mActivity;
	private static PostCallback mCallback;
	private static String mName;
	private static Map<String, String> mParams;
	private static boolean mDebug = false;

	public static void init(Activity activity, PostCallback callback, String name, Map<String, String> params) {
		mActivity = activity;
		mCallback = callback;
		mName = name;
		mParams = params;
		// Unlike OffersManager.init, this message leaves out the debug flag; toggleDebugPurchase
		// logs the flag when it changes.
		Log.d(TAG, "Billing " + name + " started");
	}

	public static void toggleDebugPurchase(boolean debug) {
		mDebug = debug;
		// If this runs before init, mName is still null and the message reads "Billing null debug
		// ...".
		Log.d(TAG, "Billing " + mName + " debug " + debug);
	}

	public static void resume() {
	}

	/**
	 * Every field is reset, including the debug flag, so a later init starts with debug off.
	 */
	public static void dispose() {
		if (mName != null) {
			Log.d(TAG, "Billing " + mName + " disposed");
		}
		mActivity = null;
		mCallback = null;
		mName = null;
		mParams = null;
		mDebug = false;
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
