/*
 * Connects the Chartboost SDK to the game's activity. load reads the app id and signature from
 * string resources, init starts the SDK with them, and the lifecycle overrides forward each
 * activity event to Chartboost. load must run before init, since init refuses to start while
 * either value is still null. After that, showInterstitial displays an ad for a named location.
 */
package com.telvinix.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

/*
 * To use Chartboost you should put application id and application signature
 * to string resources with names chartboost_app_id 
 * and chartboost_app_signature.
 * To show interstitial use showInterstitial(location) method with needed location name.
 */

public class ChartboostWrapper extends TelvinixWrapper {

	private static final String TAG = "TelvinixChartboostWrapper";

	private static final String CHARTBOOST_APP_ID = "chartboost_app_id";
	private static final String CHARTBOOST_APP_SIGNATURE = "chartboost_app_signature";
	
	private String mAppId = null;
	private String mAppSignature = null;
	
	/**
	 * Activity captured once in the constructor; every Chartboost call is made against this same
	 * instance.
	 */
	private Activity mActivity;	
	
	public ChartboostWrapper(IGameActivity gameActivity, TelvinixTools marketingTools) {
		super(gameActivity, marketingTools);
		
		mActivity = gameActivity.getActivity();
	}

	@Override
	public void load() throws TelvinixException {
		mAppId = Utils.getStringResource(mActivity, CHARTBOOST_APP_ID);
		mAppSignature = Utils.getStringResource(mActivity, CHARTBOOST_APP_SIGNATURE);
		
		// An empty resource value counts as missing, so load fails instead of letting init start
		// the SDK with a blank id or signature.
		if (mAppId.length() == 0 || mAppSignature.length() == 0) {
			throw new TelvinixException();
		}
	}

	@Override
	public void init(Node config) throws TelvinixException {
		// Null means load has not stored the values yet, so the SDK is never started without both
		// credentials.
		if (mAppId == null || mAppSignature == null) {
			throw new TelvinixException();
		}
	
		// The SDK is started with the credentials before onCreate is forwarded to it.
		Chartboost.startWithAppId(mActivity, mAppId, mAppSignature);
		Chartboost.onCreate(mActivity);
		
		Log.d(TAG, "Chartboost is inititated");
	}
	
	@Override
	public void onStart() {
		Chartboost.onStart(mActivity);
	}
	
	@Override
	public void onResume() {
		Chartboost.onResume(mActivity);
	}
	
	@Override
	public void onPause() {
		Chartboost.onPause(mActivity);
	}
	
	@Override
	public void onStop() {
		Chartboost.onStop(mActivity);
	}
	
	@Override
	public void onDestroy() {
		Chartboost.onDestroy(mActivity);
	}
	
	@Override
	public boolean onBackPressed() {
		// Passes through the boolean Chartboost returns for the back press.
		return Chartboost.onBackPressed();
	}
	
	public void showInterstitial(String location) {
		Log.d(TAG, "Show location: " + location);
		Chartboost.showInterstitial(location);
	}
}
