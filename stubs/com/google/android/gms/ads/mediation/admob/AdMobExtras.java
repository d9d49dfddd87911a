// Stand-in for the Google Mobile Ads SDK's AdMobExtras, which no registry reached here serves.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {

	private final Bundle mExtras;

	public AdMobExtras(Bundle extras) {
		mExtras = extras;
	}

	@Override
	public String toString() {
		return mExtras.toString();
	}
}
