// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry reached here serves.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	final List<String> mTestDevices = new ArrayList<String>();
	AdMobExtras mExtras;

	public static class Builder {

		private final AdRequest mRequest = new AdRequest();

		public Builder addTestDevice(String deviceId) {
			mRequest.mTestDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtras(AdMobExtras extras) {
			mRequest.mExtras = extras;
			return this;
		}

		/**
		 * Returns the request it fills, so later builder calls change it; the SDK builds a new
		 * one.
		 */
		public AdRequest build() {
			return mRequest;
		}
	}
}
