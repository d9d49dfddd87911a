// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry reached here serves: it logs each request, fetches no ad and shows none.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * An empty unit is an invalid request; any other is loaded.
	 */
	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + mAdUnitId + " testDevices=" + request.mTestDevices + " extras=" + request.mExtras);
		mLoaded = mAdUnitId != null && mAdUnitId.length() > 0;
		if (mLoaded) {
			// Fires before loadAd returns; the SDK loads over the network and calls back later.
			mAdListener.onAdLoaded();
		} else {
			mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	/**
	 * A loaded ad is shown once and closed at once.
	 */
	public void show() {
		Log.i(TAG, "show " + mAdUnitId + " " + mLoaded);
		if (mLoaded) {
			mLoaded = false;
			mAdListener.onAdOpened();
			mAdListener.onAdClosed();
		}
	}
}
