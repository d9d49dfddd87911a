/*
 * Loads and shows Google Mobile Ads interstitials keyed by a location name, with a two-minute gap
 * between shows. cacheInterstitial runs on the main thread and either creates a new InterstitialAd
 * for an unknown location or reloads the existing one. A new ad enters mInterstitialMap only once
 * its first load succeeds. showInterstitial then shows the stored ad on the main thread if enough
 * time has passed since the last show or close. Every request carries network extras with the game
 * package, its installer package and a value read from a content provider, and init's debug and
 * show_toasts attributes add test devices and status toasts.
 */
package com.telvinix.dfpadmob;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.MASTAdView.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.telvinix.TelvinixException;
import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DfpAdmobWrapper extends TelvinixWrapper {
	private static final String TAG = "TelvinixDfpAdmobWrapper";

	private static final String ADMOB_DEBUG_MODE = "debug";
	private static final String ADMOB_SHOW_TOASTS = "show_toasts";

	private boolean mShowToasts = false;
	private boolean mDebug = false;
	/**
	 * Milliseconds of the last show or ad close; it starts at 0, so the first showInterstitial
	 * call always passes the time check.
	 */
	private long timeOfPreviousShow;
	/**
	 * Location name to interstitial; entries appear only after a successful load (see
	 * AdmobHashMap.put(String)).
	 */
	private AdmobHashMap mInterstitialMap = new AdmobHashMap();
	private String adUnitId;

	public DfpAdmobWrapper(IGameActivity gameActivity, TelvinixTools marketingTools) {
		super(gameActivity, marketingTools);
	}

	@Override
	public void load() throws TelvinixException {
	}

	@Override
	public void init(Node config) throws TelvinixException {
		Log.i(TAG, "DfpAdmobWrapper initialized");
		// Set on each init and exposed through the getter and setter; the interstitials themselves
		// take their unit id from getStringResource(location).
		adUnitId = "/4337/Mobile/Interstitial";

		NamedNodeMap attributes = config.getAttributes();
		Node item = attributes.getNamedItem(ADMOB_DEBUG_MODE);
		// A missing attribute keeps the false default; Boolean.parseBoolean treats anything other
		// than "true" (ignoring case) as false.
		if (item != null)
			mDebug = Boolean.parseBoolean(item.getNodeValue());

		item = attributes.getNamedItem(ADMOB_SHOW_TOASTS);
		if (item != null)
			mShowToasts = Boolean.parseBoolean(item.getNodeValue());
	}

	private AdRequest createRequest() {
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		if (mDebug) {
			// In debug mode the ANDROID_ID is hashed with Utils.md5 and upper-cased with
			// Locale.US, so the result does not depend on the device's language. It is then
			// registered as a test device alongside the emulator.
			String android_id = Settings.Secure.getString(getGameActivity().getActivity().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String deviceId = Utils.md5(android_id).toUpperCase(Locale.US);
			adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adBuilder.addTestDevice(deviceId);
		}
		// The extras are built anew for each request, so the installer and provider lookups run on
		// every load.
		adBuilder.addNetworkExtras(new AdMobExtras(getBundleForLoadAd()));
		return adBuilder.build();
	}

	private class AdmobAdListener extends AdListener {

		public AdmobAdListener() {
			super();
		}

		@Override
		public void onAdLoaded() {
			showToast("onAdLoaded()");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Codes not listed leave the reason empty, giving the toast text onAdFailedToLoad().
			String errorReason = "";
			switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
			}
			showToast(String.format("onAdFailedToLoad(%s)", errorReason));
		}

		@Override
		public void onAdOpened() {
			showToast("onAdOpened()");
		}

		@Override
		public void onAdClosed() {
			// Closing an ad restarts the two-minute window, so the gap also counts from when the
			// ad was dismissed.
			timeOfPreviousShow = System.currentTimeMillis();
			showToast("onAdClosed()");
		}

		@Override
		public void onAdLeftApplication() {
			showToast("onAdLeftApplication()");
		}

		private void showToast(final String message) {
			// Toasts must be made on the main thread, so the message is posted there; with
			// show_toasts off nothing is posted.
			if (mShowToasts) {
				getGameActivity().getCallback().postToMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getGameActivity().getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private String getDp() {
		Uri CONTENT_URI = Uri.parse("content://com.wildtangent.android.provider.propertyprovider/dp");
		// This default is kept when the query gives a null cursor or no rows; otherwise the first
		// row's dp column replaces it.
		String dp = "wildgames";

		Cursor cursor = getGameActivity().getActivity().getContentResolver()
				.query(CONTENT_URI, new String[] { "dp" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dp = cursor.getString(0);
			}
			// Closed on both the empty and non-empty paths, so the cursor is released either way.
			cursor.close();
		}
		return dp;
	}

	private boolean isAppInstalled(String uri) {
		PackageManager pm = getGameActivity().getActivity().getPackageManager();
		boolean appExists = false;
		try {
			// Only the lookup's success matters; NameNotFoundException means the package is absent
			// and leaves the result false.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			appExists = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appExists;
	}

	private String getInstallerPackage() {
		String packageName = getGameActivity().getActivity().getPackageName();
		String installerPackage = getGameActivity().getActivity().getPackageManager()
				.getInstallerPackageName(packageName);

		// When the system reports no installer, a fixed package name is substituted if that
		// package is on the device; otherwise the null or empty value is returned as is.
		if (installerPackage == null || installerPackage.isEmpty()) {
			if (isAppInstalled("com.wildtangent.android")) {
				installerPackage = "com.wildtangent.android";
			}
		}
		return installerPackage;
	}

	private Bundle getBundleForLoadAd() {
		Bundle extras = new Bundle();
		extras.putString("pkg", getGameActivity().getActivity().getPackageName()); //Game package name
		extras.putString("isrc", getInstallerPackage()); //Installer package
		extras.putString("dp", getDp());
		return extras;
	}

	public void cacheInterstitial(final String location) {
		Log.v(TAG, "Caching " + location);
		getGameActivity().getCallback().postToMainThread(new Runnable() {
			@Override
			public void run() {
				// An unknown location gets a new ad; a known one, already loaded once, is loaded
				// again with a fresh request.
				if (mInterstitialMap.get(location) == null) {
					mInterstitialMap.put(location);
				} else {
					mInterstitialMap.get(location).loadAd(createRequest());
				}
			}
		});
	}

	public void showInterstitial(final String location) {
		final long currentTime = System.currentTimeMillis();
		// 1000 * 60 * 2 = 120000 ms. With the last close at 500000, a call at 590000 gives 90000
		// and is skipped, while one at 620000 gives 120000 and shows.
		if ((currentTime - timeOfPreviousShow) >= (1000 * 60 * 2)) {
			// The map is checked on the calling thread and read again inside the runnable on the
			// main thread.
			if (mInterstitialMap.get(location) != null) {
				getGameActivity().getCallback().postToMainThread(new Runnable() {
					@Override
					public void run() {
						mInterstitialMap.get(location).show();
						// The time is stamped here after show() is requested, and again when the
						// ad closes.
						timeOfPreviousShow = System.currentTimeMillis();
					}
				});
			} else {
				Log.e(TAG, "Use cacheInterstitial method before showInterstitial");
			}
		} else {
			Log.v(TAG, "not show ad for location = " + location + "because of time limit at time = " + currentTime);
		}
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	private class AdmobHashMap extends HashMap<String, InterstitialAd> {

		private static final long serialVersionUID = 1L;

		/**
		 * Adds no entry right away: the ad is stored under key only from its onAdLoaded callback.
		 * A location whose first load fails stays absent, and a later cacheInterstitial call
		 * creates another ad.
		 */
		public void put(final String key) {
			final InterstitialAd interstitial = new InterstitialAd(getGameActivity().getActivity());
			interstitial.setAdUnitId(getStringResource(key));
			interstitial.setAdListener(new AdmobAdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Calls the two-argument put to store the loaded ad; later reloads of the same
					// ad store the same object again under the same key.
					put(key, interstitial);
				}
			});
			interstitial.loadAd(createRequest());
		}

		@Override
		public InterstitialAd put(String key, InterstitialAd interstitial) {
			return super.put(key, interstitial);
		}
	}
}
